/*
 * Checks MenuScreen and its shop from a running round, reading FarmGame2's private screenState by
 * reflection after each simulated key press.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class InGameMenuTest {
    private static byte screen() throws Exception {
        return ((Byte) get(GameHost.host.game, "screenState")).byteValue();
    }

    @Test
    public void softKeysOpenTheMenuContinueAndReturnToTheMainMenu() throws Exception {
        FarmGame play = toRound();
        Object board = get(play, "board");
        press(LEFT_SOFT);
        assertEquals(0, screen());
        press(FIRE);
        assertEquals("continue", 1, screen());
        // Continue must reuse the same play screen and board rather than deal a new round.
        assertSame(play, GameHost.host.game.playScreen);
        assertSame(board, get(play, "board"));
        frames(3);
        press(RIGHT_SOFT);
        assertEquals("是否返回主菜单？ at once", 6, screen());
        press(RIGHT_SOFT);
        assertEquals("否 comes back to the menu", 0, screen());
        press(UP);
        press(FIRE);
        assertEquals(6, screen());
        press(LEFT_SOFT);
        // Confirming with left soft leaves for screen 2 and drops the play screen.
        assertEquals(2, screen());
        assertNull(GameHost.host.game.playScreen);
    }

    @Test
    public void shopSellsForPointsAndRefusesWithoutThem() throws Exception {
        toRound();
        // 100 points buys one 杀虫剂 at 80 and leaves 20, too few for a second.
        FarmGame2.score = 100;
        press(LEFT_SOFT);
        press(DOWN);
        press(FIRE);
        // Left soft opens the menu, down moves to the shop, the first fire opens the shop and the
        // second fire asks to buy good 0.
        press(FIRE);
        assertEquals("杀虫剂 80分", 0, FarmGame2.dialogState);
        press(FIRE);
        assertEquals("操作成功", 2, FarmGame2.dialogState);
        assertEquals(20, FarmGame2.score);
        assertEquals(6, FarmGame2.kindOneCount);
        RecordStore log = RecordStore.openRecordStore("sms_KXGYZCJ", false);
        // The purchase adds a record to sms_KXGYZCJ. The newest record is read by the ID one below
        // the next ID.
        assertTrue(new String(log.getRecord(log.getNextRecordID() - 1)).startsWith("00_1_"));
        log.closeRecordStore();
        press(FIRE);
        assertEquals(-1, FarmGame2.dialogState);
        press(FIRE);
        press(FIRE);
        assertEquals("积分不够", 3, FarmGame2.dialogState);
        assertEquals(6, FarmGame2.kindOneCount);
        press(FIRE);
        assertEquals(-1, FarmGame2.dialogState);
        assertEquals("still in the shop", 0, screen());
        // The first right soft closes the shop back to the menu; the second leaves the menu for
        // screen 6.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(6, screen());
    }
}
