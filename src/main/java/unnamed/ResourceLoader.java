package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;

public final class ResourceLoader {
    // FarmGame seeds a new one for every game.
    static Random random = new Random();

    /**
     * Images are named from the jar root, e.g. "/tile.png"; a missing one is reported and gives
     * null.
     */
    public static Image loadImage(String name) {
        // Any failure, not only a missing file, gives null instead of an exception.
        try {
            return Image.createImage(name);
        } catch (Exception e) {
            System.err.println("missing resource " + name + ": " + e);
            return null;
        }
    }

    // in [0, n)
    public static int nextInt(int n) {
        return random.nextInt(n);
    }

    // in [from, to)
    public static int nextInt(int from, int to) {
        // to must be greater than from; nextInt(3, 7) gives 3..6.
        return from + random.nextInt(to - from);
    }
}
