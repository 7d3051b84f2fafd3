/*
 * Splits text into display lines and draws them from a scroll position downward, clipped to its
 * rectangle. setText wraps the text with FarmGame's font and resets the position, scroll moves the
 * position, and paint restores the caller's clip when it is done. Nothing is drawn until setText
 * has filled the lines.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box: the text wraps at its width and at '\n', and scrolls a line at a time.
 */
public final class ScrollPanel {
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final Vector lines = new Vector();
    /**
     * Index of the first line drawn at the top of the box.
     */
    private int topLine;

    public ScrollPanel(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setText(String text) {
        Font font = FarmGame.font;
        lines.removeAllElements();
        topLine = 0;
        int start = 0;
        for (int end = 0; end < text.length(); end++) {
            if (text.charAt(end) == '\n') {
                lines.addElement(text.substring(start, end));
                start = end + 1;
            } else if (end > start && font.stringWidth(text.substring(start, end + 1)) > width) {
                lines.addElement(text.substring(start, end));
                start = end;
            }
        }
        // Adds the text after the last break; text ending in '\n' adds no empty line.
        if (start < text.length())
            lines.addElement(text.substring(start));
    }

    // 4096 one line up, 8192 one line down, until the last line stands at the top
    public void scroll(int key) {
        if (key == 4096)
            topLine = Math.max(0, topLine - 1);
        else if (key == 8192)
            topLine = Math.min(lines.size() - 1, topLine + 1);
    }

    public void paint(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setFont(FarmGame.font);
        // clipRect intersects the caller's clip, so lines below the box or outside the screen are
        // cut.
        g.clipRect(x, y, width, height);
        for (int i = topLine; i < lines.size(); i++) {
            g.drawString((String) lines.elementAt(i), x, y + (i - topLine) * FarmGame.fontHeight, Graphics.TOP | Graphics.LEFT);
        }
        // Puts back the clip saved above so that later drawing is not confined to the panel.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
