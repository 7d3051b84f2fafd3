package unnamed;

/**
 * cells[x][y]: columns 0..8 and rows 0..9, whose outer ring stays empty so that paths can run
 * round the 7x8 playfield. 0 is an empty cell, 1.. a tile row of tile.png.
 */
public final class Board {
    // tile.png holds this many 26x26 tiles, one above the other
    private static final int KINDS = 10;
    private final byte[][] cells = new byte[9][10];
    // where the tiles move after a removal: 0 stay, 1 up, 2 down, 3 left, 4 right
    private byte direction;

    /**
     * Deals 28 pairs; the first level uses six kinds of tile and every level one more.
     */
    public Board(int level) {
        // The level adds one kind per level, capped at the ten tiles of tile.png: level 0 deals 6
        // kinds, level 4 and above deal 10.
        int kinds = Math.min(6 + level, KINDS);
        int n = 0;
        for (int x = 1; x < 8; x++) {
            for (int y = 1; y < 9; y++, n++) {
                // Two consecutive cells get the same value, so every kind comes in pairs and the
                // 56 cells hold 28 pairs; with 6 kinds, n 0 and 1 give 1, and n 12 and 13 give 1
                // again.
                cells[x][y] = (byte) (n / 2 % kinds + 1);
            }
        }
        shuffle();
    }

    public byte[][] getCells() {
        return cells;
    }

    public void setCell(int x, int y, byte value) {
        cells[x][y] = value;
    }

    public void setDirection(byte direction) {
        this.direction = direction;
    }

    /**
     * Moves every tile of the playfield as far as it goes the board's way, closing the gaps.
     */
    public void collapse() {
        if (direction == 0)
            return;
        // Directions 1 and 2 move along columns; 3 and 4 move along rows.
        boolean vertical = direction <= 2;
        boolean toStart = direction == 1 || direction == 3;
        // A column holds 8 playfield cells and there are 7 columns; a row holds 7 cells and there
        // are 8 rows.
        int lines = vertical ? 7 : 8;
        int length = vertical ? 8 : 7;
        for (int line = 1; line <= lines; line++) {
            int filled = 0;
            for (int i = 0; i < length; i++) {
                // Reading starts at the end the tiles move toward, so a tile is only ever written
                // to a cell already read.
                int from = toStart ? 1 + i : length - i;
                byte value = vertical ? cells[line][from] : cells[from][line];
                if (value == 0)
                    continue;
                int to = toStart ? 1 + filled : length - filled;
                filled++;
                if (vertical) {
                    // The cell is cleared before the write because to can equal from; in the other
                    // order a tile that stays put would be erased.
                    cells[line][from] = 0;
                    cells[line][to] = value;
                } else {
                    cells[from][line] = 0;
                    cells[to][line] = value;
                }
            }
        }
    }

    /**
     * Deals the tiles left on the board again over the cells they hold.
     */
    public void shuffle() {
        // 56 is the whole 7x8 playfield, the most tiles the board can hold.
        byte[] values = new byte[56];
        int count = 0;
        for (int x = 1; x < 8; x++) {
            for (int y = 1; y < 9; y++) {
                if (cells[x][y] > 0)
                    values[count++] = cells[x][y];
            }
        }
        // This swaps from the end downwards over the count tiles found; a count of 0 or 1 leaves
        // them as they are.
        for (int i = count - 1; i > 0; i--) {
            int j = ResourceLoader.nextInt(i + 1);
            byte value = values[i];
            values[i] = values[j];
            values[j] = value;
        }
        // This walks the cells in the same order as the first pass, so filled cells get the
        // shuffled values and empty ones stay empty.
        count = 0;
        for (int x = 1; x < 8; x++) {
            for (int y = 1; y < 9; y++) {
                if (cells[x][y] > 0)
                    cells[x][y] = values[count++];
            }
        }
    }
}
