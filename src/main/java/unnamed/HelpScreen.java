/*
 * Shows the controls text in a scrolling panel under the bar, on the background, with back.png in
 * the bottom-right corner. init must run before update and paint because it loads the images and
 * builds the panel. On each frame, update reads the canvas keys: up and down scroll, fire or left
 * soft go to screen 1 when there is enough fertilizer, and right soft goes to screen 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 新手学堂: the controls text before the first round.
 */
public final class HelpScreen {
    private final FarmGame2 game;
    private Image background;
    private Image bar;
    private Image back;
    private ScrollPanel panel;

    public HelpScreen(FarmGame2 game) {
        this.game = game;
    }

    public void init() {
        background = ResourceLoader.loadImage("/background.png");
        bar = ResourceLoader.loadImage("/bar.png");
        back = ResourceLoader.loadImage("/back.png");
        int top = MenuScreen.BAR_TOP + 20;
        // The panel is inset 5 px at each side and starts 20 px below the bar's top, at y 183. It
        // stops 30 px above the bottom to leave room for back.png, so a 320 px high screen gets a
        // 107 px panel.
        panel = new ScrollPanel(5, top, GameHost.canvas.getScreenWidth() - 10, GameHost.canvas.getScreenHeight() - top - 30);
        panel.setText(GameScreen.controlsText);
    }

    public void update() {
        // Only one key acts per frame: up wins over down, and down wins over the confirm keys.
        if (GameHost.canvas.isKeyPressed(4096)) {
            panel.scroll(4096);
        } else if (GameHost.canvas.isKeyPressed(8192)) {
            panel.scroll(8192);
        } else if (GameHost.canvas.isKeyPressed(65536) || GameHost.canvas.isKeyPressed(131072)) {
            // As the prompt's 否: a round needs 200 fertilizer.
            if (FarmGame2.getFertilizer() < 200) {
                // Dialog 6 is the fertilizer, numbered as in MenuScreen's goods, and the screen
                // stays as it was.
                FarmGame2.openDialog(6, 1);
                return;
            }
            game.setScreen((byte) 1);
        } else if (GameHost.canvas.isKeyPressed(262144)) {
            game.setScreen((byte) 2);
        }
    }

    public void paint(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        MenuScreen.drawBar(g, bar);
        g.drawImage(back, GameHost.canvas.getScreenWidth() - 1, GameHost.canvas.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
        g.setColor(0);
        panel.paint(g);
    }
}
