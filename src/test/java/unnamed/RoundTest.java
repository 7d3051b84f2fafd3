/*
 * Follows a round from the main menu through the level intro into play, then through matches,
 * running out of energy, clearing a level and game over. The round's state field is expected to be
 * 1 for the intro, 2 for play, 3 for game over and 4 for a cleared level. Fertilizer, score, level
 * and rank are static on FarmGame2, so a test sets them directly before driving keys. The helpers
 * count the tiles on the board and paint the round off screen to find the pixels of the combo
 * count.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RoundTest {
    /**
     * The round stores its state as an Integer, unlike the menu's Byte.
     */
    private static int state(FarmGame play) throws Exception {
        return ((Integer) get(play, "state")).intValue();
    }

    /**
     * Counts every non-zero cell, including the border ring, which a deal leaves empty.
     */
    private static int tiles(FarmGame play) throws Exception {
        int count = 0;
        byte[][] cells = cells(play);
        for (int x = 0; x < cells.length; x++)
            for (int y = 0; y < cells[x].length; y++)
                if (cells[x][y] != 0)
                    count++;
        return count;
    }

    // The 16 px rows of the combo digits as the round paints them.
    private static int[] comboRows(FarmGame play) throws Exception {
        // Paints the whole round into a 240x320 image and copies the 16 pixel rows starting at
        // comboOffset, so index i in the result lies at x = i % 240.
        Image screen = Image.createImage(240, 320);
        play.paint(screen.getGraphics());
        int[] rows = new int[240 * 16];
        screen.getRGB(rows, 0, 240, 0, ((Integer) get(play, "comboOffset")).intValue(), 240, 16);
        return rows;
    }

    @Test
    public void newGameIntroThenARoundOf56Tiles() throws Exception {
        FarmGame2 game = toMainMenu();
        press(FIRE);
        // FIRE on item 0 asks the tutorial question, which is state 5, and a new game starts at
        // rank 0.
        assertEquals("是否进入新手学堂？", (byte) 5, get(game.gameScreen, "state"));
        assertEquals((byte) 0, FarmGame2.rank);
        // Declining the tutorial starts the round and takes 200 of the 1000 fertilizer, leaving
        // 800.
        press(RIGHT_SOFT);
        FarmGame play = game.playScreen;
        assertEquals(1, state(play));
        assertEquals("the round took 200 fertilizer", 800, FarmGame2.getFertilizer());
        // The intro is still running after 10 frames and over by 30.
        frames(10);
        assertEquals("the intro runs by itself", 1, state(play));
        frames(20);
        assertEquals(2, state(play));
        // 56 is the 7 by 8 interior of the 9 by 10 board, inside its empty ring.
        assertEquals(56, tiles(play));
    }

    @Test
    public void tutorialScrollsThenStartsPlayOrGoesBack() throws Exception {
        FarmGame2 game = toMainMenu();
        press(FIRE);
        // Accepting the tutorial shows the help screen as screenState 4, and its panel scrolls one
        // line per DOWN.
        press(LEFT_SOFT);
        assertEquals((byte) 4, get(game, "screenState"));
        press(DOWN);
        press(DOWN);
        assertEquals(2, get(get(get(game, "helpScreen"), "panel"), "topLine"));
        // FIRE leaves the tutorial straight into play, screenState 1, with a round already
        // created.
        press(FIRE);
        assertEquals((byte) 1, get(game, "screenState"));
        assertNotNull(game.playScreen);

        game = toMainMenu();
        press(FIRE);
        press(LEFT_SOFT);
        // The right soft key instead returns to the menu, screenState 2, with the menu at state 0.
        press(RIGHT_SOFT);
        assertEquals((byte) 2, get(game, "screenState"));
        assertEquals((byte) 0, get(game.gameScreen, "state"));
    }

    @Test
    public void aMatchVanishesScoresAndFillsEnergy() throws Exception {
        FarmGame play = toRound();
        // Two pairs on an empty board with nothing between them: kind 3 at 2,2 and 4,2, and kind 1
        // at 5,5 and 6,5.
        layout(play, new int[][] {{2, 2, 3}, {4, 2, 3}, {5, 5, 1}, {6, 5, 1}});
        set(play, "energy", new Integer(100));
        // the digits move the cursor from 1,1 and 5 confirms
        press('6');
        // '6' moves right to 2,1, '8' moves down to 2,2, and '5' selects; the next two '6' reach
        // 4,2, and '5' completes the pair.
        press('8');
        press('5');
        press('6');
        press('6');
        press('5');
        // The pair scores 2, and the combo of 1 adds 1.
        assertEquals("2 + a combo of 1", 3, FarmGame2.score);
        // the combo shows its count, not the score: a centred 1 ends before x 125, 103 would not
        FarmGame2.score = 100;
        int[] shown = comboRows(play);
        set(play, "comboFlash", new Integer(0));
        int[] hidden = comboRows(play);
        int right = -1;
        for (int i = 0; i < shown.length; i++)
            if (shown[i] != hidden[i])
                right = Math.max(right, i % 240);
        assertTrue("the combo is drawn", right >= 115);
        assertTrue("one digit", right < 125);
        // The matched tiles stay in their cells while the removal effect plays, and they clear
        // within 6 frames.
        assertEquals(3, cells(play)[2][2]);
        frames(6);
        assertEquals("gone once the effects end", 0, cells(play)[2][2]);
        assertEquals(0, cells(play)[4][2]);
        assertTrue(((Integer) get(play, "energy")).intValue() > 100);
    }

    @Test
    public void timeUpBuysTimeWithFertilizerOrEndsTheGame() throws Exception {
        FarmGame play = toRound();
        set(play, "energy", new Integer(0));
        // Zero energy opens the buy-time dialog, dialogState 0, within 4 frames.
        frames(4);
        assertEquals("the buy-time dialog", 0, FarmGame2.dialogState);
        press(FIRE);
        // Buying costs 200 fertilizer, 800 to 600, and refills energy to 249.
        assertEquals(600, FarmGame2.getFertilizer());
        assertEquals(249, get(play, "energy"));
        press(FIRE);
        assertEquals(-1, FarmGame2.dialogState);

        set(play, "energy", new Integer(0));
        frames(4);
        press(RIGHT_SOFT);
        assertEquals("cancel ends the game", 3, state(play));

        play = toRound();
        // The new round leaves 800, and taking 700 leaves 100, less than the 200 a purchase costs,
        // so the round ends with no dialog.
        FarmGame2.addFertilizer(-700);
        set(play, "energy", new Integer(0));
        frames(4);
        assertEquals("no fertilizer: game over", 3, state(play));
    }

    @Test
    public void levelClearedRewardsRanksUpAndStartsTheNextLevel() throws Exception {
        FarmGame play = toRound();
        FarmGame2.level = 1;
        // Level 1 with only one pair of kind 2 left, so matching it clears the board.
        layout(play, new int[][] {{1, 1, 2}, {2, 1, 2}});
        set(play, "energy", new Integer(125));
        choose(play, 1, 1);
        choose(play, 2, 1);
        frames(7);
        assertEquals(4, state(play));
        // 3 for the pair and its combo, plus a bonus of 100 for clearing the level.
        assertEquals(3 + 100, FarmGame2.score);
        int energy = ((Integer) get(play, "energy")).intValue();
        // Fertilizer grows by 100 times the share of 250 energy left; energy is read after the
        // match, so the refill the match gave is included.
        assertEquals("fertilizer for the share of energy left", 800 + 100 * energy / 250, FarmGame2.getFertilizer());
        assertEquals(2, FarmGame2.level);
        assertEquals("新手 after two levels", (byte) 1, FarmGame2.rank);
        // Two presses step the result screen to resultPhase 1, and a third starts the next level's
        // intro.
        press(FIRE);
        press(FIRE);
        assertEquals(1, get(play, "resultPhase"));
        press(FIRE);
        assertEquals(1, state(play));
        frames(30);
        assertEquals(2, state(play));
        assertEquals(56, tiles(play));

        layout(play, new int[][] {{1, 1, 2}, {2, 1, 2}});
        choose(play, 1, 1);
        choose(play, 2, 1);
        frames(7);
        // Emptying the fertilizer makes the third press open the exchange dialog, since a level
        // costs 200.
        FarmGame2.addFertilizer(-FarmGame2.getFertilizer());
        press(FIRE);
        press(FIRE);
        press(FIRE);
        assertEquals("under 200 fertilizer: the exchange", 0, FarmGame2.dialogState);
        press(FIRE);
        // The exchange grants 1000 fertilizer, and the next FIRE goes on to the next intro.
        assertEquals(1000, FarmGame2.getFertilizer());
        press(FIRE);
        assertEquals("the next level's intro", 1, state(play));
    }

    @Test
    public void gameOverAsksANameAndSavesTheRanking() throws Exception {
        FarmGame play = toRound();
        FarmGame2.level = 4;
        FarmGame2.score = 900;
        // Game over shows the name form, which hides the canvas, so waitShown(false) is needed
        // before the command is sent.
        play.setState(3);
        assertTrue(FarmGame.isNameFormShown());
        waitShown(false);
        // The form's text field is left empty, and the game stores the name given in the next
        // assertion in its place.
        play.commandAction(new Command("确定", Command.OK, 1), FarmGame.getNameForm());
        assertFalse(FarmGame.isNameFormShown());
        assertEquals("an empty name", "仟指", FarmGame2.playerNames[0]);
        assertEquals(4, FarmGame2.playerRounds[0]);
        // The new run, with 4 rounds, ranks above the earlier first entry, which moves down to
        // index 1.
        assertEquals("Ray", FarmGame2.playerNames[1]);
        RecordStore store = RecordStore.openRecordStore("score_KXGYZCJ", false);
        // Record 1 holds the ranking in the layout MainMenuTest writes: UTF name, int score, int
        // rounds.
        DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals("仟指", saved.readUTF());
        assertEquals(900, saved.readInt());
        assertEquals(4, saved.readInt());
        waitShown(true);
        // Hiding the canvas for the form paused the game, so the first right soft key only resumes
        // it.
        assertTrue("the form hid the canvas", FarmGame2.paused);
        press(RIGHT_SOFT);
        assertEquals("the right soft key resumes first", (byte) 1, get(GameHost.host.game, "screenState"));
        frames(10);
        press(RIGHT_SOFT);
        assertEquals("back to the main menu", (byte) 2, get(GameHost.host.game, "screenState"));
    }
}
