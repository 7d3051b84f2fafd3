/*
 * Checks the board rules: a pair is taken only if at most three straight lines join it over empty
 * cells. Other rules covered are the refusal of blocked, unequal or repeated picks, the layout of
 * a fresh deal, shuffle and collapse, the exchange purchase, ranking insertion and the fertilizer
 * floor. Most tests set the board with Phone.layout, pick cells with Phone.choose and read the
 * round's private fields by reflection. Board is also built directly, without a round, where only
 * its own methods are under test.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Phone.*;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class RulesTest {
    // Selects the two tiles and tells whether the game took them as a pair.
    private static boolean joins(FarmGame play, int x1, int y1, int x2, int y2) throws Exception {
        choose(play, x1, y1);
        choose(play, x2, y2);
        // A taken pair appears in removedPairs right away, before its effect ends, so a non-empty
        // list means the game joined the two cells.
        return ((Vector) get(play, "removedPairs")).size() > 0;
    }

    private static int purchases() throws Exception {
        // Every charge adds a record to this store, so the record count counts charges.
        RecordStore log = RecordStore.openRecordStore("sms_KXGYZCJ", true);
        int count = log.getNumRecords();
        log.closeRecordStore();
        return count;
    }

    private static int[] kinds(byte[][] cells) {
        // A histogram of cell values; 128 slots cover all non-negative byte values, and a negative
        // cell value would index out of range.
        int[] count = new int[128];
        for (int x = 0; x < cells.length; x++)
            for (int y = 0; y < cells[x].length; y++)
                count[cells[x][y]]++;
        return count;
    }

    @Test
    public void pairsJoinByAtMostThreeStraightLines() throws Exception {
        FarmGame play = toRound();
        // Same row with empty cells between: one straight segment.
        layout(play, new int[][] {{2, 4, 1}, {6, 4, 1}});
        assertTrue("straight", joins(play, 2, 4, 6, 4));
        play = toRound();
        layout(play, new int[][] {{2, 2, 1}, {5, 6, 1}, {2, 6, 9}, {3, 2, 9}, {2, 3, 9}});
        assertTrue("one turn", joins(play, 2, 2, 5, 6));
        play = toRound();
        // Both corner cells, 4,2 and 2,4, are filled, so the path must bend twice, for example
        // down column 3.
        layout(play, new int[][] {{2, 2, 1}, {4, 4, 1}, {4, 2, 9}, {2, 4, 9}});
        assertTrue("two turns", joins(play, 2, 2, 4, 4));
        play = toRound();
        int[][] row = new int[9][];
        // Kind 1 at the ends of row 1 with 9s between them, and 9s below both ends, leave only the
        // way up through the empty row 0 of the ring.
        for (int x = 1; x < 8; x++)
            row[x] = new int[] {x, 1, x == 1 || x == 7 ? 1 : 9};
        row[0] = new int[] {1, 2, 9};
        row[8] = new int[] {7, 2, 9};
        layout(play, row);
        assertTrue("round the ring", joins(play, 1, 1, 7, 1));
    }

    @Test
    public void blockedUnequalAndSameCellAreRefused() throws Exception {
        FarmGame play = toRound();
        // The kind 1 at 4,4 has a 9 on its left, right and top and an 8 below it, so nothing can
        // leave it.
        layout(play, new int[][] {{4, 4, 1}, {4, 6, 1}, {3, 4, 9}, {5, 4, 9}, {4, 3, 9}, {4, 5, 8}, {3, 6, 8}, {5, 6, 8}, {4, 7, 8}});
        assertFalse("blocked", joins(play, 4, 4, 4, 6));
        assertFalse(((Cell) get(play, "firstCell")).isSelected());
        // Picking 3,4 and then 4,5 pairs a 9 with an 8, so it is refused, and the second pick
        // becomes the new first selection.
        assertFalse("unequal", joins(play, 3, 4, 4, 5));
        Cell first = (Cell) get(play, "firstCell");
        assertTrue("the second becomes the first", first.isSelected() && first.getX() == 4 && first.getY() == 5);
        // Confirming the selected cell again must not deselect it or count as a pair.
        press(FIRE);
        assertTrue("the same cell again keeps it", first.isSelected());
        assertEquals(0, ((Vector) get(play, "removedPairs")).size());
        assertEquals(0, FarmGame2.score);
    }

    @Test
    public void aDealIsPairsInsideAnEmptyRing() throws Exception {
        start();
        // The number of kinds in tile.png, assuming 26 pixel rows per kind.
        int rows = Image.createImage("/tile.png").getHeight() / 26;
        // Checks level 0 and level 11 only.
        for (int level = 0; level < 12; level += 11) {
            byte[][] cells = new Board(level).getCells();
            for (int x = 0; x < 9; x++)
                for (int y = 0; y < 10; y++)
                    assertEquals(x == 0 || y == 0 || x == 8 || y == 9, cells[x][y] == 0);
            int[] count = kinds(cells);
            for (int v = 1; v < count.length; v++) {
                assertEquals("pairs only", 0, count[v] % 2);
                assertTrue("within tile.png", v <= rows || count[v] == 0);
            }
            // Kind 7 never appears at level 0 and appears at level 11.
            assertTrue("more kinds later", level == 0 ? count[7] == 0 : count[7] > 0);
        }
    }

    @Test
    public void shuffleKeepsTheTilesAndTheirCells() {
        Board board = new Board(3);
        // Two interior cells are emptied to check that shuffle keeps empty cells where they are.
        board.setCell(2, 2, (byte) 0);
        board.setCell(5, 7, (byte) 0);
        int[] before = kinds(board.getCells());
        board.shuffle();
        assertArrayEquals(before, kinds(board.getCells()));
        assertEquals(0, board.getCells()[2][2]);
        assertEquals(0, board.getCells()[5][7]);
    }

    @Test
    public void collapseMovesTheTilesTheRoundsWay() {
        // where tiles 1..4, dealt at 3,2 3,5 2,7 and 4,7, stand after each mode
        int[][][] expected = {
                {{3, 2}, {3, 5}, {2, 7}, {4, 7}},
                {{3, 1}, {3, 2}, {2, 1}, {4, 1}},
                {{3, 7}, {3, 8}, {2, 8}, {4, 8}},
                {{1, 2}, {1, 5}, {1, 7}, {2, 7}},
                {{7, 2}, {7, 5}, {6, 7}, {7, 7}}};
        for (byte mode = 0; mode <= 4; mode++) {
            Board board = new Board(0);
            // The interior is cleared first so only the four tiles move.
            for (int x = 1; x < 8; x++)
                for (int y = 1; y < 9; y++)
                    board.setCell(x, y, (byte) 0);
            for (int i = 0; i < 4; i++)
                board.setCell(expected[0][i][0], expected[0][i][1], (byte) (i + 1));
            // Mode 0 leaves tiles in place, 1 packs them toward row 1, 2 toward row 8, 3 toward
            // column 1 and 4 toward column 7, keeping their order. For example, tiles 1 and 2 in
            // column 3 move to 3,1 and 3,2 under mode 1.
            board.setDirection(mode);
            board.collapse();
            for (int i = 0; i < 4; i++)
                assertEquals("mode " + mode + " tile " + (i + 1), i + 1, board.getCells()[expected[mode][i][0]][expected[mode][i][1]]);
        }
    }

    @Test
    public void anExchangeBoughtTwiceChargesTwiceAndGrantsOnce() throws Exception {
        toRound();
        press(LEFT_SOFT);
        int fertilizer = FarmGame2.getFertilizer();
        int records = purchases();
        FarmGame2.score = 400;
        FarmGame2.openDialog(6, 2);
        // Each charge takes 200 from the score, so 400 pays for both charges, and two charges are
        // logged, yet the 1000 fertilizer is granted only once.
        press(FIRE);
        assertEquals(0, FarmGame2.score);
        assertEquals(records + 2, purchases());
        assertEquals("granted once", fertilizer + 1000, FarmGame2.getFertilizer());
        press(FIRE);
        frames(30);

        // A score of 300 covers one charge of 200, leaving 100, then the second fails: dialogState
        // 3 and no fertilizer.
        FarmGame2.score = 300;
        fertilizer = FarmGame2.getFertilizer();
        FarmGame2.openDialog(6, 2);
        press(FIRE);
        assertEquals("the second charge failed", 3, FarmGame2.dialogState);
        assertEquals("the first charge is kept", 100, FarmGame2.score);
        assertEquals(fertilizer, FarmGame2.getFertilizer());
    }

    @Test
    public void aFinishedRunTakesItsPlaceInTheRanking() throws Exception {
        FarmGame play = toRound();
        int[] runs = {3, 5};
        String[] expected = {"Ray,Ann,Mal", "Bo,Ray,Ann"};
        // A run of 3 rounds named Ann lands second, and a later run of 5 named Bo goes to the top,
        // pushing the others down.
        for (int i = 0; i < runs.length; i++) {
            FarmGame2.level = runs[i];
            play.setState(3);
            ((javax.microedition.lcdui.TextField) FarmGame.getNameForm().get(0)).setString(i == 0 ? "Ann" : "Bo");
            play.commandAction(new Command("确定", Command.OK, 1), FarmGame.getNameForm());
            assertEquals(expected[i], FarmGame2.playerNames[0] + "," + FarmGame2.playerNames[1] + "," + FarmGame2.playerNames[2]);
        }
        assertEquals(5, FarmGame2.playerRounds[0]);
        assertEquals(3, FarmGame2.playerRounds[2]);
    }

    @Test
    public void fertilizerNeverGoesBelowZero() {
        // Sets fertilizer to exactly 100, then takes 200; the result is clamped to 0.
        FarmGame2.addFertilizer(-FarmGame2.getFertilizer() + 100);
        FarmGame2.addFertilizer(-200);
        assertEquals(0, FarmGame2.getFertilizer());
    }
}
