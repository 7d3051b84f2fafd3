/*
 * Runs a tile-pairing board game with MIDP lcdui graphics. The cursor picks two equal tiles, and
 * they are cleared when a path through empty cells with at most two turns joins them, which earns
 * score, combo and energy. handleInput, update and paint each switch on state (1 intro, 2 play, 3
 * game over, 4 level cleared), and setState frees the previous screen's images before loading the
 * next screen's. A match is first queued in removedPairs with two explosion Effects, and update
 * zeroes the cells only when an effect finishes. Energy drains during play; when it runs out, the
 * code either opens a purchase dialog or goes to game over. A separate loading sequence
 * (initStageImages, updateLoading, paintLoading) animates demo pairs, and game over shows a
 * three-entry ranking that a text Form can extend.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Implements CommandListener only for the ranking name Form built in setState(3); commandAction
 * handles that Form's two commands.
 */
public final class FarmGame implements GameHost, CommandListener {
    /**
     * getCells is indexed [x][y]; a cell above zero is a tile, and zero or less counts as empty
     * for every path search.
     */
    private Board board;
    /**
     * Each entry is an int[4] {x1, y1, x2, y2} for a matched pair whose cells stay on the board
     * until an explosion effect finishes in update; entries are used oldest first.
     */
    private Vector removedPairs = new Vector();   //已经被消除的组集合
    /**
     * firstCell is the anchored first pick and is active only while isSelected; secondCell is the
     * moving cursor. findHint and the auto-clear search in update overwrite both while testing
     * pairs, so the cursor jumps to the last pair tried.
     */
    private Cell firstCell, secondCell;
    /**
     * Stays 0 until init calls setState(1); setState is the only writer.
     */
    private int state = 0;//1介绍,2游戏,3结束,4过关
    /**
     * Copy of the last state, read by the next setState call to decide which images to drop before
     * loading the new screen's set.
     */
    private int screenState = 0;
    Image background = null;
    private Image selectImage = null;
    private Image topBar;
    private Image timeBar = null;
    private Image congImage = null;
    private Image topDecor = null;        //画面顶部装饰
    private Image flowerImage = null;
    private Image chickImage1 = null;
    private Image chickImage2 = null;
    private Image backImage = null;
    private Image timeIcon = null;
    private Image bottomBar = null;
    private Image scoreBackground = null;
    private Image[] bombImages = null;
    /**
     * Vertical strip of 26-pixel tiles; tile value t is read from source y = (t - 1) * 26, so tile
     * 3 starts at y 52.
     */
    private Image tileImage;//26X26
    private Image comboImage = null;
    private Image comboNumbers = null;
    private Image passImage = null;
    private Image heartImage = null;
    private Image continueImage = null;
    private Image hahaImage = null;
    private Image numberImage = null;
    private Image adImage = null;
    private Image decoImage1 = null;
    private Image decoImage2 = null;
    private Image decoImage3 = null;
    private Image frameImage = null;
    private Image levelNameImage = null;
    private Image levelBackground = null;
    private Image levelImage = null;

    /**
     * Static, and reset to 250 by initGame; addEnergy caps energy here, and both the time bar and
     * the clear percentage scale against it.
     */
    protected static int maxEnergy = 250;
    /**
     * Frames left before comboCount is reset; each match sets it to 30 and update counts it down.
     */
    private int comboTimer = 0;
    /**
     * Consecutive matches, capped at 9, so the combo number always has one digit.
     */
    private int comboCount;
    /**
     * While positive, update keeps linePath on screen and findHint refuses to search; update
     * lowers it by one per play frame.
     */
    private int hintTimer = 0;

    /**
     * Combo number shown by paint; zero hides the combo graphic, and the auto-clear path sets it
     * to zero.
     */
    private int comboFlash = 0;
    /**
     * Also serves as the y position of the combo graphic: it is set to comboDuration (40) and
     * lowered by 3 per update while alpha drops by 10, so the graphic rises and fades for 14
     * updates.
     */
    private int comboOffset;//连消偏移量
    /**
     * Can become negative; update treats only energy < 0 as running out.
     */
    private int energy;//体力
    /**
     * Number of pairs still to be cleared automatically by update; drawFlash sets it to 3, and
     * cursor input is blocked while it is positive.
     */
    private int lockTimer = 0;
    private int comboAlpha = 255;
    /**
     * Play frames counted by update; energy drops on every fourth frame, and drawFlash resets the
     * count to zero.
     */
    private int frameCount;//帧数
    private int comboDuration = 40;

    /**
     * Running explosion Effects. Both adders put two effects per matched pair, and the parity test
     * in update relies on that.
     */
    private Vector effects = new Vector();
    public static final Font font = Font.getFont( 0, 0, 8);
    public static final int fontHeight = font.getHeight();
    /**
     * Width of one CJK character in font; paint multiplies it by the message length to estimate
     * the width of the scrolling warning.
     */
    private static int chineseCharWidth = FarmGame.font.stringWidth("一");

    private FarmGame2 game;//屏幕控制
    private int hahaX;
    private int hahaY;
    private int passX;
    private int passY;
    
    /**
     * Cells of the path that paint draws as a line; it is filled by copying matchPath after a
     * successful connection.
     */
    private Vector linePath = new Vector();
    /**
     * Output of the connect methods, which append to it only on success. It is created in init, so
     * no search may run before init.
     */
    private Vector matchPath;
    private boolean showResult;
    private byte blinkFrame;
    private String resultText;
    private int resultPhase = 0;

    private int slideOffset;
    private int chickenY;
    private int [][] chickenPath;
    private int chickenIndex;

    private boolean loaded = false;

    private short tileCount;
    public static  boolean  paused;
    private byte loadPhase = 0;
    /**
     * Data for the loading-screen demo: each row gives pixel offsets {x1, y1, x2, y2} of the two
     * tiles joined in that stage, and paintFlashStage walks the three rows in order.
     */
    private int [][] pathPoints=new int[][]{
        {156,104,182,104},
        {104,104,130,208},
        {78,156,156,182}
    };
    /**
     * Marker cells for the two ends of the current demo stage, holding pixel coordinates rather
     * than grid indices.
     */
    private Cell[] pathEnds=new Cell[2];
    private int pathStage = 0;
    private Vector pendingEffects = new Vector();
    /**
     * Frames since the current demo stage began; paintFlashStage uses it to step from one marker,
     * to both markers, to the joining line, and then to the explosions.
     */
    private int stepCounter = 0;
    private Image[] loadingImages;
    private int scrollX=0;
    private int scrollY;
    /**
     * Three horizontal strips {x, y, width, height} of the loading picture, 107 + 107 + 106 = 320
     * pixels tall in total, which slide off to the left in loading phase 1.
     */
    private int[][] loadingRects = new int[][]{
        {0,0,240,107},
        {0,107,240,107},
        {0,214,240,106}
    };
    /**
     * Current x of each strip; all three start at 0.
     */
    private int[] loadingOffsets = new int[3];
    private int loadProgress = 0;
    /**
     * While true, update removes one tile of value bombValue per frame through removeTiles.
     */
    protected boolean bombPending;
    protected int bombValue;
    /**
     * Static, so isNameFormShown and getNameForm need no instance; it is non-null from the
     * game-over ranking prompt until that Form's OK command.
     */
    private static Form nameForm = null;
    private  TextField nameField;
    private IntroScreen intro;

    private boolean ready = false;
    /**
     * initGame raises it in steps up to 100 and getStateTimer exposes it, so it reports how far
     * round setup has progressed.
     */
    private byte stateTimer;
    private byte pendingAction;
    private int blinkIndex;

    /**
     * Energy left, as a percentage of maxEnergy, when the level is cleared; it is also the
     * fertilizer reward, and it is zeroed once the result has been acknowledged.
     */
    private int scorePercent;
    /**
     * ARGB pixels for the night shade. They are built only for roundType 2 and dropped when the
     * flashlight is used or the round ends.
     */
    private int[] nightOverlay = null;
    /**
     * Becomes true once a roundType 2 round reaches nightfall; it doubles the clear bonus and
     * enables the flashlight key.
     */
    private boolean doubleReward=false;
    private long roundStartTime=0L;
    private long nightfallTime=0L;
    protected boolean flashlightUsed=false;

    private int roundType;
    /**
     * Blocks board input while an item animation (flash, shuffle or hint) runs; each animation
     * clears the flag when it finishes.
     */
    public boolean busy=false;
    private boolean energyWarning=false;
    private int warningScroll=30;
    private boolean energyEnded=false;
    private long lastTick=-1L;

    /**
     * Item that could not be used on the last attempt: 0 kindOne, 1 kindTwo, 2 kindThree, 3
     * kindFour, 4 kindFive. It is protected so other classes can read it.
     */
    protected int	selectedPower=-1;
    private int[] slotX = new int[]{30, 86, 141, 197};
    private int[] itemCounts;
    private Image flashlightImage=null;
    private Image[] flashImages=null;
    /**
     * -1 means idle; the kindOne item sets it to 0, and drawFlash steps it through 16 frames.
     */
    protected int flashFrame=-1;
    /**
     * -1 means idle; the shuffle item sets it to 5, and paint counts it down.
     */
    protected int recycleTimer=-1;
    private Image recycleImage=null;
    private int[]	recycleX=new int[]{0,5,3,6};
    private Image	tipImage =null;
    /**
     * Row 0 holds x values and row 1 holds y values for five points; the hint animation visits
     * them by tipIndex % 5, so its ten frames make two rounds.
     */
    private int[][] 	tipPositions=new int[][]{{210,230,160,90,110},{255,185,165,185,255}};
    /**
     * 10 means idle; the hint item resets it to 0, and paint counts it back up to 10.
     */
    protected int 	tipIndex=10;
    /**
     * Indices 0-2 are level music chosen by level % 3, index length - 2 is the night track, and
     * the last index is the low-energy track.
     */
    protected static String[] bgmTracks = new String[]{"/bg01.mid","/bg02.mid","/bg03.mid","/night.mid","/bggreat.mid"};
    /**
     * Track last requested; playBgm ignores a request for this same track.
     */
    protected static String currentBgm = bgmTracks[0];

    /**
     * Seeds the shared generator with the clock so boards differ between launches; if unmuting
     * fails, the error is logged and construction continues.
     */
    public FarmGame(FarmGame2 game) {
        long seed = System.currentTimeMillis();//随机数
        ResourceLoader.random = new Random(seed);
        try {
            GameHost.host.setMuted(false);
        }catch(Exception e) {
            ErrorLog.log(e);
        }

        this.game = game;
    }

    /**
     * Releases the previous screen's images (chosen by screenState), loads what the new state
     * needs, and writes both state fields last. State 2 loads nothing here, because initGame
     * prepares a round.
     */
    public final void setState(int state) {
        switch(screenState) {
        case 1:
            releaseDecoImages();
            break;
        // Leaving game over drops its sprites and chickenPath, so the next game over rebuilds
        // them; System.gc asks the VM to reclaim the dropped images now.
        case 3:
            backImage = null;
            chickImage1 = null;
            chickImage2 = null;
            adImage = null;
            chickenPath = null;
            levelNameImage = null;
            System.gc();
            break;
        case 4:
            hahaImage = null;
            passImage = null;
            heartImage = null;
            continueImage = null;
            adImage = null;
            System.gc();
            break;
        case 5:
            background = null;
            backImage = null;
            break;
        }
        switch (state) {
        case 1://介绍
            // Entering the intro costs 200 fertilizer; the level-cleared confirm handler checks
            // for at least 200 before it calls setState(1).
            FarmGame2.addFertilizer(-200);
            decoImage1 = ResourceLoader.loadImage("/d1.png");
            decoImage2 = ResourceLoader.loadImage("/d2.png");
            decoImage3 = ResourceLoader.loadImage("/d3.png");
            frameImage = ResourceLoader.loadImage("/f.png");
            topBar = ResourceLoader.loadImage("/topbg.png");
            levelBackground = ResourceLoader.loadImage("/lvbg.png");
            levelImage = ResourceLoader.loadImage("/lv.png");
            // The order here is kindOne, kindTwo, kindThree, kindFive, kindFour, which differs
            // from selectedPower, where 3 means kindFour and 4 means kindFive.
            itemCounts = new int[]{FarmGame2.kindOneCount, FarmGame2.kindTwoCount, FarmGame2.kindThreeCount, FarmGame2.kindFiveCount, FarmGame2.kindFourCount};
            intro = new IntroScreen(this);
            break;
        case 3://结束
            // Game over drops the play sprites and switches any night or low-energy music back to
            // the level track.
            releaseLevelImages();
            playBgm(bgmTracks[FarmGame2.level%3]);
            backImage = ResourceLoader.loadImage("/back.png");
            chickImage1 = ResourceLoader.loadImage("/chick1.png");
            chickImage2 = ResourceLoader.loadImage("/chick2.png");
            congImage = ResourceLoader.loadImage("/cong.png");
            adImage = ResourceLoader.loadImage("/ad.png");
            levelNameImage = ResourceLoader.loadImage("/lvName.png");
            // slideOffset rises from -50 by 10 per paint; the chicken walk starts only when it
            // reaches 0, five frames later.
            slideOffset = -50;
            // The chick is drawn top-anchored at this y, so its bottom edge sits 30 pixels above
            // the screen bottom.
            chickenY = GameHost.host.getScreenHeight() - chickImage1.getHeight() - 30;
            if (chickenPath == null) {
                // Seven pixel points for the congImage marker; paintEnding visits one point per
                // frame once the slide is done.
                chickenPath = new int[][] {{100, 18}, {100, 93}, {100, 163}, {135, 148}, {167, 170}, {194, 206}, {215, 251}};
            }
            chickenIndex = 0;
            FarmGame2.saveRanking(1);
            nightOverlay = null;
            // level - 1 is compared with the third ranking entry. Meeting it opens the name Form,
            // and level is kept until that Form's OK command; otherwise level is reset to 0 at
            // once.
            if (FarmGame2.level-1 >= FarmGame2.playerRounds[2])
                {
                    nameForm = new Form("恭喜您荣登排行榜");
                    nameField = new TextField("请输入姓名", "", 4, TextField.ANY);
                    Command    confirmCommand=new Command("确定", Command.OK, 1);        //确定指令标签
                    Command clearCommand=new Command("清除", Command.CANCEL, 1);        //清除指令标签
                    nameForm.append(nameField);
                    nameForm.addCommand(confirmCommand);
                    nameForm.addCommand(clearCommand);
                    nameForm.setCommandListener(this);
                    // Switches the display from the game to the Form; commandAction switches it
                    // back.
                    Display.getDisplay(GameHost.host.getMidlet()).setCurrent(nameForm);

                }
            else
                FarmGame2.level = 0;
            break;
        case 4://报告
            // Clearing a level adds 100 score, or 200 in a night round.
            FarmGame2.score += (doubleReward?200:100);
            releaseLevelImages();
            // Remaining energy becomes a percentage fertilizer reward; for example, energy 125 of
            // 250 gives 50.
            FarmGame2.addFertilizer( (scorePercent = 100 * energy / maxEnergy));//完成百分比
            hahaImage = ResourceLoader.loadImage("/haha.png");
            passImage = ResourceLoader.loadImage("/pass.png");
            heartImage = ResourceLoader.loadImage("/heart.png");
            continueImage = ResourceLoader.loadImage("/continue.png");
            hahaX = GameHost.host.getScreenWidth();
            hahaY = 106;
            passX = 76;
            passY = 70;
            showResult = false;
            blinkFrame = 0;
            // level is raised before the rank checks, so the clear that reaches a threshold is
            // promoted immediately.
            FarmGame2.level++;
            if (nightOverlay != null)
                nightOverlay=null;
            //rank:0=菜鸟,1=新手,2=专家,3=大师
            resultPhase = 0;
            // rankLevels is read from the end: rank 0 compares with rankLevels[2], rank 1 with [1]
            // and rank 2 with [0]. One clear lifts the rank by one step at most, and the message
            // gives the remaining levels; for example, level 3 against a threshold of 5 reports 2.
            switch(FarmGame2.rank) {
                case 0:
                    if (FarmGame2.level >= FarmGame2.rankLevels[2]) {
                        resultText = "恭喜您达到新手等级！";
                        FarmGame2.rank = 1;
                    } else
                        resultText = "您尚处于菜鸟等级，距新手等级还差"+(FarmGame2.rankLevels[2]-FarmGame2.level)+"关。记得利用高科技道具哦！";
                break;
                case 1:
                    if (FarmGame2.level >= FarmGame2.rankLevels[1]) {
                        resultText = "哇，您好棒啊！恭喜您升为专家等级！继续努力!";
                        FarmGame2.rank = 2;
                    } else resultText = "您现在距离专家等级还差"+(FarmGame2.rankLevels[1]-FarmGame2.level)+"关，赶快加油吧！";
                break;
                case 2:
                    if (FarmGame2.level >= FarmGame2.rankLevels[0]) {
                        resultText = "大师您好，您才是真正的农场主!";
                        FarmGame2.rank = 3;
                    } else resultText = "您现在距大师等级还差"+(FarmGame2.rankLevels[0]-FarmGame2.level)+"关,继续加油！";
                break;
                case 3: resultText = "您已经独孤求败，反复刷新纪录吧！科技是第一生产力哦！";
                break;
                default:
                    break;
            }
            FarmGame2.saveRanking(1);
            break;
        }
        // Both fields are written after loading, so screenState names the screen whose images the
        // next call will drop.
        screenState = this.state = state;
    }

    /**
     * Animates game over. After the slide delay, the congImage marker steps through chickenPath at
     * one point per frame while the chick is drawn; once the last point is reached, the chicks are
     * released and the ranking table is drawn every frame.
     */
    private void paintEnding(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        if (slideOffset < 0)
            slideOffset += 10;
        else slideOffset = 0;
        if (slideOffset == 0) {
            if (chickenIndex < chickenPath.length - 1) {
                // The chick switches to chickImage2 at the fourth path point. It is not drawn at
                // the last point, which is why nulling both chick images below is harmless.
                g.drawImage(chickenIndex == 3?chickImage2:chickImage1, GameHost.host.getScreenWidth() >> 1, chickenY, 17);
            }
            SpriteDrawer.drawRegion(g, congImage, 0, 0, 17, 17, 0, chickenPath[chickenIndex][0], chickenPath[chickenIndex][1], 0);
            // Advances and clamps at the last index, so the marker stays on the final point.
            chickenIndex = ++chickenIndex <= chickenPath.length-1?chickenIndex:chickenPath.length-1;
        }
        if (chickenIndex == chickenPath.length-1){
            chickImage1 = chickImage2 = null;
        g.setClip(0, 0, GameHost.host.getScreenWidth(), GameHost.host.getScreenHeight());
        g.drawImage(adImage, 0, 8, 20);
            // levelNameImage is a column of 26x14 rank labels; source row FarmGame2.rank * 14
            // selects the current rank's label.
            SpriteDrawer.drawRegion(g,levelNameImage,0, FarmGame2.rank*14,26,14,0,(GameHost.host.getScreenWidth()>>1)+78,44,17);
            g.setColor(16777215);
            g.setFont(FarmGame.font);

            // Three ranking rows, 32 pixels apart (i << 5): each row draws the name centred at x
            // 63 and the rounds with the digit strip at x 177.
            for (int i=0;i<3;i++){
                g.drawString(FarmGame2.playerNames[i],63,118+(i<<5),17);
                drawNumber(g, FarmGame2.playerRounds[i]+"",177,fontHeight/2-5+118+(i<<5));
            }


            g.setClip(0, GameHost.host.getScreenHeight() - 40, GameHost.host.getScreenHeight(), 40);
            g.drawImage(backImage, 240, 320, 40);

        }
    }

    /**
     * Draws the bottom bar anchored bottom-left at y 320 and the score plate bottom-centred at x
     * 120, then the score digits; both the play screen and the level-cleared screen use it.
     */
    private void paintScoreBar(Graphics g) {
        g.drawImage(bottomBar, 0, 320, 36);
        g.drawImage(scoreBackground, 120, 316, 33);
        g.setColor(16777215);
        drawNumber(g, FarmGame2.score+"", 115, 302);
    }

    /**
     * Finds the first same-valued pair that the six connection tests can join, copies its path
     * into linePath and sets hintTimer to 10, so the line stays for ten updates. It does nothing
     * while a previous hint is still showing. If no pair connects and no removal is pending, the
     * board is shuffled.
     */
    private void findHint() {
        if (hintTimer > 0)
            return;
        int i=0;
        int j=0;
        // Covers x 1-7 and y 1-8; the outer ring is never painted, so paths can run through it
        // around the tiles.
        for (int m = 1; m < 8; m++) {
            for (int n = 1; n < 9; n++) {
                i = m;
                j = n;
                if (board.getCells()[i][j] != 0) {
                    for (int k = 1; k < 8; k++) {
                        for (int l = 8; l > 0; l--) {
                            if (board.getCells()[i][j] == board.getCells()[k][l]) {
                                // Prevents a cell from being paired with itself.
                                if (i!= k || j != l) {
                                    firstCell.setX(i);
                                    firstCell.setY(j);
                                    secondCell.setX(k);
                                    secondCell.setY(l);
                                    // Each corner test expands only its first argument along its
                                    // first axis, so both argument orders are tried; the first
                                    // test that succeeds leaves its path in matchPath.
                                    if (connectStraightX(firstCell, secondCell, board.getCells()) ||
                                        connectStraightY(firstCell, secondCell, board.getCells()) ||
                                        connectCornerXY(firstCell, secondCell, board.getCells()) ||
                                        connectCornerXY(secondCell, firstCell, board.getCells()) ||
                                        connectCornerYX(firstCell, secondCell, board.getCells()) ||
                                        connectCornerYX(secondCell, firstCell, board.getCells())) {
                                        for (int t = 0; t < matchPath.size(); t++) {
                                            Cell c = (Cell) matchPath.elementAt(t);
                                            linePath.addElement(c);
                                        }
                                        GameHost.host.showMessage("找到了两个点");
                                        hintTimer = 10;
                                        return;
                                    } else {
                                        matchPath.removeAllElements();
                                        linePath.removeAllElements();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The shuffle is skipped while matched pairs still wait in removedPairs, whose stored
        // coordinates update will zero later.
        if (removedPairs.size() == 0)
             board.shuffle();
    }

    /**
     * Counts cells above zero over the whole array, border included; tileCount reaching 0 is what
     * ends a level in update.
     */
    private short countTiles() {
        short count = 0;
        for (int i = 0; i < board.getCells().length; i++) {
            for (int j = 0; j < board.getCells()[0].length; j++) {
                if (board.getCells()[i][j] > 0)
                    count++;
            }
        }

        return count;
    }

    /**
     * True only when exactly four tiles remain and some 2x2 block has crossed pairs: a positive
     * cell equal to its down-right neighbour, and the other two cells equal to each other. For
     * example, 3 at [2][2] and [3][3] with 5 at [3][2] and [2][3]. Callers shuffle in that case.
     */
    private boolean hasSquareMatch() {
        boolean flag = false;
        search:
        {
            if (tileCount != 4)
                return false;
            for (int i = 0; i < board.getCells().length - 1; i++) {
                for (int j = 0; j < board.getCells()[0].length - 1; j++) {
                    if (board.getCells()[i][j] <= 0 || board.getCells()[i][j] != board.getCells()[i + 1][j + 1] || board.getCells()[i + 1][j] != board.getCells()[i][j + 1])
                        continue;
                    flag = true;
                    break search;
                }
            }
        }
        return flag;
    }

    /**
     * numberImage is a strip of ten digit glyphs. Digit n comes from source x n * w / 10, and
     * glyphs advance by w / 10; with w 100, "42" draws the 4 at x and the 2 at x + 10. num must
     * contain digits only, or parseInt throws.
     */
    private void drawNumber(Graphics g, String num, int x, int y) {
        for (int i = 0; i < num.length(); i++) {
            int n = Integer.parseInt(num.substring(i, i + 1));
            SpriteDrawer.drawRegion(g, numberImage, n * numberImage.getWidth() / 10, 0, numberImage.getWidth() / 10, numberImage.getHeight(), x + numberImage.getWidth() / 10 * i, y, 20);
        }
    }

    /**
     * Only draws; update advances and removes the effects.
     */
    private void paintEffects(Graphics g) {
        for (int i = 0; i < effects.size(); i++) {
            Effect e = (Effect)effects.elementAt(i);
            Effect.draw(e, g);
        }
    }

    /**
     * Fills a black rounded rectangle behind the board area, then draws the background, the top
     * decoration, and the flower anchored bottom-right.
     */
    private void paintBackground(Graphics g) {
        g.setColor(0);
        g.fillRoundRect(4, 22, 232, 41 + 191, 10, 10);
        g.drawImage(background, 0, 0, 20);
        g.drawImage(topDecor, 0, 22, 20);
        g.drawImage(flowerImage, GameHost.host.getScreenWidth(), GameHost.host.getScreenHeight() - 30, 40);
    }

    /**
     * Tests for a path c1 -x-> c1x -y-> c2x -x-> c2 through empty cells, which has at most two
     * turns. Every cell reachable along x from c1 is expanded along y, and a hit on c2's
     * x-expansion records the four corners. Both expansions include their start cell, so one-turn
     * paths are found too.
     */
    private boolean connectCornerXY(Cell c1, Cell c2, byte cells[][]) {
        Vector c1xV = expandX(c1, cells);
        Vector c2xV = expandX(c2, cells);
        for (int n = 0; n < c1xV.size(); n++) {
            Cell c1x = (Cell)c1xV.elementAt(n);
            Vector c1x_yV = expandY(c1x, cells);
            for (int m = 0; m < c1x_yV.size(); m++) {
                Cell c1x_y = (Cell)c1x_yV.elementAt(m);
                for (int l = 0; l < c2xV.size(); l++) {
                    Cell c2x = (Cell)c2xV.elementAt(l);
                    // Cells are new objects, so the match compares coordinates, not references.
                    if (c1x_y.getX() == c2x.getX() && c1x_y.getY() == c2x.getY()) {
                        matchPath.addElement(c1);
                        matchPath.addElement(c1x);
                        matchPath.addElement(c2x);
                        matchPath.addElement(c2);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The mirror of connectCornerXY: it moves along y first, then along x, then along y to c2.
     */
    private boolean connectCornerYX(Cell c1, Cell c2, byte cells[][]) {
        Vector c1yV = expandY(c1, cells);
        Vector c2yV = expandY(c2, cells);
        for (int n = 0; n < c1yV.size(); n++) {
            Cell c1y = (Cell)c1yV.elementAt(n);
            Vector c1y_xV = expandX(c1y, cells);
            for (int m = 0; m < c1y_xV.size(); m++) {
                Cell c1y_x = (Cell)c1y_xV.elementAt(m);
                for (int l = 0; l < c2yV.size(); l++) {
                    Cell c2y = (Cell)c2yV.elementAt(l);
                    if (c1y_x.getX() == c2y.getX() && c1y_x.getY() == c2y.getY()) {
                        matchPath.addElement(c1);
                        matchPath.addElement(c1y);
                        matchPath.addElement(c2y);
                        matchPath.addElement(c2);
                        return true;
                    }
                }

            }

        }

        return false;
    }

    /**
     * Collects the empty cells (value 0 or less) in c's row along the first index: first walking
     * left until an occupied cell or index 0, then right until an occupied cell or the last index,
     * and finally c itself. Example: c at x 3 with x 2 empty, x 1 occupied, x 4 empty and x 5
     * occupied gives [(2), (4), (3)].
     */
    private static Vector expandX(Cell c, byte cells[][]) {
        Vector xV = new Vector();
        int x = c.getX();
        walk:
        {
        do
        {
            // The plain break leaves only the left-walking loop; the right walk then needs the
            // labelled break to leave the block.
            if (--x < 0 || cells[x][c.getY()] > 0)
                break;
            xV.addElement(new Cell(x, c.getY()));
        } while (true);
        x = c.getX();
        do
        {
            x++;
            if (x > cells.length - 1 || cells[x][c.getY()] > 0)
                break walk;
            xV.addElement(new Cell(x, c.getY()));
        } while (true);
        }
        xV.addElement(c);
        return xV;
    }

    /**
     * The same walk as expandX, along the second index and bounded by cells[0].length.
     */
    private static Vector expandY(Cell c, byte cells[][]) {
        Vector yV = new Vector();
        int y = c.getY();

        walk:
        {
        do
        {
            if (--y < 0 || cells[c.getX()][y] > 0)
                break;
            yV.addElement(new Cell(c.getX(), y));
        } while (true);
        y = c.getY();
        do
        {
            y++;
            if (y > cells[0].length - 1 || cells[c.getX()][y] > 0)
                break walk;
            yV.addElement(new Cell(c.getX(), y));
        } while (true);
        }
        yV.addElement(c);
        return yV;
    }

    /**
     * Succeeds when c2 lies in c1's row with only empty cells between them. The method scans left
     * first, turns right at a tile or at index 0, and fails at a tile or the last index on the
     * right side.
     */
    private boolean connectStraightX(Cell c1, Cell c2, byte cells[][]) {
        int direction = 0;
        int x = c1.getX();
        while (true)
        {
            switch(direction)
            {
            case 0:
                if (--x < 0) {
                    direction = 1;
                    x = c1.getX();
                    continue;
                }
                // The target is checked before occupancy, so an occupied c2 still counts as
                // reached.
                if (x == c2.getX() && c1.getY() == c2.getY())
                {
                    matchPath.addElement(c1);
                    matchPath.addElement(c2);
                    return true;
                }
                if (cells[x][c1.getY()] > 0) {
                    direction = 1;
                    x = c1.getX();
                }
                continue;
            case 1:
                x++;
                if (x > cells.length - 1)
                    return false;
                if (x == c2.getX() && c1.getY() == c2.getY())
                {
                    matchPath.addElement(c1);
                    matchPath.addElement(c2);
                    return true;
                }
                if (cells[x][c1.getY()] > 0)
                    return false;
                continue;
            // direction only ever holds 0 or 1, so this branch is not reached.
            default:
                continue;
            }
        }
    }

    /**
     * The column version of connectStraightX, scanning the second index up and then down.
     */
    private boolean connectStraightY(Cell c1, Cell c2, byte cells[][]) {
        int direction = 0;
        int y = c1.getY();
        while (true)
        {
            switch(direction)
            {
            case 0:
                if (--y < 0) {
                    direction = 1;
                    y = c1.getY();
                    continue;
                }
                if (y == c2.getY() && c1.getX() == c2.getX())
                {
                    matchPath.addElement(c1);
                    matchPath.addElement(c2);
                    return true;
                }
                if (cells[c1.getX()][y] > 0) {
                    direction = 1;
                    y = c1.getY();
                }
                continue;
            case 1:
                y++;
                if (y > cells[0].length - 1)
                    return false;
                if (y == c2.getY() && c1.getX() == c2.getX())
                {
                    matchPath.addElement(c1);
                    matchPath.addElement(c2);
                    return true;
                }
                if (cells[c1.getX()][y] > 0)
                    return false;
                continue;
            default:
                continue;
            }
        }
    }

    /**
     * Clears the screen, then draws the screen for the current state. The play branch also drives
     * the timed item animations, so their counters advance once per paint.
     */
    public final void paint(Graphics g) {
        String txt = "赶紧使用道具抢救您的农场吧!";
        g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
        switch (state) {
        case 1: IntroScreen.render(intro, g);
        break;
        case 2:
            paintBackground(g);
            paintScoreBar(g);
            // Grid cell (i, j) maps to pixel (11 + 26 * i, 29 + 26 * j); for example, (3, 4) lands
            // at (89, 133). Border cells are skipped.
            for (int i = 0; i < board.getCells().length; i++) {
                for (int j = 0; j < board.getCells()[0].length; j++) {
                    if (i == 0 || j == 0 || i == board.getCells().length - 1 || j == board.getCells()[0].length - 1)
                        continue;
                    // Each interior cell gets a 30x30 frame from selectImage, shifted 2 pixels up
                    // and left to surround the 26-pixel tile: source x 60 for a selected end, 90
                    // otherwise.
                    if (i == firstCell.getX() && j == firstCell.getY() && firstCell.isSelected() || i == secondCell.getX() && j == secondCell.getY() && secondCell.isSelected())
                        SpriteDrawer.drawRegion(g, selectImage, 60, 0, 30, 30, 0, 11 + i * 26 - 2, 29 + j * 26 - 2, 20);
                    else
                        SpriteDrawer.drawRegion(g, selectImage, 90, 0, 30, 30, 0, 11 + i * 26 - 2, 29 + j * 26 - 2, 20);
                    if (board.getCells()[i][j] != 0) {
                        int tileType = board.getCells()[i][j];
                        SpriteDrawer.drawRegion(g, tileImage, 0, (tileType - 1) * 26, 26, 26, 11 + i * 26, 29 + j * 26, 20);
                    }
                }
            }

            if (doubleReward) {//双倍奖励
                // The icon loads lazily, so nothing of the night layer is drawn on the first frame
                // after nightfall.
                if (flashlightImage == null)
                    flashlightImage = ResourceLoader.loadImage("/f1.png");
                else {
                    if (!flashlightUsed) {
                        // nightOverlay is a full-width ARGB overlay covering the play area below
                        // the top bar; processAlpha is true so its alpha darkens the board. It
                        // exists only when initGame chose roundType 2.
                        g.drawRGB(nightOverlay, 0, 0, 0, topBar.getHeight(), GameHost.host.getScreenWidth(), GameHost.host.getScreenHeight()-bottomBar.getHeight() - topBar.getHeight()+23, true);
                        // The large three-line notice shows for 3 seconds after nightfall; after
                        // that, a one-line reminder sits at the bottom.
                        if (nightfallTime + 3000L > System.currentTimeMillis()) {
                            g.setColor(16777215);
                            g.drawString("夜幕降临...", GameHost.host.getScreenWidth() >> 1, (GameHost.host.getScreenHeight() >> 1) - 25, 17);
                            g.drawString("积分奖励加倍", GameHost.host.getScreenWidth() >> 1, GameHost.host.getScreenHeight() >> 1, 17);
                            g.drawString("按９键开启手电筒", GameHost.host.getScreenWidth() >> 1, (GameHost.host.getScreenHeight() >> 1) + 25, 17);
                        }
                        else
                            g.drawString("９键开启手电筒", GameHost.host.getScreenWidth() >> 1, GameHost.host.getScreenHeight() - 30, 33);
                        // blinkIndex cycles 0 to 3, so the key icon below shows on two of every
                        // four frames until the flashlight is used, and always afterwards.
                        blinkIndex = ++blinkIndex % 4;
                    }
                    if (flashlightUsed || blinkIndex < 2) {
                        g.setColor(4833788);
                        g.fillRect(228, 258, 12, 14);
                        drawNumber(g, "9", 230, 260);
                        g.drawImage(flashlightImage, GameHost.host.getScreenWidth(), GameHost.host.getScreenHeight() - 35, 40);
                    }
                }
            }

            if (energyWarning) {
                // The current clip is saved so that the 150-pixel strip clip can be undone after
                // the marquee.
                int clip[] = {
                    g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()
                };
                g.setClip(45, 32, 150, fontHeight);
                g.setFont(FarmGame.font);
                // Fit test: one CJK character width times the character count. If the text fits,
                // it is drawn still; otherwise it scrolls left 2 pixels per frame and restarts at
                // 150 once it has fully left the strip.
                if (FarmGame.chineseCharWidth * txt.length() <= 150)
                        FarmGame.drawOutlinedText(g, txt, 45, 32, 20);
                else {
                drawOutlinedText(g, txt, 45 + warningScroll, 32, 20);
                warningScroll -= 2;
                if (warningScroll + FarmGame.chineseCharWidth * txt.length() < 0)
                    warningScroll =  150;
                }
                g.setClip(clip[0], clip[1], clip[2], clip[3]);
            }

            g.drawImage(timeIcon, 9, 54 - timeIcon.getHeight() - 1, 20);
            // Bar height scales with energy; for example, a 200-pixel bar at energy 125 of 250
            // shows 100 pixels. The congImage marker rides at its lower end, alternating two
            // 17-pixel frames.
            SpriteDrawer.drawRegion(g, timeBar, 0, 0, timeBar.getWidth(), energy * timeBar.getHeight() / maxEnergy, 13, 54, 20);
            SpriteDrawer.drawRegion(g, congImage, 0, frameCount % 2 * 17, 17, 17, 12, energy * timeBar.getHeight() / maxEnergy + 54, 20);

            if (firstCell.isSelected())
                firstCell.draw(g, selectImage, 11 + 26 * firstCell.getX() + 13, 29 + 26 * firstCell.getY() + 13, 1);
            if (secondCell.isSelected())
                secondCell.draw(g, selectImage, 11 + 26 * secondCell.getX() + 13, 29 + 26 * secondCell.getY() + 13, 1);
            g.setColor(255);
            // Each segment is drawn twice, the second copy one pixel up and left, to give a
            // 2-pixel line between cell centres.
            for (int k = 0; k < linePath.size() - 1; k++) {
                Cell cell1 = (Cell) linePath.elementAt(k);
                Cell cell2 = (Cell) linePath.elementAt(k + 1);
                g.drawLine(11 + 26 * cell1.getX() + 13, 29 + 26 * cell1.getY() + 13, 11 + 26 * cell2.getX() + 13, 29 + 26 * cell2.getY() + 13);
                g.drawLine(11 + 26 * cell1.getX() + 13 - 1, 29 + 26 * cell1.getY() + 13 - 1, 11 + 26 * cell2.getX() + 13 - 1, 29 + 26 * cell2.getY() + 13 - 1);
            }

            g.drawImage(topBar, 0, 0, 20);
            g.setColor(16777215);

            // Only four item counts are drawn here; kindFourCount appears nowhere on this bar.
            drawNumber(g, FarmGame2.kindOneCount +"" , 10, 20);
            drawNumber(g, FarmGame2.kindTwoCount+"", 67, 20);
            drawNumber(g, FarmGame2.kindThreeCount+"", 122, 20);
            drawNumber(g, FarmGame2.kindFiveCount+"", 177, 20);

            paintEffects(g);

            // Digit x comes from (W - (len - 2 * no) * dw) >> 1; with W 240, one digit and dw 20,
            // that is 110. The "combo" image is right-anchored 10 pixels left of the number.
            if (comboOffset > 0 && comboFlash != 0) {
                String connectCount = comboFlash+ "";
                Image comboStart = FarmGame2.withAlpha(comboImage, comboAlpha);
                int digitWidth = 0;
                for (int no = 0; no < connectCount.length(); no++) {
                    int num = Integer.parseInt(connectCount.substring(no, no + 1));
                    Image comboNum = FarmGame2.createAlphaImage(comboNumbers, comboAlpha, num * (comboNumbers.getWidth() / 10), 0, comboNumbers.getWidth() / 10, comboNumbers.getHeight());
                    digitWidth = comboNum.getWidth();
                    g.drawImage(comboNum, (GameHost.host.getScreenWidth() - (connectCount.length() - (no << 1)) * digitWidth) >> 1, comboOffset, 20);
                }
                int startX = (GameHost.host.getScreenWidth() - connectCount.length() * digitWidth) >> 1;
                g.drawImage(comboStart, startX - 10, comboOffset, 24);
            }
            drawFlash(g);
            // Shuffle animation. On the first frame the image is loaded and the board shuffled
            // (unless pairs are pending); the next six frames draw it with recycleTimer 5 down to
            // 0. The frame after that releases the image and clears busy.
            if (recycleTimer < 0) {
                if (recycleImage !=null) {
                    recycleImage = null;
                    busy=false;
                }
            } else {
                if (recycleImage == null){
                    recycleImage = ResourceLoader.loadImage("/recycle.png");
                    if (removedPairs.size()==0)
                        board.shuffle();
                } else {
                SpriteDrawer.drawRegion(g,recycleImage,0,0,recycleImage.getWidth(),recycleImage.getHeight(),recycleX[recycleTimer%4],128,159,3);
                recycleTimer--;
                }
                    }
            // Hint animation: one frame loads the image, then ten frames step tipIndex from 0 to
            // 10. Once it reaches 10, the release frame adds 4 energy, runs findHint and clears
            // busy.
            if (tipIndex >= 10) {
                if (tipImage!=null) {
                    tipImage = null;
                    addEnergy(4);
                    findHint();
                    busy=false;
                }
            } else {
                if (tipImage == null)
                        tipImage = ResourceLoader.loadImage("/tip.png");
                else {
                    g.drawImage(tipImage,tipPositions[0][tipIndex%5],tipPositions[1][tipIndex%5],3);
                    tipIndex++;
                }
            }
            break;
            case 3:
                paintEnding(g);
                break;
        case 4:
            paintBackground(g);
            g.drawImage(hahaImage, hahaX, hahaY, 0);
            paintScoreBar(g);
            g.drawImage(continueImage, 3, GameHost.host.getScreenHeight() - 2, 36);
            // The image slides left 5 pixels per frame until its centre reaches the screen centre;
            // then the result is shown.
            if (hahaX + hahaImage.getWidth() / 2 > GameHost.host.getScreenWidth() >> 1) {
                hahaX -= 5;
            } else {
                showResult = true;
            }
            if (showResult) {
                g.drawImage(passImage, passX, passY, 0);
                // Phase 0 shows the reward text, leaving out the fertilizer part when scorePercent
                // is 0; phase 1 shows the rank text. The dialog is drawn only while dialogState is
                // negative.
                if(FarmGame2.dialogState<0) game.drawDialog(g, (GameHost.host.getScreenWidth()>>1), GameHost.host.getScreenHeight()-30, 180, GameHost.host.getScreenWidth(),resultPhase == 0?"恭喜您过关！系统奖励您"+(scorePercent==0?"":scorePercent+"份肥料，奖励")+100+(doubleReward?"x2":"")+"积分。":resultText, null, null, -1);
            }
            // blinkFrame runs 0 to 4, so the heart is drawn on values 0 and 4, two of every five
            // frames.
            if (showResult && blinkFrame % 4 == 0) {
                g.setClip(0, 0, GameHost.host.getScreenWidth(), GameHost.host.getScreenHeight());
                g.drawImage(heartImage, passX, passY, 0);
            }
            ++blinkFrame;
            if (blinkFrame == 5) {
                blinkFrame = 0;
            }
            break;
        }

    }

    /**
     * Reads keys for the current state. In play, two keys leave for the menu; the rest move the
     * cursor, pick and match tiles, or use items, and only while no animation or auto-clear is
     * running.
     */
    public final void handleInput()  {
        switch (state) {
            case 2:

                if(GameHost.host.isKeyPressed(262144)) {
                    releaseBoardImages();
                    game.setScreen((byte)0);                        
                    game.menuScreen.handleInput();
                }else if(GameHost.host.isKeyPressed(131072))  {
                    releaseBoardImages();
                    game.setScreen((byte)0);
                }
                // Item animations and the auto-clear both own firstCell and secondCell while they
                // run, so board keys wait for them.
                if (busy || lockTimer > 0) break;
                if (GameHost.host.isKeyPressed(4096)) {
                    // Every cursor move clears any path still shown.
                    secondCell.move(0, -1);
                    secondCell.setSelected(true);
                    matchPath.removeAllElements();
                    linePath.removeAllElements();
                } else if (GameHost.host.isKeyPressed(8192)) {
                    secondCell.move(0, 1);
                    secondCell.setSelected(true);
                    matchPath.removeAllElements();
                    linePath.removeAllElements();
                } else if (GameHost.host.isKeyPressed(16384)) {
                    secondCell.move(-1, 0);
                    secondCell.setSelected(true);
                    matchPath.removeAllElements();
                    linePath.removeAllElements();
                } else if (GameHost.host.isKeyPressed(32768)) {
                    secondCell.move(1, 0);
                    secondCell.setSelected(true);
                    matchPath.removeAllElements();
                    linePath.removeAllElements();
                } else if (GameHost.host.isKeyPressed(65536)) {
                    matchPath.removeAllElements();
                    linePath.removeAllElements();
                    if (firstCell.isSelected()) {

                        // && binds tighter than ||: the press is ignored when both cells are empty
                        // or when the cursor is on the anchor itself.
                        if (board.getCells()[firstCell.getX()][firstCell.getY()] == board.getCells()[secondCell.getX()][secondCell.getY()] && board.getCells()[firstCell.getX()][firstCell.getY()] == 0 || firstCell.getX() == secondCell.getX() && firstCell.getY() == secondCell.getY())
                            break;
                        if (board.getCells()[firstCell.getX()][firstCell.getY()] == board.getCells()[secondCell.getX()][secondCell.getY()]) {
                            if (connectStraightX(firstCell, secondCell, board.getCells()) ||
                                connectStraightY(firstCell, secondCell, board.getCells()) ||
                                connectCornerXY(firstCell, secondCell, board.getCells()) ||
                                connectCornerXY(secondCell, firstCell, board.getCells()) ||
                                connectCornerYX(firstCell, secondCell, board.getCells()) ||
                                connectCornerYX(secondCell, firstCell, board.getCells())) {
                                for (int i = 0; i < matchPath.size(); i++) {
                                    Cell c = (Cell) matchPath.elementAt(i);
                                    linePath.addElement(c);
                                }
                                // The combo is capped at 9, and score gains 2 + combo: the third
                                // match in a row adds 5 score and 5 + 3 / 2 = 6 energy.
                                comboCount++;

                                if (comboCount > 9)
                                    comboCount = 9;

                                comboFlash = comboCount;

                                FarmGame2.score+=(2+comboFlash);
                                comboOffset = comboDuration;
                                comboAlpha = 255;
                                addEnergy(5 + comboCount / 2);
                                // comboTimer keeps the combo alive; update resets comboCount once
                                // it has run out for 30 frames.
                                comboTimer = 30;
                                if (hasSquareMatch() && removedPairs.size() == 0)
                                    board.shuffle();
                                // The pair is queued, not cleared; its cells stay occupied until
                                // update sees an explosion finish.
                                int action[] = {
                                    firstCell.getX(), firstCell.getY(), secondCell.getX(), secondCell.getY()
                                };
                                removedPairs.addElement(action);
                                // Effects are centred 26 pixels right of the cell centre, the same
                                // offset the auto-clear path uses.
                                Effect e = new Effect(this, bombImages, 11 + 26 * firstCell.getX() + 13 + 26, 29 + 26 * firstCell.getY() + 13);
                                Effect.start(e, 1);
                                effects.addElement(e);
                                Effect f = new Effect(this, bombImages, 11 + 26 * secondCell.getX() + 13 + 26, 29 + 26 * secondCell.getY() + 13);
                                Effect.start(f, 1);

                                effects.addElement(f);
                                firstCell.setSelected(false);
                                // break skips the re-anchor below, so the anchor stays cleared and
                                // the cursor stays where it is.
                                break;
                            } else {//无法连通
                                matchPath.removeAllElements();
                                linePath.removeAllElements();
                                firstCell.setSelected(false);
                                // An equal pair that cannot connect drops the anchor without
                                // moving it to the cursor.
                                return;
                            }
                        }
                    } else {
                        matchPath.removeAllElements();
                        linePath.removeAllElements();
                        if (board.getCells()[secondCell.getX()][secondCell.getY()] == 0)
                            break;
                    }
                    // Reached for the first pick, or when the second pick differs in value: the
                    // cursor cell becomes the new anchor.
                    firstCell.setX(secondCell.getX());
                    firstCell.setY(secondCell.getY());
                    firstCell.setSelected(true);
                    secondCell.setSelected(false);
                } else if (GameHost.host.isKeyPressed(2048)) {//逐个消除同类图块
                    bombValue = board.getCells()[secondCell.getX()][secondCell.getY()];
                    bombPending = false;
                    if (bombValue != 0) {
                        search:
                        for (int i = 1; i < 8; i++) {
                            for (int j = 1; j < 9; j++) {
                                if (board.getCells()[i][j] == bombValue) {
                                    bombPending = true;
                                    break search;
                                }
                            }
                        }
                    }
                    // Each item key follows one pattern: with stock and bonusReady, the item is
                    // spent and its animation starts; with stock but not bonusReady, dialog 7
                    // opens; with no stock, selectedPower records the item and dialogState becomes
                    // 4.
                    if (bombPending) {
                        if (FarmGame2.kindFiveCount>0) {
                            if (!FarmGame2.bonusReady) {//可用检测
                                bombPending = false;
                                selectedPower = 4;
                                FarmGame2.openDialog(7, 2-FarmGame2.kindSevenCount);
                                break;
                            }
                            // The count is spent while bombPending stays true, so update starts
                            // removing tiles on the next frame.
                            FarmGame2.kindFiveCount--;
                            break;
                        }
                        bombPending = false;
                        selectedPower = 4;
                        FarmGame2.dialogState = 4;
                    }
                } else if (GameHost.host.isKeyPressed(8)) {//使用重排

                    // Shuffle item: busy holds input until paint finishes the recycle animation.
                    if (FarmGame2.kindTwoCount>0) {
                        if (FarmGame2.bonusReady) {//可用检测
                        busy=true;
                        --FarmGame2.kindTwoCount;
                        recycleTimer = 5;
                        }
                        else{
                            selectedPower = 1;
                            FarmGame2.openDialog(7, 2-FarmGame2.kindSevenCount);
                    }
                    } else {
                        selectedPower = 1;
                        FarmGame2.dialogState = 4;
                    }
                } else if (GameHost.host.isKeyPressed(2)) {

                     // kindOne item: drawFlash runs 16 frames, then sets lockTimer to 3 for the
                     // auto-clear.
                     if (FarmGame2.kindOneCount>0) {
                        if (FarmGame2.bonusReady) {//可用检测
                        busy=true;
                        --FarmGame2.kindOneCount;
                        flashFrame=0;

                    } else {
                        selectedPower = 0;
                        FarmGame2.openDialog(7, 2-FarmGame2.kindSevenCount);
                    }
                    } else {
                        selectedPower = 0;
                        FarmGame2.dialogState = 4;
                    }
                } else if (GameHost.host.isKeyPressed(1024)) {//使用提示
                    
                    if (FarmGame2.kindThreeCount>0){
                        if (FarmGame2.bonusReady) {
                            FarmGame2.kindThreeCount--;
                            busy=true;
                            tipIndex=0;
                        } else {
                        selectedPower = 2;
                        FarmGame2.openDialog(7, 2-FarmGame2.kindSevenCount);
                        }
                    } else {
                        selectedPower = 2;
                        FarmGame2.dialogState = 4;
                    }
                } else if (GameHost.host.isKeyPressed(512)) {//使用手电筒
                    if (!doubleReward||flashlightUsed) return;
                        if (FarmGame2.kindFourCount>0) {
                            if (FarmGame2.bonusReady) {//可用检测
                            FarmGame2.kindFourCount--;
                            flashlightUsed = true;
                            nightOverlay = null;
                            playBgm(bgmTracks[FarmGame2.level%3]);
                            }
                            else {
                                selectedPower = 3;
                                FarmGame2.openDialog(7, 2-FarmGame2.kindSevenCount);
                            }
                        } else {
                            selectedPower = 3;
                            FarmGame2.dialogState = 4;
                        }
                }

                break;
            case 3:
                // Leaving game over resets the score before switching screens.
                if (GameHost.host.isKeyPressed(262144)) {
                    FarmGame2.score = 0;
                    game.setScreen((byte)2);
                }
                break;

            case 4:
                if (GameHost.host.isKeyPressed(65536) || GameHost.host.isKeyPressed(131072) ) {//完成界面确认处理
                    // The first confirm skips the slide-in; the next moves from the reward text to
                    // the rank text; the third pays 200 fertilizer to start the next level through
                    // setState(1), or opens a dialog when less than 200 is held.
                    if (showResult) {

                        if(resultPhase == 1) {
                            scorePercent=0;
                            if (FarmGame2.getFertilizer()<200)                               FarmGame2.openDialog(6, 1);
                            else setState(1);
                        } else
                            resultPhase = 1;
                    } else {
                        // Placing the image exactly centred makes the next paint's slide test
                        // fail, which sets showResult.
                        hahaX = (GameHost.host.getScreenWidth() >> 1) - (hahaImage.getWidth() >> 1);
                    }
                } else if (GameHost.host.isKeyPressed(262144)) {
                    game.setScreen((byte)0);
                    game.menuScreen.handleInput();
                }
                break;
            default://case0启动,case1介绍无处理
                break;
        }

    }

    /**
     * Advances one play frame: level-end check, combo timeout, energy drain and music, finished
     * explosions, combo fade, auto-clear, bomb removal, hint timeout and nightfall. Other states
     * do nothing here.
     */
    public final void update() {

        switch (state) {
            case 2: //游戏
                // tileCount is recounted only when a queued pair is cleared, so the level ends on
                // the update after the last explosion.
                if (tileCount == 0) {
                    setState(4);
                    break;
                }
                if (comboTimer > 0) {
                    comboTimer--;
                } else {
                    comboTimer = 0;
                    comboCount = 0;
                }

                frameCount++;

                // One energy per four frames, so a full 250 lasts 1000 unpaused play frames.
                if (frameCount % 4==0 && !paused)
                    addEnergy(-1);
                // Runs out only below zero: with enough fertilizer for prices[5] a purchase dialog
                // opens, otherwise the game is over.
                if (energy<0)
                    if (FarmGame2.getFertilizer() >= FarmGame2.prices[5])//肥料购时
                            FarmGame2.openDialog(5, 1);
                    else setState(3);
                else if (energy > 0 && energy < maxEnergy/6)//播放低体力bgm
                {
                    playBgm(bgmTracks[bgmTracks.length-1]);
                }

                // 体力不足警告
                boolean nearEnd = energy > 0 && energy < maxEnergy / 6;
                if (nearEnd) {
                    if (!energyWarning) {
                        energyWarning = true;
                    }
                } else {

                    if (energyWarning) {
                        energyWarning = false;
                        warningScroll = 30;
                    }
                }
                // Effects come in pairs, so when they finish in order, only the one that finishes
                // while the count is even clears the oldest queued pair, recounts tiles and
                // collapses the board; its partner then finishes with an odd count and is only
                // dropped.
                for (int i = 0; i < effects.size(); i++) {
                    Effect e = (Effect)effects.elementAt(i);
                    Effect.advance(e);
                    if (Effect.isFinished(e)) {//动画停止
                        if (effects.size() % 2 == 0) {
                            int[] positions = (int[])removedPairs.elementAt(0);
                            board.setCell(positions[0], positions[1], (byte)0);
                            board.setCell(positions[2], positions[3], (byte)0);
                        removedPairs.removeElementAt(0);
                        tileCount=countTiles();
                            board.collapse();
                            board.collapse();
                    }
                        effects.removeElement(e);
                        linePath.removeAllElements();
                }
            }


            // Matches the fade described at comboOffset: 3 pixels up and 10 alpha down per update.
            if (comboOffset > 0) {
                comboOffset = comboOffset - 3;
                comboAlpha = comboAlpha - 10;
            }

            // Auto-clear: while lockTimer is positive and no explosion is running, it clears the
            // first connectable pair found, one pair per pass, so three pairs wait on each other's
            // explosions.
            if (lockTimer > 0 && energy > 0 && effects.size() == 0) {
                //自动消除一对
                      matchPath.removeAllElements();
                    linePath.removeAllElements();
                    int i=0;
                    int j=0;
                search:
                {
                for (int m = 1; m < 8; m++) {
                    for (int n = 1; n < 9; n++) {
                        i = m;
                        j = n;
                        if (board.getCells()[i][j] != 0) {
                            for (int k = 1; k < 8; k++) {
                                for (int l = 8; l > 0; l--) {
                                    // Same scan order as findHint: x 1-7 and y 1-8 for the first
                                    // cell, then x ascending and y descending for the second.
                                    if ((board.getCells()[i][j] == board.getCells()[k][l]) && (i!= k || j != l)) {
                                            firstCell.setX(i);
                                            firstCell.setY(j);
                                            secondCell.setX(k);
                                            secondCell.setY(l);
                                            if (connectStraightX(firstCell, secondCell, board.getCells()) ||
                                                connectStraightY(firstCell, secondCell, board.getCells()) ||
                                                connectCornerXY(firstCell, secondCell, board.getCells()) ||
                                                connectCornerXY(secondCell, firstCell, board.getCells()) ||
                                                connectCornerYX(firstCell, secondCell, board.getCells()) ||
                                                connectCornerYX(secondCell, firstCell, board.getCells())) {
                                                for (int t = 0; t < matchPath.size(); t++) {
                                                    Cell c = (Cell) matchPath.elementAt(t);
                                                    linePath.addElement(c);
                                                }
                                                if (comboCount > 9)
                                                    comboCount = 9;
                                                GameHost.host.showMessage("count_连续消除的层数:"+comboCount);
                                                // Unlike a manual match, score gains only
                                                // comboCount, and comboFlash 0 keeps the combo
                                                // graphic hidden.
                                                comboFlash =0;
                                                FarmGame2.score+=comboCount;// 增加分
                                                comboOffset = comboDuration;
                                                addEnergy(5 + comboCount / 2);
                                                comboTimer = 30;
                                                if (hasSquareMatch() && removedPairs.size() == 0)
                                                    board.shuffle();
                                                Effect e = new Effect(this, bombImages, 11 + 26 * firstCell.getX() + 13 + 26, 29 + 26 * firstCell.getY() + 13);

                                                Effect.start(e, 1);

                                                effects.addElement(e);
                                                Effect f = new Effect(this, bombImages, 11 + 26 * secondCell.getX() + 13 + 26, 29 + 26 * secondCell.getY() + 13);
                                                Effect.start(f, 1);
                                                effects.addElement(f);
                                            int action[] = {firstCell.getX(), firstCell.getY(), secondCell.getX(), secondCell.getY()};
                                            removedPairs.addElement(action);
                                            firstCell.setSelected(false);
                                            // hintTimer 10 keeps the cleared pair's line visible,
                                            // and the labelled break stops the scan so the shuffle
                                            // below is skipped.
                                            lockTimer--;
                                            hintTimer = 10;
                                            break search;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                    // Reached only when no pair connected; the shuffle waits while removals are
                    // pending.
                    if (removedPairs.size() == 0)
                            board.shuffle();
                }
            }
            // Removes one tile per update while energy remains.
            if (bombPending && energy > 0)
                removeTiles(bombValue);
        // linePath and matchPath are cleared every update once hintTimer reaches 0, so a path
        // shows only while the timer runs.
        if (hintTimer <= 0) {
                matchPath.removeAllElements();
            if (linePath.size() > 0)
                linePath.removeAllElements();
                } else hintTimer--;
            // A roundType 2 round turns into night 5 s after roundStartTime, doubling the reward
            // and switching music.
            if (!doubleReward && roundType == 2&& roundStartTime+ 5000L<System.currentTimeMillis()) {
                doubleReward = true;
                playBgm(bgmTracks[bgmTracks.length-2]);
                nightfallTime = System.currentTimeMillis();
                }
            break;
        case 1: default:
            return;
        }

    }

    /**
     * Caps only the top, so energy can go negative, which update uses to detect running out.
     */
    protected final void addEnergy(int delta) {
        energy += delta;
        if (energy > maxEnergy) {
            energy = maxEnergy;
        }
    }

    /**
     * Creates matchPath and loads the images shared by the play and cleared screens, then enters
     * the intro.
     */
    public final void init() { //游戏初始化
        matchPath = new Vector();
        background = ResourceLoader.loadImage("/background.png");
        topDecor = ResourceLoader.loadImage("/shangTeng.png");
        flowerImage = ResourceLoader.loadImage("/flower.png");
        congImage = ResourceLoader.loadImage("/cong.png");
        bottomBar = ResourceLoader.loadImage("/bottombg.png");
        scoreBackground = ResourceLoader.loadImage("/scorebkgrd.png");
        numberImage = ResourceLoader.loadImage("/nums.png");
        setState(1);
    }

    public final void pause() {
    }


    /**
     * Loading-screen demo. Tiles for the current and later stages are drawn; over the frames, one
     * marker shows, then both, then an L-shaped line, and then the explosions play. When an
     * explosion finishes, the next stage's markers and effects are set up; after three stages,
     * loadPhase 1 starts.
     */
    private void paintFlashStage(Graphics g) {
        int i = pathStage;
        for (; i < 3; i++) {
            // Stage i draws tile type i + 1 (source row i * 26), centred at board origin plus the
            // stage offsets; for stage 0 that is (154, 133) and (180, 133).
            SpriteDrawer.drawRegion(g, this.tileImage, 0, i*26, 26, 26, 11+pathPoints[i][0]-13,29+pathPoints[i][1], 3);
            SpriteDrawer.drawRegion(g, this.tileImage, 0, i*26, 26, 26, 11+pathPoints[i][2]-13,29+pathPoints[i][3], 3);
        }
        if (stepCounter < 2)
            pathEnds[0].draw(g, selectImage);
         else if (stepCounter >= 2 && stepCounter < 4) {
            pathEnds[0].draw(g, selectImage);
            pathEnds[1].draw(g, selectImage);
        } else if (stepCounter >= 4 && stepCounter < 6) {
            for (int n = 0; n < 2; n++)
                pathEnds[n].draw(g, selectImage);
            g.setColor(255);
            // The vertical leg runs from the first marker to the second's y, and the horizontal
            // leg joins it to the second marker.
            g.drawLine(pathEnds[0].getX(), pathEnds[0].getY(), pathEnds[0].getX(), pathEnds[1].getY());
            g.drawLine(pathEnds[1].getX(), pathEnds[1].getY(), pathEnds[0].getX(), pathEnds[1].getY());
        } else if (pendingEffects != null) {
            for (int j = 0; j < pendingEffects.size(); j++) {
                Effect e = (Effect)pendingEffects.elementAt(j);
                Effect.draw(e, g);
                Effect.advance(e);
                if (Effect.isFinished(e)) {
                    pathStage++;
                    stepCounter = 0;
                    pendingEffects.removeAllElements();
                    if (pathStage < 3) {
                        // Markers sit 2 pixels left of the tile offset and 28 pixels lower, in the
                        // same pixel space as the lines.
                        pathEnds[0].setX((pathPoints[pathStage][0]-2));
                        pathEnds[0].setY((pathPoints[pathStage][1]+26+2));
                        pathEnds[1].setX((pathPoints[pathStage][2]-2));
                        pathEnds[1].setY((pathPoints[pathStage][3]+26+2));
                        addPathEffect(pathPoints[pathStage][0]+13, pathPoints[pathStage][1]);
                        addPathEffect(pathPoints[pathStage][2]+13, pathPoints[pathStage][3]);
                    } else {
                        loadPhase = 1;
                    }
                }
            }

        }
        stepCounter++;
    }

    /**
     * Loading runs phase 0, then phase 2, then phase 1. Phase 0 adds 3% per update and passes 100
     * after 34 updates. Phase 2 scrolls the level strip 8 pixels per update until paintFlashStage
     * finishes. Phase 1 slides the strips out and then hands over to game.gameScreen.
     */
    public final void updateLoading() {
        switch (loadPhase) {
        case 0:
            loadProgress += 3;
            if (loadProgress > 100) {
                loadProgress = 100;
                loadPhase = 2;
            }
            break;
        case 1:
            loadingOffsets[0] -= 10;
            // Each strip starts sliding only after the one above it has passed -100, which
            // staggers the exit.
            if (loadingOffsets[0] < -100) {
                loadingOffsets[1] -= 10;
                if (loadingOffsets[1] < -100) {
                    loadingOffsets[2] -= 10;
                    if (loadingOffsets[2] <= -GameHost.host.getWidth()) {
                        game.gameScreen.setState((byte)-1);
                    }
                }
            }
            break;
        case 2:
            scrollX -= 8;//自动拉地图
            break;
            
        }
    }

    /**
     * Phase 0 draws a progress bar of 1-pixel bars every 2 pixels (100% spans x 20 to 218), phase
     * 1 draws the sliding strips over the cover, and phase 2 draws eight level badges on the
     * scrolling strip plus the demo.
     */
    public final void paintLoading(Graphics g) {
        switch(loadPhase) {

        case 0:
            g.setColor(0);
            g.fillRect(0, 0, GameHost.host.getWidth(), GameHost.host.getHeight());
                g.setColor(16776960);
                g.drawString("读取中..." + loadProgress + "%",GameHost.host.getWidth() >> 1,250,33);
            g.setColor(45, 198, 255);
            for (int i = 0; i < loadProgress; i++) {
                g.fillRect(20+(i<<1), 255, 1,15);
            }
            break;

        case 1:
            SpriteDrawer.drawRegion(g, loadingImages[10], 0, 0, loadingImages[9].getWidth(), loadingImages[9].getHeight(), 0, 0, 20);
            for (int i = 0; i < 3; i++)
                SpriteDrawer.drawRegion(g, loadingImages[9], loadingRects[i][0], loadingRects[i][1], loadingRects[i][2], loadingRects[i][3], loadingOffsets[i], loadingRects[i][1], 20);
            break;

        case 2:
            SpriteDrawer.drawRegion(g, loadingImages[9], 0, 0, loadingImages[9].getWidth(), loadingImages[9].getHeight(), 0, 0, 20);
            for (int n = 0; n < 8; n++) {
                SpriteDrawer.drawRegion(g, loadingImages[8], 0, 0, loadingImages[8].getWidth(), loadingImages[8].getHeight(), scrollX+n*(loadingImages[8].getWidth()+3), scrollY, 3);
                SpriteDrawer.drawRegion(g, loadingImages[n], 0, 0, loadingImages[n].getWidth(), loadingImages[n].getHeight(), scrollX+n*(loadingImages[8].getWidth()+3), scrollY, 3);
            }
            paintFlashStage(g);
            
            break;


        }
    }

    /**
     * Loads the level icons into indices 0-7 and the badge, picture, cover and tile into 8-11,
     * then resets the demo to stage 0. It must run before paintLoading reaches phase 2, which
     * needs pathEnds and the queued effects.
     */
    public final void initStageImages() {
        loadingImages = new Image[12];
        int n;
        for (n = 0; n < 8; n++)
            loadingImages[n] = ResourceLoader.loadImage("/level_" + n + ".png");
        loadingImages[8] = ResourceLoader.loadImage("/c.png");
            loadingImages[9] = ResourceLoader.loadImage("/peo_0.png");
                loadingImages[10] = ResourceLoader.loadImage("/cover.png");//背景
                    loadingImages[11] = ResourceLoader.loadImage("/tile.png");
        stepCounter = 0;
        pathStage = 0;
        scrollX = 210;
        scrollY = 50;
        addPathEffect(pathPoints[0][0]+13,pathPoints[0][1]);
        addPathEffect(pathPoints[0][2]+13,pathPoints[0][3]);
        pathEnds[0]=new Cell(pathPoints[0][0]-2, pathPoints[0][1]+26+2);
        pathEnds[1]=new Cell(pathPoints[0][2]-2, pathPoints[0][3]+26+2);

    }

    /**
     * n and n2 are board-relative pixels; adding 11 and 29 applies the same board origin that
     * paint uses for grid cells.
     */
    private void addPathEffect(int n, int n2) {
        Effect e = new Effect(this, this.bombImages, n+11, n2+29);
        Effect.start(e, 1);
        pendingEffects.addElement(e);
    }

    /**
     * Drops the bomb, combo and flash images and checks each for null, so it is safe to call
     * whether or not a round has loaded them.
     */
    final void releaseLevelImages() {
        for (int n =0;bombImages!=null&&n<bombImages.length; n++) {
            bombImages[n]=null;

        }
        bombImages=null;
        comboImage=null;
        comboNumbers=null;
         if (flashImages != null) {
        for (int n = 0; n < flashImages.length; n++){
            flashImages[n]=null;
        }
        flashImages=null; }
    }

    /**
     * Dereferences bombImages without a check, so initGame or loadBoardImages must have run first.
     */
    protected final void releaseBoardImages() {
        for (int n = 0; n < bombImages.length; n++)
            bombImages[n] = null;

    bombImages = null;
    comboNumbers = null;
    }

    /**
     * Reloads the two image sets that releaseBoardImages drops.
     */
    protected final void loadBoardImages() {
        bombImages = new Image[5];
        for (int n = 0; n < bombImages.length; n++)
            bombImages[n] = ResourceLoader.loadImage("/bom_" + n + ".png");

        comboNumbers = ResourceLoader.loadImage("/comNum.png");
    }

    /**
     * OK stores the entered name (a fixed default when empty) and inserts the result into the
     * three-entry table by rounds. For example, level 7 against rounds {9, 5, 3} takes second
     * place and moves the old second entry to third. Level is then reset and the game display
     * restored. The other command deletes the last character.
     */
    public final void commandAction(Command c, Displayable d) {
        String label=c.getLabel();
        if(label.equals("确定")) {//按确定
            if (nameField.getString() != null && !nameField.getString().equals(""))
                FarmGame2.playerName = nameField.getString();
            else
                FarmGame2.playerName = "仟指";
            nameField = null;
            nameForm = null;
                if (FarmGame2.level>FarmGame2.playerRounds[1]) {
                if (FarmGame2.level>FarmGame2.playerRounds[0]) {
                    FarmGame2.playerScores[2] = FarmGame2.playerScores[1];
                    FarmGame2.playerScores[1] = FarmGame2.playerScores[0];
                    FarmGame2.playerScores[0] = FarmGame2.score;
                    FarmGame2.playerNames[2] = FarmGame2.playerNames[1];
                    FarmGame2.playerNames[1] = FarmGame2.playerNames[0];
                    FarmGame2.playerNames[0] = FarmGame2.playerName;
                    FarmGame2.playerRounds[2] = FarmGame2.playerRounds[1];
                    FarmGame2.playerRounds[1] = FarmGame2.playerRounds[0];
                    FarmGame2.playerRounds[0] = FarmGame2.level;
                    } else {
                    FarmGame2.playerScores[2] = FarmGame2.playerScores[1];
                    FarmGame2.playerScores[1] = FarmGame2.score;
                    FarmGame2.playerNames[2] = FarmGame2.playerNames[1];
                    FarmGame2.playerNames[1] = FarmGame2.playerName;
                    FarmGame2.playerRounds[2] = FarmGame2.playerRounds[1];
                    FarmGame2.playerRounds[1] = FarmGame2.level;
                }
                }
                else if(FarmGame2.level>FarmGame2.playerRounds[2]){

                    FarmGame2.playerScores[2] = FarmGame2.score;
                    FarmGame2.playerNames[2] = FarmGame2.playerName;
                    FarmGame2.playerRounds[2] = FarmGame2.level;
                }
                FarmGame2.saveRanking(0);
                FarmGame2.level = 0;
            Display.getDisplay(GameHost.host.getMidlet()).setCurrent(GameHost.host);

        }else {
            if (nameField.getString().length()>0) {
            nameField.delete(nameField.getString().length() -1, 1);
            }
        }
    }

    /**
     * nameForm is cleared only by the OK command, so this stays true while the name prompt is up.
     */
    public static boolean isNameFormShown() {
        if (nameForm!=null)
            return true;
        else
        return false;
    }

    public static Form getNameForm() {
        return nameForm;
    }

    /**
     * Drops the intro screen's images and item counts; setState calls it when leaving state 1.
     */
    private void releaseDecoImages() {
        decoImage1 =null;
        decoImage2 =null;
        decoImage3 =null;
        frameImage=null;
        levelBackground =null;
        levelImage=null;
        itemCounts=null;

    }

    /**
     * Zeroes the first tile of the given value in the interior scan and returns; the call that
     * finds none clears bombPending. Four such tiles therefore take four updates plus one. No
     * collapse follows.
     */
    private void removeTiles(int bombValue) {
        for (int i = 1; i < 8; i++) {
            for (int j = 1; j < 9; j++) {
                if (board.getCells()[i][j] != bombValue)
                    continue;
                board.setCell(i, j, (byte)0);
                tileCount = countTiles();
                return;
            }
        }

        bombPending = false;
    }

    /**
     * Flash animation over flashFrame 0-15. The first active frame only loads the four images and
     * returns. After that, index (flashFrame % 8) >> 1 shows images 1-3 over image 0 in two-frame
     * steps, twice. Once the frames are done, images are released, lockTimer becomes 3, frameCount
     * resets and busy clears.
     */
    private void drawFlash(Graphics g) {
        if (flashFrame < 16 && flashFrame >= 0) {
            if (flashImages == null) {
            flashImages = new Image[4];
            for (int n2 = 0; n2 < flashImages.length; n2++)
                flashImages[n2] = ResourceLoader.loadImage("/k"+n2+".png");
                return;
                }
            int index = flashFrame % (flashImages.length<<1)>>1;
            g.drawImage(flashImages[0],GameHost.host.getScreenWidth(),40,24);
            switch (index) {
                case 1: g.drawImage(flashImages[index], GameHost.host.getScreenWidth(), 40, 24);
                break;
                case 2: g.drawImage(flashImages[index], (GameHost.host.getScreenWidth()>>1)+40, (GameHost.host.getScreenHeight()>>1)-40, 3);
                break;
                case 3: g.drawImage(flashImages[index], GameHost.host.getScreenWidth()>>1, (GameHost.host.getScreenHeight()>>1), 3);
                break;
                default:
                break;
            }
            flashFrame++;
        } else {
            if (flashImages != null) {
            for (int n = 0; n < flashImages.length; n++){
                    flashImages[n]=null;
            } flashImages=null;
            lockTimer=3;
            frameCount=0;
            busy=false;
            }
        }
    }

    /**
     * currentBgm is updated even when sound is muted, so a later request for the same track does
     * nothing.
     */
    protected static void playBgm(String music) {
        if (music.equals(currentBgm)) return;
        currentBgm = music;
        if (!GameHost.host.isMuted())
              GameHost.host.playSound(music, true);
    }

    /**
     * Draws four red copies offset diagonally by one pixel, then the white text on top, to give an
     * outline.
     */
    private static void drawOutlinedText(Graphics g, String text, int x, int y, int anchor) {
        g.setColor(16711680);
        g.drawString(text, x - 1, y - 1, 20);
        g.drawString(text, x - 1, y + 1, 20);
        g.drawString(text, x + 1, y - 1, 20);
        g.drawString(text, x + 1, y + 1, 20);
        g.setColor(16777215);
        g.drawString(text, x, y, 20);
    }

    /**
     * Prepares a round. It loads the play images, builds the Board for the current level with a
     * random direction, counts tiles, resets the combo, item-animation and cursor state, rolls
     * roundType, and refills energy. topBar and bottomBar must already be loaded, since the night
     * overlay is sized from them.
     */
    static void initGame(FarmGame farmGame) {
        System.gc();
        farmGame.stateTimer = 0;
        farmGame.comboTimer = 0;
        
        farmGame.tileImage = ResourceLoader.loadImage("/tile.png");
        farmGame.selectImage = ResourceLoader.loadImage("/select.png");
        farmGame.timeBar = ResourceLoader.loadImage("/time.png");
        farmGame.timeIcon = ResourceLoader.loadImage("/timeicon.png");
        
        farmGame.bombImages = new Image[5];
        for (int i = 0; i < farmGame.bombImages.length; i++) {
            farmGame.bombImages[i] = ResourceLoader.loadImage("/bom_" + i + ".png");
        }
        
        farmGame.stateTimer = 30;
        farmGame.comboImage = ResourceLoader.loadImage("/combo.png");
        farmGame.comboNumbers = ResourceLoader.loadImage("/comNum.png");
        farmGame.board = new Board(FarmGame2.level);
        // ResourceLoader.nextInt(5) is passed to Board.setDirection as a single byte argument.
        farmGame.board.setDirection((byte)ResourceLoader.nextInt(5));
        farmGame.tileCount = farmGame.countTiles();
        farmGame.effects.removeAllElements();
        farmGame.lockTimer = 0;
        farmGame.comboFlash = 0;
        if (farmGame.flashImages != null) {
            for (int i = 0; i < farmGame.flashImages.length; i++) {
                farmGame.flashImages[i] = null;
            }
            farmGame.flashImages = null;
        }
        farmGame.busy = false;
        farmGame.stateTimer = 60;
        farmGame.bombPending = false;
        farmGame.bombValue = 0;
        farmGame.flashFrame = -1;
        // Both cells start at (1, 1); only secondCell is selected, so the cursor shows and no
        // anchor is active.
        farmGame.firstCell = new Cell(1, 1);
        farmGame.secondCell = new Cell(1, 1);
        farmGame.secondCell.setSelected(true);
        playBgm(bgmTracks[FarmGame2.level%3]);
        
        farmGame.stateTimer = 80;
        farmGame.doubleReward = false;
        farmGame.flashlightUsed = false;
        // Only roundType 2 gets special handling here: a night overlay and, later, nightfall.
        farmGame.roundType = ResourceLoader.nextInt(0, 3);
        System.out.println("roundType="+farmGame.roundType);
        if (farmGame.roundType == 2) {
            // The array holds one int per pixel: screen width times the play-area height that
            // paint passes to drawRGB.
            farmGame.nightOverlay = new int[GameHost.host.getScreenWidth() * (GameHost.host.getScreenHeight() - farmGame.bottomBar.getHeight() - farmGame.topBar.getHeight() + 23)];
            for (int i = 0; i < farmGame.nightOverlay.length; i++) {
                farmGame.nightOverlay[i] = -268434425;
            }
        }
        
        FarmGame2.saveRanking(1);
        maxEnergy = 250;
        farmGame.energy = maxEnergy;
        farmGame.energyEnded = false;
        farmGame.stateTimer = 100;
    }

static void setReady(FarmGame farmGame, boolean ready) {
    farmGame.ready = true;
}

static Image getLevelImage(FarmGame farmGame) {
    return farmGame.levelImage;
}

static Image getLevelBackground(FarmGame farmGame) {
    return farmGame.levelBackground;
}

/**
 * Draws glyph index from a ten-glyph strip img with its left edge at x = val and its top at 146.
 */
static void drawDigit(FarmGame farmGame, Graphics g, int index, Image img, int val, int y) {
    SpriteDrawer.drawRegion(g, img, (img.getWidth() / 10) * index, 0, img.getWidth() / 10, img.getHeight(), val, 146, 20);
}

static Image getTopBar(FarmGame farmGame) {
    return farmGame.topBar;
}

static int[] getSlotX(FarmGame farmGame) {
    return farmGame.slotX;
}

static int[] getItemCounts(FarmGame farmGame) {
    return farmGame.itemCounts;
}

static Image getFrameImage(FarmGame farmGame) {
    return farmGame.frameImage;
}

static Image getStepImage1(FarmGame farmGame) {
    return farmGame.decoImage1;
}

static Image getStepImage2(FarmGame farmGame) {
    return farmGame.decoImage2;
}

static byte getPendingAction(FarmGame farmGame) {
    return farmGame.pendingAction;
}

static Image getStepImage3(FarmGame farmGame) {
    return farmGame.decoImage3;
}

static byte getStateTimer(FarmGame farmGame) {
    return farmGame.stateTimer;
}

static void setPendingAction(FarmGame farmGame, byte action) {
    farmGame.pendingAction = action;
}

static boolean isReady(FarmGame farmGame) {
    return farmGame.ready;
}

/**
 * Always sets the timer to 0.
 */
static void resetStateTimer(FarmGame farmGame, byte zero) {
    farmGame.stateTimer = 0;
}

static void resetDecoImages(FarmGame farmGame) {
    farmGame.releaseDecoImages();
}

static void clearIntro(FarmGame farmGame, IntroScreen intro) {
    farmGame.intro = null;
}

static int getRoundType(FarmGame farmGame) {
    return farmGame.roundType;
}

/**
 * update measures the 5-second nightfall delay from this value; if it stays 0, the first roundType
 * 2 update already sees the delay as passed.
 */
static void setRoundStartTime(FarmGame farmGame, long roundStartTime) {
    farmGame.roundStartTime = roundStartTime;
}

static int getBlinkIndex(FarmGame farmGame) {
    return farmGame.blinkIndex;
}

/**
 * paint advances blinkIndex in night rounds, so a value set here is overwritten on the next
 * blinking frame.
 */
static void setBlinkIndex(FarmGame farmGame, int index) {
    farmGame.blinkIndex = index;
}

}
