package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The one canvas of the game: it runs the frame loop and keeps the keys, the pointer and the
 * sound. Keys are bit flags: digit n is 1 << n, * 1024, # 2048, up 4096, down 8192, left 16384,
 * right 32768, fire 65536, left soft 131072, right soft 262144.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
    // the digits 2, 4, 6 and 8 also move and 5 also confirms
    private static final int[] digitActions = {0, 0, 4096, 0, 16384, 65536, 32768, 0, 8192, 0};

    private MIDlet midlet;
    FarmGame2 game;
    private volatile boolean running;
    private volatile boolean paused;
    private int frameDelay = 100;
    private boolean muted;
    private Player player;

    // Keys and taps arrive between frames and are handed to the game at the start of the next one.
    private int keys;
    private int pendingKeys;
    private final int[] pointer = {-1, -1};
    private int pendingX = -1;
    private int pendingY = -1;
    private boolean painted;

    final void start(MIDlet midlet) {
        this.midlet = midlet;
        game = new FarmGame2();
        game.init();
        running = true;
        new Thread(this).start();
    }

    /**
     * While paused, no update or paint runs, but the thread keeps sleeping frameDelay ms each
     * turn.
     */
    public void run() {
        while (running) {
            if (!paused)
                step();
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
            }
        }
    }

    // One frame: the input since the last one, the game's update, then its paint.
    final void step() {
        // pointer is the one lock for the pending input and for the paint handshake below.
        synchronized (pointer) {
            // keys is replaced, not added to, so a press counts in one frame only.
            keys = pendingKeys;
            pendingKeys = 0;
            pointer[0] = pendingX;
            pointer[1] = pendingY;
            // Only the last tap since the previous frame is kept.
            pendingX = pendingY = -1;
        }
        game.update();
        synchronized (pointer) {
            painted = false;
            repaint();
            // The next update waits for this frame's paint; a hidden canvas is not painted.
            while (!painted && running && isShown()) {
                try {
                    pointer.wait(100);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    protected final void paint(Graphics g) {
        try {
            game.paint(g);
        } finally {
            synchronized (pointer) {
                painted = true;
                pointer.notifyAll();
            }
        }
    }

    protected final void keyPressed(int keyCode) {
        int bit = 0;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            // A digit sets its own bit and any move it stands for; 5 gives 32 | 65536.
            bit = 1 << (keyCode - KEY_NUM0) | digitActions[keyCode - KEY_NUM0];
        } else if (keyCode == KEY_STAR) {
            bit = 1024;
        } else if (keyCode == KEY_POUND) {
            bit = 2048;
        } else if (keyCode == -6) {
            bit = 131072;
        } else if (keyCode == -7) {
            bit = 262144;
        } else {
            switch (getGameAction(keyCode)) {
                case UP:
                    bit = 4096;
                    break;
                case DOWN:
                    bit = 8192;
                    break;
                case LEFT:
                    bit = 16384;
                    break;
                case RIGHT:
                    bit = 32768;
                    break;
                case FIRE:
                    bit = 65536;
                    break;
            }
        }
        synchronized (pointer) {
            // Bits are ORed, so every key pressed between two frames is seen.
            pendingKeys |= bit;
        }
    }

    protected final void pointerPressed(int x, int y) {
        synchronized (pointer) {
            pendingX = x;
            pendingY = y;
        }
    }

    // The phone hid the canvas: the game shows its pause screen until the right soft key.
    protected final void hideNotify() {
        // Both game classes keep their own paused flag, so both are set.
        FarmGame2.paused = true;
        FarmGame.paused = true;
        stopSound();
    }

    public final boolean isKeyPressed(int key) {
        return (keys & key) != 0;
    }

    public final boolean anyKeyPressed() {
        return keys != 0;
    }

    // {x, y} of the last tap, {-1, -1} when there was none
    public final int[] getPointer() {
        // This is the live array; the next step overwrites it.
        return pointer;
    }

    /**
     * Only this frame's input is dropped, so one press cannot act on two screens; pending input
     * still reaches the next frame.
     */
    public final void clearInput() {
        keys = 0;
        pointer[0] = pointer[1] = -1;
    }

    public final boolean pointInRect(int px, int py, int x, int y, int width, int height) {
        // The right and bottom edges are outside: x 10 with width 20 covers 10..29.
        return px >= x && py >= y && px < x + width && py < y + height;
    }

    public final int getScreenWidth() {
        return getWidth();
    }

    public final int getScreenHeight() {
        return getHeight();
    }

    public final boolean isMuted() {
        return muted;
    }

    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Plays a MIDI resource, e.g. "/bg01.mid", in place of the one playing. A phone without a
     * sound device only logs it.
     */
    public final void playSound(String resource, boolean loop) {
        // The playing sound is stopped first, so only one player exists at a time.
        stopSound();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(resource), "audio/midi");
            // A loop count of -1 repeats until the player is closed.
            player.setLoopCount(loop ? -1 : 1);
            player.start();
        } catch (Exception e) {
            showMessage("no sound " + resource + ": " + e);
        }
    }

    public final void stopSound() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    public final void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final MIDlet getMidlet() {
        return midlet;
    }

    // Leaves the application.
    public final void quit() {
        // The run loop ends after its current sleep.
        running = false;
        stopSound();
        midlet.notifyDestroyed();
    }

    public final void fillBackground(Graphics g, int rgb) {
        g.setColor(rgb);
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    public final void showMessage(String message) {
        System.out.println(message);
    }
}
