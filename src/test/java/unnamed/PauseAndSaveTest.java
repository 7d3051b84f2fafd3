/*
 * Checks two start and pause rules. Hiding the canvas through GameHost.host.hideNotify must freeze
 * the round's frameCount until the right soft key clears both FarmGame2.paused and
 * FarmGame.paused. Level unlock flags stored in record store "llk3" must be read when the game
 * starts.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PauseAndSaveTest {
    @Test
    public void hidingTheCanvasPausesUntilTheRightSoftKey() throws Exception {
        FarmGame play = toRound();
        // frameCount is kept boxed and compared with equals, so any frame that runs while paused
        // makes the comparison fail.
        Object frame = get(play, "frameCount");
        GameHost.host.hideNotify();
        frames(5);
        // FIRE must not resume play; only the right soft key does.
        press(FIRE);
        assertEquals("暂停", frame, get(play, "frameCount"));
        press(RIGHT_SOFT);
        assertFalse(FarmGame2.paused);
        assertFalse(FarmGame.paused);
        frames(1);
        assertFalse(frame.equals(get(play, "frameCount")));
    }

    @Test
    public void levelFlagsAreReadAtStart() throws Exception {
        // The first start brings the emulator up before the record store is touched, and the
        // second start re-runs init so that it reads the new record.
        start();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // The record is a UTF label followed by ten booleans, with only index 3 set.
        out.writeUTF("关卡");
        for (int i = 0; i < 10; i++)
            out.writeBoolean(i == 3);
        RecordStore store = RecordStore.openRecordStore("llk3", true);
        store.addRecord(bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        start();
        boolean[] unlocked = (boolean[]) get(FarmGame2.class, "levelUnlocked");
        assertTrue(unlocked[3]);
        // The stored flag for level 0 is false, yet it is expected to be unlocked.
        assertTrue("level 0 is always open", unlocked[0]);
        assertFalse(unlocked[1]);
    }
}
