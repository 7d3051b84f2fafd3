/*
 * Drives the main menu on the emulated phone through Phone's helpers and reads gameScreen's state
 * byte by reflection. The channel screen and the exit screen both ignore taps and move on by soft
 * key. Confirming the exit must stop the frame loop and let the emulator drop the MIDlet.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void channelGoesBackAndExitLeavesThroughTheSite() throws Exception {
        FarmGame2 game = toMainMenu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        openMenuItem(game, 3);
        assertEquals("游戏频道", (byte) 8, get(game.gameScreen, "state"));
        // taps before the music screen was ever drawn
        tap(120, 160);
        assertEquals((byte) 8, get(game.gameScreen, "state"));
        press(RIGHT_SOFT);
        assertEquals((byte) 0, get(game.gameScreen, "state"));
        openMenuItem(game, 6);
        assertEquals("退出", (byte) 7, get(game.gameScreen, "state"));
        tap(120, 160);
        assertEquals((byte) 7, get(game.gameScreen, "state"));
        press(RIGHT_SOFT);
        assertTrue("更多", ((Boolean) get(game.gameScreen, "moreOpened")).booleanValue());
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        press(FIRE);
        assertFalse("the loop ends", ((Boolean) get(GameHost.host, "running")).booleanValue());
        // Polls for up to about two seconds, 100 rounds of 20 ms, for the emulator to replace the
        // current MIDlet.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++)
            Thread.sleep(20);
        assertNotSame("the application closed", midlet, MIDletBridge.getCurrentMIDlet());
    }
}
