/*
 * Checks the main menu of the headless phone: each test reaches it through Phone.toMainMenu, moves
 * the selection with arrow keys or taps, and reads private fields of gameScreen by reflection. The
 * tests expect choosing item 0 to give state 5, item 1 state 6, item 2 state 2, item 4 state 3 and
 * item 5 state 9, and the right soft key to bring state 0 back. Static fields of FarmGame2 carry
 * over between tests, and only those that Phone.start resets are fresh.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class MainMenuTest {
    /**
     * The menu keeps its state as a Byte field, so it is unboxed here; the round screen in
     * RoundTest keeps an Integer instead.
     */
    private static byte state(FarmGame2 game) throws Exception {
        return ((Byte) get(game.gameScreen, "state")).byteValue();
    }

    @Test
    public void arrowsAndTapsStepThroughTheSevenItemsAndTheLabelFollows() throws Exception {
        FarmGame2 game = toMainMenu();
        // From item 0, LEFT wraps round to the last of the seven items, index 6.
        press(LEFT);
        assertEquals((byte) 6, get(game.gameScreen, "selectedItem"));
        // shownItem lags selectedItem, so 12 frames are run to let the bar settle before the label
        // row is compared.
        frames(12);
        assertEquals("the label row follows once the bar is back", (byte) 6, get(game.gameScreen, "shownItem"));
        // DOWN from item 6 wraps forward to 0, so DOWN steps the same way as RIGHT.
        press(DOWN);
        frames(12);
        assertEquals((byte) 0, get(game.gameScreen, "selectedItem"));
        press(UP);
        frames(12);
        // UP first moves back to 6, so this tap on the right arrow at 170,235 has to wrap to 0
        // again.
        tap(170, 235);
        frames(12);
        assertEquals("a tap on the right arrow", (byte) 0, get(game.gameScreen, "shownItem"));
        tap(100, 240);
        // Choosing item 0 is expected to leave 1000 fertilizer and a kindFourCount of 2 before any
        // round charges anything.
        assertEquals("a tap on the OK box chooses 开始游戏", (byte) 5, state(game));
        assertEquals(1000, FarmGame2.getFertilizer());
        assertEquals(2, FarmGame2.kindFourCount);
    }

    @Test
    public void rankingShowsTheSavedNamesAndGoesBack() throws Exception {
        // Builds one ranking record in the layout the game reads: per entry a UTF name, an int
        // score of 100 and an int round count of 9 - i, giving rounds 9, 8 and 7.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        String[] names = {"Ann", "Ben", "Cy"};
        for (int i = 0; i < 3; i++) {
            out.writeUTF(names[i]);
            out.writeInt(100);
            out.writeInt(9 - i);
        }
        // The record is stored before toMainMenu, because FarmGame2.init, called from start, is
        // where the names are loaded.
        RecordStore store = RecordStore.openRecordStore("score_KXGYZCJ", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        FarmGame2 game = toMainMenu();
        assertEquals("Ann", FarmGame2.playerNames[0]);
        // The third entry was written with 9 - 2 = 7 rounds.
        assertEquals(7, FarmGame2.playerRounds[2]);
        openMenuItem(game, 1);
        assertEquals((byte) 6, state(game));
        frames(6);
        press(RIGHT_SOFT);
        assertEquals((byte) 0, state(game));
    }

    @Test
    public void helpShowsBothPagesAndScrolls() throws Exception {
        FarmGame2 game = toMainMenu();
        openMenuItem(game, 2);
        assertEquals((byte) 2, state(game));
        frames(10);
        // FIRE on the first help entry opens the rules page, which is panelMode 0.
        press(FIRE);
        assertEquals("游戏规则", (byte) 0, get(game.gameScreen, "panelMode"));
        // The same ScrollPanel object is read once and then checked after both pages, so opening a
        // page must reset its topLine to 0.
        ScrollPanel panel = (ScrollPanel) get(game.gameScreen, "scrollPanel");
        press(DOWN);
        assertEquals(1, get(panel, "topLine"));
        // Steps back to the help list, moves DOWN to the second entry and opens it as panelMode 1.
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        assertEquals("操作说明", (byte) 1, get(game.gameScreen, "panelMode"));
        assertEquals(0, get(panel, "topLine"));
        // The first press leaves the page and the second leaves help.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals((byte) 0, state(game));
    }

    @Test
    public void musicTogglesTheSound() throws Exception {
        FarmGame2 game = toMainMenu();
        // toMainMenu pressed the right soft key on the title, and that key is expected to choose
        // no sound.
        assertTrue("the title's right soft key chose no sound", GameHost.host.isMuted());
        openMenuItem(game, 4);
        assertEquals((byte) 3, state(game));
        press(FIRE);
        assertFalse(GameHost.host.isMuted());
        press(LEFT_SOFT);
        assertTrue(GameHost.host.isMuted());
        press(RIGHT_SOFT);
        assertEquals((byte) 0, state(game));
    }

    @Test
    public void aboutScrollsItsText() throws Exception {
        FarmGame2 game = toMainMenu();
        openMenuItem(game, 5);
        assertEquals((byte) 9, state(game));
        ScrollPanel panel = (ScrollPanel) get(game.gameScreen, "scrollPanel");
        // Twenty presses are more than the text has lines, which shows that topLine is clamped at
        // size - 1.
        for (int i = 0; i < 20; i++)
            press(DOWN);
        Vector lines = (Vector) get(panel, "lines");
        assertTrue("a line at least for each of the six entries", lines.size() >= 6);
        assertEquals("down stops at the last line", lines.size() - 1, get(panel, "topLine"));
        for (int i = 0; i < lines.size(); i++)
            assertTrue(FarmGame.font.stringWidth((String) lines.elementAt(i)) <= 230);
        press(UP);
        assertEquals(lines.size() - 2, get(panel, "topLine"));
        press(RIGHT_SOFT);
        assertEquals((byte) 0, state(game));
    }
}
