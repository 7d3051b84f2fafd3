package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A cursor or a selected tile on the board, or a marker kept in pixels by the loading demo.
 */
public final class Cell {
    private int x;
    private int y;
    private boolean selected;

    public Cell(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // The cursor stops at the edges of the 7x8 playfield.
    public void move(int dx, int dy) {
        // The cursor is kept to x 1..7 and y 1..8, so it never stands on the empty outer ring.
        x = Math.max(1, Math.min(7, x + dx));
        y = Math.max(1, Math.min(8, y + dy));
    }

    // select.png is a row of 30x30 frames; frame is drawn centred on cx, cy.
    public void draw(Graphics g, Image image, int cx, int cy, int frame) {
        // Frame n is cut from x n*30 of the strip.
        SpriteDrawer.drawRegion(g, image, frame * 30, 0, 30, 30, cx, cy, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void draw(Graphics g, Image image) {
        // This passes x and y straight on as pixel centres, so it only suits a Cell that keeps
        // pixels.
        draw(g, image, x, y, 0);
    }
}
