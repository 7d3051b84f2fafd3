/*
 * Draws and drives one of two lists: the three menu items, or the shop's six goods with the
 * player's count of each and the score. update reads the canvas keys once a frame. Up and down
 * wrap the cursor, and fire or left soft act on the highlighted line. Right soft closes the shop
 * back to the menu, or leaves the menu for screen 6. init must load the images before paint, and
 * release drops them. shopOpen and cursor are shared by input and paint, so both always work on
 * the list that is on screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The menu that the soft keys open during play, and its shop.
 */
public final class MenuScreen {
    // the top of the bar on GameScreen's list pages (its topYValue); the text starts 20 px lower
    static final int BAR_TOP = 163;
    /**
     * Indexed by cursor: handleInput treats 0 as continue, 1 as the shop and anything higher as
     * leaving for screen 6.
     */
    private static final String[] items = {"继续游戏", "道具商城", "返回主菜单"};
    // the shop's goods, numbered as FarmGame2's dialogs
    private static final int[] goods = {0, 1, 2, 3, 4, 6};
    /**
     * goodsNames[i] labels goods[i], and paint walks goods.length lines, so the two arrays must
     * keep the same length.
     */
    private static final String[] goodsNames = {"杀虫剂", "晕虫剂", "放大镜", "手电筒", "连环杀", "肥料"};
    private final FarmGame2 game;
    private Image background;
    private Image bar;
    private Image hand;
    private Image back;
    private boolean shopOpen;
    private int cursor;

    public MenuScreen(FarmGame2 game) {
        this.game = game;
    }

    public void init() {
        background = ResourceLoader.loadImage("/background.png");
        bar = ResourceLoader.loadImage("/bar.png");
        hand = ResourceLoader.loadImage("/hand.png");
        back = ResourceLoader.loadImage("/back.png");
        // Every init starts on the first menu item with the shop closed.
        shopOpen = false;
        cursor = 0;
    }

    public void update() {
        handleInput();
    }

    public void release() {
        background = bar = hand = back = null;
    }

    public void openShop() {
        shopOpen = true;
        cursor = 0;
    }

    public void handleInput() {
        // count is read before the keys so the wrap uses the list on screen. With the shop open,
        // up from 0 gives (0 + 6 - 1) % 6 = 5, the last good.
        int count = shopOpen ? goods.length : items.length;
        if (GameHost.canvas.isKeyPressed(262144)) {
            if (shopOpen) {
                shopOpen = false;
                // Closing the shop leaves the cursor on the shop's own entry in the menu.
                cursor = 1;
            } else {
                game.setScreen((byte) 6);
            }
        } else if (GameHost.canvas.isKeyPressed(4096)) {
            cursor = (cursor + count - 1) % count;
        } else if (GameHost.canvas.isKeyPressed(8192)) {
            cursor = (cursor + 1) % count;
        } else if (GameHost.canvas.isKeyPressed(65536) || GameHost.canvas.isKeyPressed(131072)) {
            if (shopOpen) {
                FarmGame2.openDialog(goods[cursor], 1);
            } else if (cursor == 0) {
                // back to the round as it was left
                game.playScreen.loadBoardImages();
                game.setScreen((byte) 1);
            } else if (cursor == 1) {
                openShop();
            } else {
                game.setScreen((byte) 6);
            }
        }
    }

    public void paint(Graphics g) {
        int width = GameHost.canvas.getScreenWidth();
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawBar(g, bar);
        g.drawImage(back, width - 1, GameHost.canvas.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
        g.setFont(FarmGame.font);
        g.setColor(0);
        // Shop lines are 4 px apart against the menu's 10, so that six goods fit.
        int lineHeight = FarmGame.fontHeight + (shopOpen ? 4 : 10);
        int y = BAR_TOP + 20;
        if (shopOpen)
            g.drawString("积分:" + FarmGame2.score, width >> 1, 165, Graphics.TOP | Graphics.HCENTER);
        for (int i = 0; i < (shopOpen ? goods.length : items.length); i++, y += lineHeight) {
            g.drawString(shopOpen ? goodsNames[i] + "  " + held(goods[i]) : items[i], 70, y, Graphics.TOP | Graphics.LEFT);
            if (i == cursor)
                g.drawImage(hand, 70 - hand.getWidth() - 5, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    // how many of an item the player has; the exchange shows the fertilizer
    private static int held(int item) {
        // Goods 0 to 4 read FarmGame2's five item counters; any other number, here good 6, reads
        // the fertilizer.
        switch (item) {
            case 0:
                return FarmGame2.kindOneCount;
            case 1:
                return FarmGame2.kindTwoCount;
            case 2:
                return FarmGame2.kindThreeCount;
            case 3:
                return FarmGame2.kindFourCount;
            case 4:
                return FarmGame2.kindFiveCount;
            default:
                return FarmGame2.getFertilizer();
        }
    }

    // bar.png across the screen
    static void drawBar(Graphics g, Image bar) {
        // Copies start at x 0 and step by the image width until the screen width is covered, so
        // the last copy may run past the edge.
        for (int x = 0; x < GameHost.canvas.getScreenWidth(); x += bar.getWidth()) {
            g.drawImage(bar, x, BAR_TOP, Graphics.TOP | Graphics.LEFT);
        }
    }
}
