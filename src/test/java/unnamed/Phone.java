package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the real MIDlet in MicroEmulator with no window. Its frame loop is stopped and the
 * tests run the frames themselves, pressing keys through the GameHost.host.
 */
final class Phone {
    /**
     * Raw key codes passed straight to keyPressed, not game actions. The soft keys are -6 and -7.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    private static boolean started;

    /**
     * A new game on the title screen, as the MIDlet starts it.
     */
    static synchronized FarmGame2 start() throws Exception {
        if (!started) {
            // This runs once per JVM. With the system class loader the MIDlet's classes are the
            // ones the tests see, so static fields such as FarmGame2.score are shared. 240 by 320
            // is also the size RoundTest paints into.
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.GameMIDlet"});
            // GameHost is first touched by the MIDlet itself, on MicroEmulator's own thread
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++)
                Thread.sleep(100);
            // Waits up to 10 s for the MIDlet, then gives it time to set GameHost.host before its
            // loop is paused.
            Thread.sleep(500);
            // From here on only the tests step frames.
            GameHost.host.setPaused(true);
            Thread.sleep(500);
            started = true;
        }
        // a name form of the test before is closed by now
        waitShown(true);
        Thread.sleep(100);
        // Static game state outlives each test in this JVM, so it is reset by hand.
        FarmGame2.dialogState = -1;
        FarmGame2.paused = FarmGame.paused = false;
        FarmGame2.score = FarmGame2.level = 0;
        // A fresh game on the title screen replaces the MIDlet's own.
        GameHost.host.game = new FarmGame2();
        GameHost.host.game.init();
        GameHost.host.setPaused(true);
        return GameHost.host.game;
    }

    // From the title, without sound, to the main menu once it has slid in.
    static FarmGame2 toMainMenu() throws Exception {
        FarmGame2 game = start();
        // The title's soft keys do nothing for the first 20 frames, and the right soft key picks
        // no sound.
        frames(21);
        press(RIGHT_SOFT);
        frames(50);
        // The first fire skips the menu's entrance and the second moves its state from -1 to 0.
        press(FIRE);
        press(FIRE);
        frames(50);
        return game;
    }

    // 开始游戏, no tutorial, through the level intro into a day round.
    static FarmGame toRound() throws Exception {
        FarmGame2 game = toMainMenu();
        press(FIRE);
        // The right soft key declines the tutorial, and 30 frames take the intro on to play.
        press(RIGHT_SOFT);
        set(game.playScreen, "roundType", new Integer(0));
        frames(30);
        return game.playScreen;
    }

    // Steps the main menu to item `item` with the right arrow and chooses it.
    static void openMenuItem(FarmGame2 game, int item) throws Exception {
        // Right wraps past item 6, so any item from 0 to 6 is reached, but any other number never
        // ends the loop. 12 frames per step let the bar settle.
        while (((Byte) get(game.gameScreen, "selectedItem")).byteValue() != item) {
            press(RIGHT);
            frames(12);
        }
        press(FIRE);
    }

    static byte[][] cells(FarmGame play) throws Exception {
        return ((Board) get(play, "board")).getCells();
    }

    // An empty board whose tiles stay where they are, with the tiles given as x, y, value.
    static void layout(FarmGame play, int[][] tiles) throws Exception {
        Board board = (Board) get(play, "board");
        // Direction 0 leaves the tiles where they are after a match.
        board.setDirection((byte) 0);
        // The board is 9 by 10, including its outer ring.
        for (int x = 0; x < 9; x++)
            for (int y = 0; y < 10; y++)
                board.setCell(x, y, (byte) 0);
        for (int i = 0; i < tiles.length; i++)
            board.setCell(tiles[i][0], tiles[i][1], (byte) tiles[i][2]);
    }

    // Moves the cursor to x, y with the arrows and confirms.
    static void choose(FarmGame play, int x, int y) throws Exception {
        Cell cursor = (Cell) get(play, "secondCell");
        // The cursor moves one cell per press, so a target it cannot reach never ends the loop.
        while (cursor.getX() != x)
            press(cursor.getX() < x ? RIGHT : LEFT);
        while (cursor.getY() != y)
            press(cursor.getY() < y ? DOWN : UP);
        press(FIRE);
    }

    // Waits for the phone to show the canvas, or another screen.
    static void waitShown(boolean shown) throws InterruptedException {
        // Waits at most 2 s before failing.
        for (int i = 0; i < 100 && GameHost.host.isShown() != shown; i++)
            Thread.sleep(20);
        if (GameHost.host.isShown() != shown)
            throw new AssertionError("the canvas is " + (shown ? "hidden" : "shown"));
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++)
            GameHost.host.step();
    }

    /**
     * One frame runs after the key, so the game has acted on it before the test looks.
     */
    static void press(int keyCode) {
        GameHost.host.keyPressed(keyCode);
        GameHost.host.step();
    }

    static void tap(int x, int y) {
        GameHost.host.pointerPressed(x, y);
        GameHost.host.step();
    }

    static Object get(Object owner, String name) throws Exception {
        // A Class means a static field. getDeclaredField finds only fields declared by that exact
        // class, not inherited ones.
        Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Field field = (owner instanceof Class ? (Class) owner : owner.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner instanceof Class ? null : owner, value);
    }
}
