package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: the real MIDlet in MicroEmulator with no window. Its frame loop is stopped and the
 * tests run the frames themselves, pressing keys through the GameHost.host.
 */
final class Phone {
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
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "unnamed.GameMIDlet"});
            // GameHost is first touched by the MIDlet itself, on MicroEmulator's own thread
            for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == null; i++)
                Thread.sleep(100);
            Thread.sleep(500);
            GameHost.host.setPaused(true);
            Thread.sleep(500);
            started = true;
        }
        FarmGame2.dialogState = -1;
        FarmGame2.paused = FarmGame.paused = false;
        FarmGame2.score = FarmGame2.cycleIndex = 0;
        GameHost.host.game = new FarmGame2();
        GameHost.host.game.init();
        GameHost.host.setPaused(true);
        return GameHost.host.game;
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++)
            GameHost.host.step();
    }

    static void press(int keyCode) {
        GameHost.host.keyPressed(keyCode);
        GameHost.host.step();
    }

    static void tap(int x, int y) {
        GameHost.host.pointerPressed(x, y);
        GameHost.host.step();
    }

    static Object get(Object owner, String name) throws Exception {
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
