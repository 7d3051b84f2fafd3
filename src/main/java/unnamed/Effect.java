package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An explosion on a removed tile: its frames once each, then it is finished. x lies 26 px right
 * of the tile's centre, so the 52 px frames are right-aligned on it.
 */
public final class Effect {
    private final Image[] frames;
    private final int x;
    private final int y;
    private int frame;
    private int plays;

    public Effect(FarmGame game, Image[] frames, int x, int y) {
        this.frames = frames;
        this.x = x;
        this.y = y;
    }

    /**
     * Restarts the effect; with plays 0 it counts as finished at once.
     */
    public static void start(Effect e, int plays) {
        e.frame = 0;
        e.plays = plays;
    }

    // Frames released while the effect runs are skipped.
    public static void draw(Effect e, Graphics g) {
        // The frame index wraps, so each play runs the frames from the first again.
        if (!isFinished(e) && e.frames[e.frame % e.frames.length] != null)
            g.drawImage(e.frames[e.frame % e.frames.length], e.x, e.y, Graphics.VCENTER | Graphics.RIGHT);
    }

    public static void advance(Effect e) {
        if (!isFinished(e))
            e.frame++;
    }

    public static boolean isFinished(Effect e) {
        // With 4 frames and plays 2, the effect is finished once frame reaches 8.
        return e.frame >= e.frames.length * e.plays;
    }
}
