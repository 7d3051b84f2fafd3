/*
 * Uses each item key in a round laid out by Phone's helpers, then checks the board, FarmGame2's
 * item counters and the play screen's private fields by reflection after some frames. The
 * assertions tie the keys 1, 3, *, 9 and # to counters one to five in that order. An empty counter
 * must open a dialog that leads to the shop.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Random;
import java.util.Vector;

import org.junit.Test;

public class ItemTest {
    /**
     * Counts cells holding value, outer ring included; a negative value counts every non-empty
     * cell instead.
     */
    private static int count(FarmGame play, int value) throws Exception {
        int count = 0;
        byte[][] cells = cells(play);
        for (int x = 0; x < cells.length; x++)
            for (int y = 0; y < cells[x].length; y++)
                if (cells[x][y] == value || value < 0 && cells[x][y] != 0)
                    count++;
        return count;
    }

    @Test
    public void lightningTakesThreePairsByItself() throws Exception {
        FarmGame play = toRound();
        // Each entry is x, y and kind, giving four pairs. Lightning must take three pairs, which
        // leaves the 2 tiles that count(play, -1) expects.
        layout(play, new int[][] {{1, 1, 1}, {2, 1, 1}, {1, 3, 2}, {2, 3, 2}, {1, 5, 3}, {2, 5, 3}, {5, 5, 4}, {7, 7, 4}});
        press('1');
        assertEquals(4, FarmGame2.kindOneCount);
        frames(60);
        assertEquals("three pairs and no more", 2, count(play, -1));
    }

    @Test
    public void reshuffleDealsTheSameTilesAgain() throws Exception {
        FarmGame play = toRound();
        // Indexed by kind 1 to 10 with slot 0 unused, matching Board's ten tile kinds.
        int[] before = new int[11];
        for (int v = 1; v <= 10; v++)
            before[v] = count(play, v);
        press('3');
        frames(10);
        assertEquals(4, FarmGame2.kindTwoCount);
        assertFalse(((Boolean) get(play, "busy")).booleanValue());
        // A reshuffle may move tiles but must keep every kind's count.
        for (int v = 1; v <= 10; v++)
            assertEquals(before[v], count(play, v));
    }

    @Test
    public void tipShowsAPairAndGivesEnergy() throws Exception {
        FarmGame play = toRound();
        layout(play, new int[][] {{3, 3, 5}, {3, 6, 5}});
        set(play, "energy", new Integer(100));
        press('*');
        assertEquals(4, FarmGame2.kindThreeCount);
        frames(11);
        // Both tiles stand in column 3 and are the only ones laid out, so the hint's path holds
        // just its two ends.
        assertEquals("the hint's path", 2, ((Vector) get(play, "linePath")).size());
        assertTrue(((Integer) get(play, "energy")).intValue() > 100);
    }

    @Test
    public void poundClearsEveryTileOfTheKindUnderTheCursor() throws Exception {
        FarmGame play = toRound();
        // Three tiles of kind 6 and a pair of kind 2: # must clear all three 6s and leave both 2s.
        layout(play, new int[][] {{1, 1, 6}, {4, 4, 6}, {7, 8, 6}, {5, 5, 2}, {6, 6, 2}});
        press('#');
        assertEquals(4, FarmGame2.kindFiveCount);
        frames(4);
        assertEquals(0, count(play, 6));
        assertEquals(2, count(play, 2));
    }

    @Test
    public void flashlightWorksOnlyInTheNightOfANightRound() throws Exception {
        FarmGame play = toRound();
        press('9');
        assertEquals("a day round", 2, FarmGame2.kindFourCount);
        // the next level's intro, with a deal that makes a night round
        ResourceLoader.random = new Random() {
            // Every draw returns its largest value, n - 1. The next deal comes from this
            // generator, and the test expects it to give roundType 2.
            public int nextInt(int n) {
                return n - 1;
            }
        };
        // Sends the play screen back to its intro, which loads the next round with the rigged
        // generator.
        play.setState(1);
        frames(30);
        assertEquals(2, get(play, "roundType"));
        long start = ((Long) get(play, "roundStartTime")).longValue();
        assertTrue("the night timer starts with the round", System.currentTimeMillis() - start < 2000);
        frames(2);
        assertFalse(((Boolean) get(play, "doubleReward")).booleanValue());
        set(play, "roundStartTime", new Long(start - 5000));
        frames(2);
        assertTrue("dark five seconds in", ((Boolean) get(play, "doubleReward")).booleanValue());
        press('9');
        assertEquals(1, FarmGame2.kindFourCount);
        assertTrue(((Boolean) get(play, "flashlightUsed")).booleanValue());
    }

    @Test
    public void anItemUsedUpOffersTheShop() throws Exception {
        FarmGame play = toRound();
        FarmGame2.kindTwoCount = 0;
        press('3');
        // With the counter at 0 the key opens dialog 4 instead of using the item, and fire on that
        // dialog opens the menu screen's shop.
        assertEquals("道具已使用完", 4, FarmGame2.dialogState);
        press(FIRE);
        FarmGame2 game = GameHost.host.game;
        assertEquals((byte) 0, get(game, "screenState"));
        assertTrue(((Boolean) get(game.menuScreen, "shopOpen")).booleanValue());
    }
}
