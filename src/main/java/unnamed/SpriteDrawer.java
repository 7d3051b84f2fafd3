/*
 * Wraps Graphics.drawRegion: it skips empty regions, and its short form draws the region
 * untransformed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteDrawer {
    /**
     * An empty region, such as the time bar at no energy left, draws nothing.
     */
    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int transform, int destX, int destY, int anchor) {
        // Graphics.drawRegion throws IllegalArgumentException on a zero or negative width or
        // height, so those regions are filtered out here.
        if (width > 0 && height > 0)
            g.drawRegion(image, x, y, width, height, transform, destX, destY, anchor);
    }

    public static void drawRegion(Graphics g, Image image, int x, int y, int width, int height, int destX, int destY, int anchor) {
        drawRegion(g, image, x, y, width, height, Sprite.TRANS_NONE, destX, destY, anchor);
    }
}
