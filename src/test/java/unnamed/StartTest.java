/*
 * Steps from the title through the logo and the intro to the main menu. The title, screenState 5,
 * ignores the left soft key for 20 frames, then the left soft key gives screenState 3. After 50
 * frames that gives way to the menu, screenState 2, whose entrance animation, state -1, a first
 * FIRE skips before a second FIRE reaches state 0.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import org.junit.Test;

public class StartTest {
    @Test
    public void titleLogoIntroMenu() throws Exception {
        FarmGame2 game = start();
        assertEquals((byte) 5, get(game, "screenState"));
        press(LEFT_SOFT);
        assertEquals("the footer needs 20 frames", (byte) 5, get(game, "screenState"));
        frames(20);
        press(LEFT_SOFT);
        assertEquals((byte) 3, get(game, "screenState"));
        frames(50);
        assertEquals((byte) 2, get(game, "screenState"));
        assertEquals((byte) -1, get(game.gameScreen, "state"));
        press(FIRE);
        assertEquals("a key first skips the entrance", (byte) -1, get(game.gameScreen, "state"));
        press(FIRE);
        assertEquals((byte) 0, get(game.gameScreen, "state"));
    }
}
