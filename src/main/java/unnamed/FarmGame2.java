/*
 * Runs the top-level game controller: a screen state machine whose update and paint calls hand off
 * to the menu, play, main, help, title, intro and confirm screens, with a modal item dialog drawn
 * over whichever screen is active. Most game data is static, so it is shared without a reference
 * to this object: item counters, score, fertilizer, prices and the dialog state. An item dialog
 * starts with openDialog (state 0), is confirmed in update, charged in processPurchase, and
 * settled in finishItem, which sets state 2 or 3. In state 2 the next key press applies the item
 * to the play screen. Purchase records and a three-entry ranking are kept in RMS record stores.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Only screenState, the sub-screen references and the title/dialog drawing fields belong to the
 * instance; everything else is static and outlives screen changes.
 */
public final class FarmGame2 implements GameHost {
    GameScreen gameScreen;
    FarmGame playScreen;
    MenuScreen menuScreen;
    private HelpScreen helpScreen;
    public boolean busy;
    boolean showIntro = true;

    /**
     * The storage is opened in init under "llk3" before any read from it.
     */
    private SaveStorage storage = SaveStorage.get();

    /**
     * Ten unlock flags are read in order from the stored entry in init; entry 0 is then forced
     * true, so the first level stays open even when nothing was saved.
     */
    private static boolean[] levelUnlocked = new boolean[10];
    static int level;
    static int score = 0;
    /**
     * Counters for items 0 to 4 (these three plus kindFourCount and kindFiveCount): finishItem
     * raises the one for the bought item, and the success branch of update lowers it when the
     * matching power is applied.
     */
    static int kindOneCount = 0;
    static int kindTwoCount = 0;
    static int kindThreeCount = 0;
    /**
     * Filled from "/0.png" to "/9.png" by setScreen(3) and set back to null by setScreen(2), so
     * they exist only while the intro animation runs.
     */
    private static Image[] logoImages = new Image[10];
    /**
     * Counts painted intro frames; paint moves on to screen 2 when it reaches 50.
     */
    private int animFrame = 0;
    /**
     * Indexed by currentItem: items 0 to 4 and 6 are paid from score, and item 5 is paid from
     * fertilizer. The messages below copy these values when the object is built, so later changes
     * to the array do not reach the dialog text.
     */
    public static int[] prices = {80, 50, 30, 50, 100, 200, 200};
    protected static int kindEightCount = 0;
    /**
     * Set to true when item 8 completes in finishItem.
     */
    protected static boolean needsRefresh = true;
    /**
     * Passes left in the finishItem loop, set by openDialog; each pass charges and records once
     * more.
     */
    private static int remaining;
    /**
     * Item chosen by openDialog; it selects the price, the message, the charging rule and the
     * effect applied on success.
     */
    private static int currentItem;
    /**
     * Entries 0 to 8 are the confirm prompts for items 0 to 8. The last four are reached only by
     * offset from the end: length-4 is the not-enough-points text for item 6, and length-3,
     * length-2 and length-1 are the processing, success and failure texts for item 8.
     */
    private String[] messages = {
            new StringBuffer("杀虫剂").append(prices[0]).append("分/支!").toString(), new StringBuffer("晕虫剂").append(prices[1]).append("分/支!").toString(), new StringBuffer("放大镜").append(prices[2]).append("分/个!").toString(), new StringBuffer("手电筒").append(prices[3]).append("分/个!").toString(), new StringBuffer("连环杀").append(prices[4]).append("分/个!").toString(), new StringBuffer("啊呀，苦心经营的农场即将毁于一旦，想要拯救您的农场吗?(需花费").append(prices[5]).append("份肥料)").toString(), new StringBuffer(String.valueOf(prices[6])).append("分换1000份肥料").toString(), "友情提示：试玩版无法使用道具，是否正版激活？仅需4元，发送2条短信，每条2元（不含通讯费）", "用户您好!本游戏正版激活仅需4元，发送2条短信，每条2元（不含通讯费）,是否激活?", "由于肥料不够,且积分不够兑换肥料,游戏结束!请按任意键", "短信发送中,请稍候!", "短信发送成功,请按任意键返回", "短信发送失败,是否重新发送?"};
    // -1 no dialog, 0 confirm purchase, 1 processing, 2 success, 3 failure, 4 item used up
    public static int dialogState = -1;
    /**
     * Record store that gets one text record per purchase pass in finishItem.
     */
    private static String smsStoreName = "sms_KXGYZCJ";
    /**
     * Record store whose record 1 holds the ranking written by saveRanking and read by
     * loadRanking.
     */
    private static String rankingStoreName = "score_KXGYZCJ";
    /**
     * Kept at zero or above by addFertilizer; item 5 is paid from this value.
     */
    private static int fertilizer = 0;
    protected static boolean registered = false;
    static int kindFourCount = 0;
    static int kindFiveCount = 0;
    /**
     * Parallel arrays of three ranking entries (name, score, rounds). These are defaults: the
     * constructor overwrites them from the record store, and saveRanking writes them back.
     */
    protected static String[] playerNames = {"Ray", "Mal", "Bob"};
    protected static int[] playerScores = {3000, 1500, 500};
    protected static int[] playerRounds = {3, 2, 1};
    protected static String vendorName = "晨光";
    protected static int[] rankLevels = {6, 4, 2};
    protected static byte rank = 0;
    static String playerName;
    protected static boolean soundOff = false;
    /**
     * Set to true when item 7 completes in finishItem.
     */
    protected static boolean bonusReady = true;
    protected static int kindSevenCount = 0;
    protected static boolean expired = false;
    private Image nameImage;
    private Image titleBackground;
    private Image titleFooter;
    Image birdImage;
    /**
     * Vertical offset for dialog text that is taller than its box. drawDialog lowers it by one on
     * each paint, and update sets it back to 20 on any key or touch while it is nonzero, so the
     * text starts again just below its first position.
     */
    private int textScroll = 20;

    // index of the screen driven by update() and paint(), set through setScreen
    private byte screenState;

    /**
     * While true, update only watches key 262144 and paint only draws the pause overlay.
     */
    public static boolean paused;

    /**
     * Set by the title paint after 20 frames; until then update ignores title input.
     */
    private boolean titleReady;
    private int titleTimer;
    /**
     * Sound choice made on the title screen and applied when the intro hands over to screen 2.
     */
    private static boolean playJoySound;

    /**
     * Sets a 100 ms frame delay, loads the unlock flags and opens the title screen (5). The bird
     * image field is also set here, though drawDialog loads its own copy.
     */
    public final void init() {
        GameHost.canvas.setFrameDelay(100);
        GameHost.canvas.setPaused(false);
        birdImage = ResourceLoader.loadImage("/bird.png");

        // The store must be opened before read; any failure while reading, including a short or
        // missing entry, is swallowed, and the flags keep whatever was read before the error.
        storage.open("llk3");
        try {
            DataInputStream inputStream = storage.read("关卡");
            for (int i = 0; i < levelUnlocked.length; ++i)
                levelUnlocked[i] = inputStream.readBoolean();
        } catch (Exception ex) {
        }
        levelUnlocked[0] = true;

        // setScreen(5) loads the title images, which paint case 5 draws right away.
        setScreen((byte) 5);
    }

    public final void release() {
    }

    /**
     * Called once per frame. Pause input comes first. Otherwise an open dialog takes all input and
     * stops the screen underneath; if no dialog is open, the active screen gets the update. Input
     * is cleared at the end of each of the dialog and screen paths.
     */
    public final void update() {
        if (paused) {
            // Key 262144 ends the pause. It clears FarmGame.paused and this class's own paused
            // flag, then restarts the looping background music unless the canvas is muted.
            if (GameHost.canvas.isKeyPressed(262144)) {
                FarmGame.paused = false;
                if (!GameHost.canvas.isMuted()) {
                    GameHost.canvas.playSound(FarmGame.currentBgm, true);
                }
                FarmGame2.paused = false;
            }
        } else {
            // Any key or touch restarts scrolling dialog text from offset 20. A pointer x of -1
            // means no touch.
            if (GameHost.canvas.anyKeyPressed() || GameHost.canvas.getPointer()[0] != -1) {
                if (textScroll != 0) {
                    textScroll = 20;
                }
            }
            // Any open dialog pauses FarmGame, handles its input here, and returns before the
            // screen dispatch below.
            if (dialogState >= 0) {
                FarmGame.paused = true;
                switch (dialogState) {
                    // Cases 0 and 3 share this code. The first two ifs close dialogs that show no
                    // buttons; after them the left and right button checks apply.
                    case 0:
                    case 3:
                        // For items other than 8, the failure dialog has no buttons, so any key
                        // closes it. Item 5 then goes on to playScreen.setState(3). The item 8
                        // failure dialog shows confirm and cancel, so it falls through to the
                        // button checks below.
                        if (dialogState == 3 && currentItem != 8 && GameHost.canvas.anyKeyPressed()) {
                            dialogState = -1;
                            FarmGame.paused = false;
                            if (!GameHost.canvas.isMuted()) {
                                GameHost.canvas.playSound(FarmGame.currentBgm, true);
                            }
                            if (currentItem == 5)
                                playScreen.setState(3);
                            break;
                        }
                        // Mirrors the paint branch that shows the not-enough-points text without
                        // buttons when item 6 is offered, score is below prices[6] and the screen
                        // is not the menu. Any key closes it, going to play state 3 or, with no
                        // play screen, to screen 2.
                        if (currentItem == 6 && score < prices[6] && screenState != 0 && GameHost.canvas.anyKeyPressed()) {
                            dialogState = -1;
                            if (playScreen != null) {
                                playScreen.setState(3);
                            } else {
                                setScreen((byte) 2);
                            }
                            break;
                        }
                        // Confirm is key 65536, key 131072, or a touch in the 40x25 area at the
                        // bottom-left corner, where drawDialog puts the left label.
                        if (GameHost.canvas.isKeyPressed(65536) || GameHost.canvas.isKeyPressed(131072) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], 0, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                            // State 1 is set and a repaint is requested before processPurchase
                            // runs synchronously. For every item except 8, processPurchase leaves
                            // state 2 or 3 before it returns.
                            dialogState = 1;
                            GameHost.canvas.repaint();
                            processPurchase();
                            break;
                        }
                        // Cancel is key 262144 or a touch in the 40x25 area at the bottom-right
                        // corner. It closes the dialog and resumes the music, and items 5, 6 and 8
                        // then lead elsewhere.
                        if (GameHost.canvas.isKeyPressed(262144) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], GameHost.canvas.getScreenWidth() - 40, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                            dialogState = -1;
                            FarmGame.paused = false;
                            if (!GameHost.canvas.isMuted()) {
                                GameHost.canvas.playSound(FarmGame.currentBgm, true);
                            }
                            switch (currentItem) {
                                case 5:
                                    playScreen.setState(3);
                                    break;
                                case 6:
                                    if (playScreen != null) {
                                        // When the dialog was opened from the menu (screenState
                                        // 0), cancelling item 6 keeps the current screen.
                                        if (screenState != 0) {
                                            playScreen.setState(3);
                                        }
                                    } else {
                                        setScreen((byte) 2);
                                    }
                                    break;
                                case 8:
                                    GameHost.canvas.quit();
                                    break;
                            }
                            break;
                        }
                        break;
                    // The success dialog waits for any key or touch, applies the bought item to
                    // the play screen, then closes. Without input it breaks out and stays open.
                    case 2:
                        if (GameHost.canvas.anyKeyPressed() || GameHost.canvas.getPointer()[0] != -1) {
                            switch (currentItem) {
                                case 0:
                                    // The item is used only when the play screen has the matching
                                    // power selected. selectedPower goes back to -1 and the
                                    // counter that finishItem just raised is lowered again, so the
                                    // count ends where it started and the item takes effect at
                                    // once.
                                    if (playScreen.selectedPower == 0) {
                                        playScreen.selectedPower = -1;
                                        playScreen.busy = true;
                                        --kindOneCount;
                                        playScreen.flashFrame = 0;
                                    }
                                    break;
                                case 1:
                                    if (playScreen.selectedPower == 1) {
                                        playScreen.selectedPower = -1;
                                        playScreen.busy = true;
                                        --kindTwoCount;
                                        playScreen.recycleTimer = 5;
                                    }
                                    break;
                                case 2:
                                    if (playScreen.selectedPower == 2) {
                                        playScreen.selectedPower = -1;
                                        playScreen.busy = true;
                                        --kindThreeCount;
                                        playScreen.tipIndex = 0;
                                    }
                                    break;
                                case 3:
                                    if (playScreen.selectedPower == 3) {
                                        playScreen.selectedPower = -1;
                                        --kindFourCount;
                                        playScreen.flashlightUsed = true;
                                        FarmGame.playBgm(FarmGame.bgmTracks[level % 3]);
                                    }
                                    break;
                                case 4:
                                    System.out.println("existKind=" + playScreen.bombPending + ", kind=" + playScreen.bombValue);
                                    if (playScreen.selectedPower == 4) {
                                        playScreen.selectedPower = -1;
                                        --kindFiveCount;
                                        playScreen.bombPending = true;
                                    }
                                    break;
                                // Item 6 continues play: it creates the play screen through
                                // setScreen(1) when none exists, and otherwise sets the play state
                                // to 1.
                                case 6:
                                    if (playScreen == null) {
                                        setScreen((byte) 1);
                                    } else
                                        playScreen.setState(1);
                                    break;
                                // Item 7 applies whichever power 0 to 4 is selected, with the same
                                // effects as cases 0 to 4; when nothing is selected it has no
                                // effect.
                                case 7:
                                    switch (playScreen.selectedPower) {
                                        case 0:
                                            playScreen.selectedPower = -1;
                                            playScreen.busy = true;
                                            --kindOneCount;
                                            playScreen.flashFrame = 0;
                                            break;
                                        case 1:
                                            playScreen.selectedPower = -1;
                                            playScreen.busy = true;
                                            --kindTwoCount;
                                            playScreen.recycleTimer = 5;
                                            break;
                                        case 2:
                                            playScreen.selectedPower = -1;
                                            playScreen.busy = true;
                                            --kindThreeCount;
                                            playScreen.tipIndex = 0;
                                            break;
                                        case 3:
                                            playScreen.selectedPower = -1;
                                            --kindFourCount;
                                            playScreen.flashlightUsed = true;
                                            FarmGame.playBgm(FarmGame.bgmTracks[level % 3]);
                                            break;
                                        case 4:
                                            playScreen.selectedPower = -1;
                                            --kindFiveCount;
                                            playScreen.bombPending = true;
                                            break;
                                        default:
                                            break;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            // Clearing input here keeps the key press that closed the dialog from
                            // reaching the screen in the next frame.
                            dialogState = -1;
                            FarmGame.paused = false;

                            if (!GameHost.canvas.isMuted()) {
                                GameHost.canvas.playSound(FarmGame.currentBgm, true);
                            }
                            GameHost.canvas.clearInput();
                            return;
                        } else {
                            break;
                        }
                    // The item-used-up dialog. Confirm frees the board images, builds a new menu
                    // and opens its shop; cancel only resumes play.
                    case 4:
                        FarmGame.paused = true;
                        if (GameHost.canvas.isKeyPressed(65536) || GameHost.canvas.isKeyPressed(131072) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], 0, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                            dialogState = -1;
                            playScreen.releaseBoardImages();
                            // setScreen(0) has to run before openShop, because it creates the
                            // MenuScreen that openShop is called on.
                            setScreen((byte) 0);
                            menuScreen.openShop();
                            break;
                        }
                        if (GameHost.canvas.isKeyPressed(262144) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], GameHost.canvas.getScreenWidth() - 40, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                            dialogState = -1;
                            FarmGame.paused = false;
                            if (!GameHost.canvas.isMuted()) {
                                GameHost.canvas.playSound(FarmGame.currentBgm, true);
                            }
                            break;
                        }
                        break;
                }
                GameHost.canvas.clearInput();
                return;
            }
            // Screen 3, the intro, has no update here; it is driven from paint. A missing screen
            // object is skipped without an error.
            switch (screenState) {
                case 0:
                    if (menuScreen != null) {
                        menuScreen.update();
                    }
                    break;
                case 1:
                    if (playScreen != null) {
                        playScreen.update();
                        // The play screen updates every frame but is told about input only on
                        // frames where a key is down.
                        if (GameHost.canvas.anyKeyPressed()) {
                            playScreen.handleInput();
                        }
                    }
                    break;
                case 2:
                    if (gameScreen != null) {
                        gameScreen.update();
                    }
                    break;
                case 4:
                    if (helpScreen != null) {
                        helpScreen.update();
                    }
                    break;
                case 5:
                    if (titleReady) {
                        if (GameHost.canvas.isKeyPressed(65536) || GameHost.canvas.isKeyPressed(131072) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], 0, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                            // Confirm unmutes, plays the joy sound once and records the choice for
                            // the end of the intro. The name image is released before screen 3
                            // loads the logo images.
                            GameHost.canvas.setMuted(false);
                            GameHost.canvas.playSound("/joy_sound.mid", false);
                            nameImage = null;
                            playJoySound = true;
                            setScreen((byte) 3);
                        } else if (GameHost.canvas.isKeyPressed(262144) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], GameHost.canvas.getScreenWidth() - 40, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                            // Cancel mutes the canvas and starts the intro with playJoySound
                            // false, so the game stays muted after the intro.
                            GameHost.canvas.setMuted(true);
                            nameImage = null;
                            playJoySound = false;
                            setScreen((byte) 3);
                        }
                    }
                    break;
                case 6:
                    // The left option drops the shared channel image and goes to screen 2; the
                    // right option goes to the menu (screen 0).
                    if (GameHost.canvas.isKeyPressed(65536) || GameHost.canvas.isKeyPressed(131072) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], 0, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                        GameScreen.channelImage = null;
                        setScreen((byte) 2);
                    } else if (GameHost.canvas.isKeyPressed(262144) || GameHost.canvas.pointInRect(GameHost.canvas.getPointer()[0], GameHost.canvas.getPointer()[1], GameHost.canvas.getScreenWidth() - 40, GameHost.canvas.getScreenHeight() - 25, 40, 25)) {
                        setScreen((byte) 0);
                    }
                    break;
            }
            GameHost.canvas.clearInput();
            return;
        }
    }

    /**
     * Draws either the pause overlay or the active screen, then any open dialog on top of that
     * screen.
     */
    public final void paint(Graphics g) {
        if (paused) {
            GameHost.canvas.fillBackground(g, 0);
            g.setColor(0xffffff);
            g.drawString("暂停", GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight() >> 1, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("返回", GameHost.canvas.getScreenWidth(), GameHost.canvas.getScreenHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        } else {
            switch (screenState) {
                case 0:
                    if (menuScreen != null) {
                        menuScreen.paint(g);
                    }
                    break;
                case 1:
                    if (playScreen != null) {
                        playScreen.paint(g);
                    }
                    break;
                case 2:
                    if (gameScreen != null) {
                        gameScreen.render(g);
                    }
                    break;
                case 3:
                    // Intro counter: frames 0-14, 15-39 and from 40 draw different logo images,
                    // and at frame 50 the game moves to screen 2. animFrame % 3 is always below 3,
                    // so only the first branch of each "< 2 / < 4 / < 6" chain and the "< 4"
                    // branch are ever chosen.
                    animFrame++;
                    // The black fill and logoImages[8] in the center are redrawn on every intro
                    // frame. Side images sit the width of logoImages[2] (logoImages[3] before
                    // frame 15) plus 3 px to the left and right of center.
                    g.setColor(0);
                    g.fillRect(0, 0, GameHost.canvas.getWidth(), GameHost.canvas.getHeight());
                    g.drawImage(logoImages[8], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    if (animFrame < 15) {
                        g.drawImage(logoImages[2], (GameHost.canvas.getWidth() >> 1) - logoImages[3].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(logoImages[0], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(logoImages[1], (GameHost.canvas.getWidth() >> 1) + logoImages[3].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (animFrame >= 15 & animFrame < 20) {
                        if (animFrame % 3 < 2) {
                            g.drawImage(logoImages[9], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 4) {
                            g.drawImage(logoImages[6], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 6) {
                            g.drawImage(logoImages[9], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                    if (animFrame >= 20 & animFrame < 25) {
                        if (animFrame % 3 < 2) {
                            g.drawImage(logoImages[5], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 4) {
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 6) {
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                    if (animFrame >= 25 & animFrame < 30) {
                        if (animFrame % 3 < 2) {
                            g.drawImage(logoImages[9], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 4) {
                            g.drawImage(logoImages[5], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 6) {
                            g.drawImage(logoImages[6], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                    if (animFrame >= 30 & animFrame < 35) {
                        g.drawImage(logoImages[2], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        if (animFrame % 3 < 2) {
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 4) {
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 6) {
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                    if (animFrame >= 35 & animFrame < 40) {

                        g.drawImage(logoImages[4], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(logoImages[2], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        if (animFrame % 3 < 2) {
                            g.drawImage(logoImages[9], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 4) {
                            g.drawImage(logoImages[6], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        } else if (animFrame % 3 < 6) {
                            g.drawImage(logoImages[5], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        }
                    }
                    if (animFrame >= 40) {

                        g.drawImage(logoImages[2], GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(logoImages[3], (GameHost.canvas.getWidth() >> 1) + logoImages[2].getWidth() + 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(logoImages[4], (GameHost.canvas.getWidth() >> 1) - logoImages[2].getWidth() - 3, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    if (animFrame >= 50) {
                        // setScreen(2) frees logoImages, so nothing after this point in the
                        // frame may draw them.
                        setScreen((byte) 2);
                        // This runs after the screen change: playJoySound true unmutes and loops
                        // FarmGame.currentBgm, and otherwise the canvas is muted.
                        if (playJoySound) {
                            GameHost.canvas.setMuted(false);
                            GameHost.canvas.playSound(FarmGame.currentBgm, true);
                        } else
                            GameHost.canvas.setMuted(true);
                    }
                    break;
                case 4:
                    if (helpScreen != null)
                        helpScreen.paint(g);
                    break;
                case 5:
                    // The footer image is drawn and input is allowed only once titleTimer, before
                    // its post-increment, reaches 20, which is the 21st paint of this screen.
                    g.setColor(0);
                    g.fillRect(0, 0, GameHost.canvas.getScreenWidth(), GameHost.canvas.getScreenHeight());
                    g.drawImage(nameImage, GameHost.canvas.getWidth() >> 1, 0, Graphics.TOP | Graphics.HCENTER);
                    g.drawImage(titleBackground, GameHost.canvas.getWidth() >> 1, GameHost.canvas.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
                    if (titleTimer++ >= 20) {
                        titleReady = true;
                        if (titleReady) {
                            g.drawImage(titleFooter, 0, GameHost.canvas.getHeight(), Graphics.BOTTOM | Graphics.LEFT);
                        }
                    }
                    break;
                case 6:
                    // Centering at half of the image's own size puts its top-left corner at 0,0.
                    g.drawImage(GameScreen.channelImage, GameScreen.channelImage.getWidth() / 2, GameScreen.channelImage.getHeight() / 2, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawString("是否返回主菜单？", GameHost.canvas.getScreenWidth() / 2, GameHost.canvas.getScreenHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
                    g.drawString("是", 1, GameHost.canvas.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.LEFT);
                    g.drawString("否", GameHost.canvas.getScreenWidth() - 1, GameHost.canvas.getScreenHeight() - 1, Graphics.BOTTOM | Graphics.RIGHT);
                    break;
            }
            // The dialog is drawn after the screen so that it covers it; all states use the full
            // screen width, with baseY at the screen bottom and a value of 215 for maxHeight.
            if (dialogState >= 0) {
                switch (dialogState) {
                    case 0:
                        // This condition matches the item 6 exit branch in update, so the text
                        // without buttons and its any-key close go together.
                        if (currentItem == 6 && score < FarmGame2.prices[6] && screenState != 0) {
                            drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), this.messages[this.messages.length - 4], null, null, 0);
                            break;
                        }
                        drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), this.messages[currentItem], "确定", "取消", 0);
                        break;
                    case 1:
                        // For item 8, states 1 to 3 use the last three messages. For other items
                        // they show fixed processing, success and not-enough-points texts, and
                        // only the item 8 failure text has buttons.
                        if (currentItem == 8)
                            drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), this.messages[messages.length - 3], null, null, 0);
                        else
                            drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), "数据处理中,请稍候!", null, null, 0);
                        break;
                    case 2:
                        if (currentItem == 8)
                            drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), this.messages[messages.length - 2], null, null, 0);
                        else
                            drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), "操作成功,请按任意键返回", null, null, 0);
                        break;
                    case 3:
                        if (currentItem == 8)
                            drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), this.messages[messages.length - 1], "确定", "取消", 0);
                        else
                            drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), "对不起,积分不够.请按任意键返回!", null, null, 0);
                        break;
                    case 4:
                        drawDialog(g, GameHost.canvas.getScreenWidth() >> 1, GameHost.canvas.getScreenHeight(), 215, GameHost.canvas.getScreenWidth(), "对不起,该道具已使用完.是否去商城购买?", "确定", "取消", 0);
                        break;
                }
            }
        }
    }


    /**
     * Applies the same alpha to the whole image.
     */
    public static Image withAlpha(Image image, int alpha) {
        return createAlphaImage(image, alpha, 0, 0, image.getWidth(), image.getHeight());
    }

    /**
     * Copies the region into an ARGB array and gives every pixel that is not fully transparent the
     * same alpha. For example, pixel 0xFF336699 with alpha 128 becomes 0x80336699. Pixels with
     * alpha byte 0 are left as they are, so the shape's outline stays.
     */
    public static Image createAlphaImage(Image image, int alpha, int x, int y, int width, int height) {
        int[] rgb = new int[width * height];
        // A scanlength equal to width packs the region row by row, starting at index 0.
        image.getRGB(rgb, 0, width, x, y, width, height);


        int mask2 = alpha << 24;

        for (int i2 = 0; i2 < rgb.length; i2++) {
            //will test bits first to avoid making uneccesary
            //changes to rgb data.
            if ((rgb[i2] & 0xff000000) != 0) {
                int rgb2 = rgb[i2] & 0x00FFFFFF;
                // The low 24 bits are kept and alpha << 24 is added on top; for alpha values 0 to
                // 255 this is the same as setting the top byte.
                rgb[i2] = rgb2 + mask2;
            }
        }
        // Passing true keeps the alpha channel just written.
        return Image.createRGBImage(rgb, width, height, true);
    }


    /**
     * Loads the saved ranking so the ranking arrays are filled before init runs.
     */
    public FarmGame2() {
        loadRanking(0);
    }

    /**
     * Builds or frees the objects for the target screen, then records it. screenState is assigned
     * only after the case has run, so update and paint find the new screen's objects already in
     * place.
     */
    public final void setScreen(byte screen) {
        switch (screen) {
            case 0:
                (menuScreen = new MenuScreen(this)).init();
                break;
            case 1:
                // Entering play drops the other screens but reuses an existing play screen, so
                // returning to it keeps its state.
                gameScreen = null;
                menuScreen = null;
                helpScreen = null;
                if (playScreen == null) {
                    playScreen = new FarmGame(this);
                    playScreen.init();
                }
                break;
            case 2:
                // Leaving the intro or play for the main screen frees the logos, the play level
                // images and the menu before a new GameScreen is built and resumed.
                for (int i = 0; i < logoImages.length; i++) {
                    logoImages[i] = null;
                }
                if (playScreen != null)
                    playScreen.releaseLevelImages();
                playScreen = null;
                if (menuScreen != null) {
                    menuScreen.release();
                    menuScreen = null;
                }
                gameScreen = new GameScreen(this);
                gameScreen.resumeFromPause();
                showIntro = false;

                break;
            case 3:
                // Loads "/0.png" to "/9.png" into slots 0 to 9 and drops the title background and
                // footer, which the intro does not draw.
                for (int i = 0; i < logoImages.length; i++) {
                    logoImages[i] = ResourceLoader.loadImage("/" + i + ".png");
                }
                titleBackground = null;
                titleFooter = null;
                break;
            case 4:
                gameScreen = null;
                (helpScreen = new HelpScreen(this)).init();
                break;
            case 5:
                // The title screen's images; paint case 5 draws them, and the intro later drops
                // them.
                titleBackground = ResourceLoader.loadImage("/2.png");
                titleFooter = ResourceLoader.loadImage("/7.png");
                nameImage = ResourceLoader.loadImage("/name.png");
                break;
            case 6:
                // Screen 6 and GameScreen share this image through a static field.
                GameScreen.channelImage = ResourceLoader.loadImage("/11.png");
                break;
        }
        screenState = screen;
    }

    /**
     * Charges for currentItem and hands the result to finishItem, which may call back here for
     * further passes. It pauses play, stops sound and sets busy while it works.
     */
    private void processPurchase() {
        FarmGame.paused = true;
        if (!GameHost.canvas.isMuted()) {
            GameHost.canvas.stopSound();
        }
        busy = true;

        switch (currentItem) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 6:
                System.out.println("score=" + score);
                // Example: with a score of 100, item 0 (price 80) succeeds and leaves 20; with a
                // score of 70 it fails and the score stays as it was.
                if (score >= prices[currentItem]) {
                    score -= prices[currentItem];
                    finishItem(true, currentItem);
                    return;
                }
                finishItem(false, currentItem);
                return;
            case 5:
                // Item 5 is paid in fertilizer. With 250 and a price of 200, 50 is left; with 150
                // the purchase fails.
                if (fertilizer >= prices[currentItem]) {
                    addFertilizer(-prices[currentItem]);
                    finishItem(true, currentItem);
                    return;
                }
                finishItem(false, currentItem);
                return;
            // Item 8 returns without calling finishItem, so the dialog stays in state 1.
            case 8:
                return;
            default:
                break;
        }
        // Items with no case, such as 7, succeed without any charge.
        finishItem(true, currentItem);
    }

    /**
     * Entry point for the item dialog: update and paint react to state 0 from the next frame.
     * repeatCount sets how many charge-and-record passes a confirm runs.
     */
    protected static void openDialog(int messageIndex, int repeatCount) {
        remaining = repeatCount;
        currentItem = messageIndex;
        dialogState = 0;
    }

    /**
     * On success it writes a purchase record, repeats processPurchase until remaining runs out,
     * then applies the item once and shows the success dialog. On failure it shows the failure
     * dialog. In both cases it clears busy.
     */
    private void finishItem(boolean succeeded, int messageIndex) {
        if (succeeded) {
            // These counters go up on every pass, not only the last one.
            if (messageIndex == 7)
                ++kindSevenCount;
            else if (messageIndex == 8)
                ++kindEightCount;
            int purchaseCount = remaining;
            int itemCode = messageIndex;
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            // Items up to 9 get a leading zero. For example, item 6 with two passes left gives
            // "06_2_" followed by the string form of the calendar's current Date.
            String prefix = itemCode <= 9 ? "0" : "";
            byte[] payload = new StringBuffer(String.valueOf(prefix))
                    .append(itemCode).append("_").append(purchaseCount)
                    .append("_").append(calendar.getTime()).toString().getBytes();
            try {
                // The store is created if it does not exist. A failure is printed and ignored, and
                // the purchase goes on.
                RecordStore messageStore = RecordStore.openRecordStore(smsStoreName, true);
                messageStore.addRecord(payload, 0, payload.length);
                messageStore.closeRecordStore();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Each extra pass charges and records again. For example, with repeatCount 2 the first
            // pass records "_2_", the second records "_1_", and only then does remaining reach 0
            // so the effect below runs once. A repeatCount of 0 or 1 applies the effect after a
            // single pass.
            if (--remaining > 0) {
                processPurchase();
                return;
            }
            switch (messageIndex) {
                case 0:
                    ++kindOneCount;
                    saveRanking(1);
                    break;
                case 1:
                    ++kindTwoCount;
                    saveRanking(1);
                    break;
                case 2:
                    ++kindThreeCount;
                    saveRanking(1);
                    break;
                case 3:
                    ++kindFourCount;
                    saveRanking(1);
                    break;
                case 4:
                    ++kindFiveCount;
                    saveRanking(1);
                    break;
                case 5:
                    // Item 5 tops the play screen's energy up by FarmGame.maxEnergy and restarts
                    // the level music; the play screen must exist here.
                    playScreen.addEnergy(FarmGame.maxEnergy);
                    FarmGame.playBgm(FarmGame.bgmTracks[level % 3]);
                    break;
                case 6:
                    addFertilizer(1000);
                    saveRanking(1);
                    break;
                case 7:
                    bonusReady = true;
                    saveRanking(1);
                    break;
                case 8:
                    needsRefresh = true;
                    saveRanking(1);
                    // Item 8 needs an existing main screen and sets it to state 0.
                    gameScreen.setState((byte) 0);
                    break;
            }
            dialogState = 2;
        } else {
            dialogState = 3;
        }
        // Reached on both success and failure; an exception thrown above would leave busy set.
        busy = false;
    }

    /**
     * Wraps bodyText to the box width, draws a framed box that rises from baseY with a bird image
     * at its top-right, then draws the text, scrolling it when it does not fit, and the optional
     * left and right labels. Each call resets the clip, and returns early on null text.
     */
    protected final void drawDialog(Graphics g, int x, int baseY, int maxHeight, int boxWidth, String bodyText, String leftLabel, String rightLabel, int alignment) {
        if (bodyText == null)
            return;
        g.setFont(FarmGame.font);
        int wrapWidth = boxWidth - 20;
        String[] wrappedLines;
        if (bodyText != null) {
            Vector linesBuffer = new Vector();
            int startIndex = 0;
            // Scans end positions. When the text from startIndex to endIndex reaches wrapWidth,
            // one character is taken off and a line is emitted. Example: with 12 px characters and
            // wrapWidth 220, 18 characters measure 216 and pass; 19 measure 228, so an
            // 18-character line is emitted and the scan restarts at its last position.
            for (int endIndex = 0; startIndex < bodyText.length() && endIndex <= bodyText.length(); endIndex++) {
                // A newline ends a line early when the text before it fits, and is skipped. If
                // that text is too wide, all but its last character is emitted and the scan runs
                // again from there.
                if (startIndex >= 0 && endIndex < bodyText.length() && bodyText.charAt(endIndex) == '\n') {
                    if (FarmGame.font.stringWidth(bodyText.substring(startIndex, endIndex)) <= wrapWidth) {
                        linesBuffer.addElement(bodyText.substring(startIndex, endIndex));
                        startIndex = endIndex + 1;
                        continue;
                    }
                    linesBuffer.addElement(bodyText.substring(startIndex, endIndex - 1));
                    startIndex = endIndex - 1;
                    endIndex = startIndex;
                    continue;
                }
                if (startIndex < 0 || FarmGame.font.stringWidth(bodyText.substring(startIndex, endIndex)) < wrapWidth)
                    continue;
                linesBuffer.addElement(bodyText.substring(startIndex, endIndex - 1));
                startIndex = endIndex - 1;
            }
            // Whatever is left after the scan becomes the last line.
            if (startIndex < bodyText.length()) {
                linesBuffer.addElement(bodyText.substring(startIndex, bodyText.length()));
            }
            String[] collectedLines = new String[linesBuffer.size()];
            for (int endIndex = 0; endIndex < linesBuffer.size(); endIndex++) {
                collectedLines[endIndex] = (String) linesBuffer.elementAt(endIndex);
            }
            linesBuffer.removeAllElements();
            wrappedLines = collectedLines;
        } else {
            wrappedLines = null;
        }
        int padding = 16;
        int lineHeight = FarmGame.fontHeight + 2;
        // Text height is one line height per line, one more when any label is shown, plus 16 of
        // padding. Example: lineHeight 18, three lines and buttons give 54 + 18 + 16 = 88.
        int totalTextHeight = lineHeight * wrappedLines.length + (leftLabel == null && rightLabel == null ? 0 : lineHeight) + padding;
        // The box is at most baseY - maxHeight tall. With baseY 320 and maxHeight 215 the cap is
        // 105, so 88 fits, while five lines with buttons (124) are cut to 105 and scroll.
        int dialogHeight = Math.min(totalTextHeight, baseY - maxHeight);
        Image birdImage = ResourceLoader.loadImage("/bird.png");

        // The box is drawn in layers: an outer fill, a darker fill inset by 2 px, a white
        // rectangle at 4 px and a top fill at 5 px, which leaves thin borders.
        g.setClip(x - (boxWidth >> 1), baseY - dialogHeight, boxWidth, dialogHeight);
        g.setColor(0x49C1FC);
        g.fillRect(x - (boxWidth >> 1), baseY - dialogHeight, boxWidth, dialogHeight);
        g.setColor(0x54FF);
        g.fillRect(x - (boxWidth >> 1) + 2, baseY - dialogHeight + 2, boxWidth - 4, dialogHeight - 4);
        g.setColor(0xffffff);
        g.drawRect(x - (boxWidth >> 1) + 4, baseY - dialogHeight + 4, boxWidth - 9, dialogHeight - 9);
        g.setColor(0x49C1FC);
        g.fillRect(x - (boxWidth >> 1) + 5, baseY - dialogHeight + 5, boxWidth - 10, dialogHeight - 10);

        /*bird*/
        g.setColor(0);
        // The clip is a 43x63 strip at the right edge that starts 20 px above the box, so the bird
        // sticks out over the top border.
        g.setClip(x + (boxWidth >> 1) - 43, baseY - dialogHeight - 20, 43, 63);
        g.drawImage(birdImage, x + (boxWidth >> 1), baseY - dialogHeight - 20, Graphics.TOP | Graphics.RIGHT);

        // -1 left aligned, 1 right aligned, otherwise centered
        int textAnchor;
        int textX;
        switch (alignment) {
            case -1:
                textAnchor = Graphics.TOP | Graphics.LEFT;
                textX = x - (boxWidth >> 1) + 8;
                break;
            case 1:
                textAnchor = Graphics.TOP | Graphics.RIGHT;
                textX = x + (boxWidth >> 1) - 8;
                break;
            default:
                textAnchor = Graphics.TOP | Graphics.HCENTER;
                textX = x;
                break;
        }

        // The text is clipped to the inside of the box, leaving out the bottom row that the labels
        // use.
        g.setClip(x - (boxWidth >> 1) + 8, baseY - dialogHeight + 8, boxWidth - 16, dialogHeight - 16 - (leftLabel == null && rightLabel == null ? 0 : lineHeight));
        // Text that fits is drawn in place; taller text scrolls upward from the textScroll offset.
        if (totalTextHeight <= dialogHeight) {
            for (int i = 0; i < wrappedLines.length; i++) {
                g.drawString(wrappedLines[i], textX, baseY - dialogHeight + 8 + i * lineHeight, textAnchor);

            }
        } else {
            for (int i = 0; i < wrappedLines.length; i++) {
                g.drawString(wrappedLines[i], textX, baseY - dialogHeight + 8 + i * lineHeight + textScroll, textAnchor);
            }
            // The scroll offset is lowered on every paint. When the text's bottom edge goes above
            // the clip top, it is moved to start just below the text area, so the text loops.
            textScroll--;
            if (textScroll + (totalTextHeight - (leftLabel == null && rightLabel == null ? 0 : lineHeight)) < 0) {
                textScroll = dialogHeight - 16 - (leftLabel == null && rightLabel == null ? 0 : lineHeight);
            }
        }
        // Labels are drawn 8 px above baseY at the left and right edges, inside their own clip,
        // which is where the 40x25 touch areas in update look for them.
        if (leftLabel != null || rightLabel != null) {
            g.setClip(x - (boxWidth >> 1) + 8, baseY - 8 - lineHeight, boxWidth - 16, lineHeight);
            if (leftLabel != null) {
                g.drawString(leftLabel, x - (boxWidth >> 1) + 8, baseY - 8, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (rightLabel != null) {
                g.drawString(rightLabel, x + (boxWidth >> 1) - 8, baseY - 8, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /**
     * The result is clamped at zero: 150 minus 200 leaves 0.
     */
    protected static void addFertilizer(int delta) {
        fertilizer += delta;
        if (fertilizer < 0)
            fertilizer = 0;
    }

    protected static int getFertilizer() {
        return fertilizer;
    }

    /**
     * Writes the three ranking entries as UTF name, int score and int rounds. An empty store
     * always gets them added as the first record; an existing record 1 is overwritten only for
     * mode 0 or 2. Errors are printed and ignored.
     */
    public static void saveRanking(int requestedMode) {
        try {
            byte[] recordData;
            RecordStore scoreStore;
            if ((scoreStore = RecordStore.openRecordStore(rankingStoreName, true)).getNumRecords() == 0) {
                ByteArrayOutputStream writer;
                DataOutputStream dataWriter = new DataOutputStream(writer = new ByteArrayOutputStream());
                for (int i = 0; i < 3; i++) {
                    dataWriter.writeUTF(playerNames[i]);
                    dataWriter.writeInt(playerScores[i]);
                    dataWriter.writeInt(playerRounds[i]);
                }
                recordData = writer.toByteArray();
                scoreStore.addRecord(recordData, 0, recordData.length);
            } else {
                // Mode 1, which finishItem uses, writes nothing when the store already has a
                // record.
                if (requestedMode == 0 || requestedMode == 2) {
                    ByteArrayOutputStream writer;
                    DataOutputStream dataWriter = new DataOutputStream(writer = new ByteArrayOutputStream());
                    for (int i = 0; i < 3; i++) {
                        dataWriter.writeUTF(playerNames[i]);
                        dataWriter.writeInt(playerScores[i]);
                        dataWriter.writeInt(playerRounds[i]);
                    }
                    recordData = writer.toByteArray();
                    scoreStore.setRecord(1, recordData, 0, recordData.length);
                }
            }
            scoreStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads record 1 back into the three parallel arrays in the same field order that saveRanking
     * writes. With an empty store the defaults stay. After an error partway, the entries read
     * before it keep their new values.
     */
    private static void loadRanking(int requestedMode) {
        try {
            RecordStore scoreStore;
            if ((scoreStore = RecordStore.openRecordStore(rankingStoreName, true)).getNumRecords() > 0) {
                byte[] recordData = scoreStore.getRecord(1);
                ByteArrayInputStream entryInput;
                DataInputStream dataReader = new DataInputStream(entryInput = new ByteArrayInputStream(recordData));
                for (int i = 0; i < 3; i++) {
                    playerNames[i] = dataReader.readUTF();
                    playerScores[i] = dataReader.readInt();
                    playerRounds[i] = dataReader.readInt();
                }
                dataReader.close();
                entryInput.close();
            }
            scoreStore.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
