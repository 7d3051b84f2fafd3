/*
 * Runs the game's front-end screens as one state machine keyed by the byte field state: intro
 * animation, main menu, help, music settings, a tip with a growing bar, a tutorial prompt,
 * ranking, exit, site-link prompt and about page. setState switches state, drops the previous
 * screen's images, loads the ones the new state draws and resets its animation fields. update
 * reads keys and the pointer once per frame and moves between states, while render draws the
 * current state and also advances its slides and bounces, so motion only happens as frames are
 * painted. State -2 hands both input and drawing to game.playScreen. The music toggle's touch
 * rectangle exists only after render has drawn state 3 once, and states 7 and 8 reuse it for their
 * touch tests.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance serves every state, so fields such as barY, contentVisible and images carry their
 * values from one state into the next unless that state's setState branch resets them.
 */
public final class GameScreen implements GameHost {
    //为false时主菜单跳过第3项
    private boolean menuEnabled = true;
    //网页链接
    private String[] siteUrls = new String[]{"http://portal.example/", "http://portal.example/"};
    //当前画面状态
    private byte state = 0;
    //主菜单当前选择
    private byte selectedItem = 0;
    //主菜单上显示的选项
    private byte shownItem = 0;
    //绘图图片内容
    private Image[] images;
    /**
     * Held outside images, so the clearing in setState leaves them loaded; state 7 reloads both on
     * each entry.
     */
    private Image exitImage;
    private Image moreImage;
    /**
     * Loaded on entering state 8 and drawn with its centre at half its own size, which puts its
     * top-left at the origin.
     */
    static Image channelImage;
    /**
     * Width in pixels of the state 4 bar; update adds scrollStep to it each frame and setState(4)
     * zeroes it.
     */
    private int loadProgress;
    private String hintText;
    /**
     * Left edge of the state 4 bar, so the bar is drawn from x 30 to 30 + loadProgress.
     */
    private int barX = 30;
    private int scrollStep = 5;
    private FarmGame2 game;
    //退出画面中是否已显示更多页面
    private boolean moreOpened = false;
    /**
     * Touch rectangles as {x, y, width, height}, assigned in setState(0) and read only by the main
     * menu branch of update.
     */
    private int[] leftArrowRect;
    private int[] rightArrowRect;
    private int[] okButtonRect;
    private boolean aboutShown;
    //返回按钮和文字是否显示
    private boolean contentVisible;
    /**
     * The bar slides toward this value. update sets it to 247 on each menu move, and render resets
     * it to 274 on arrival, so the bar rises and then drops back. For example, from 274 the bar
     * goes 269, 264, 259, 254, 249 and snaps to 247, then moves 257, 267 and snaps to 274.
     */
    private int barTargetY;
    /**
     * The board uses the same bounce in reverse. With the board resting at 207, a menu move sets
     * the target to 247, the board drops 217, 227, 237 and snaps to 247, then the target becomes
     * 207 and the board climbs back by 5 per frame.
     */
    private int boardTargetY;
    /**
     * Starts at the screen height, so the bar first appears from below the bottom edge.
     */
    private int barY = screen.getScreenHeight();
    private int boardY;
    private int titleY;
    private boolean titleVisible;
    private boolean boardVisible;
    private boolean labelVisible;
    private String musicLabel = "[音乐设置]";
    //音乐开关的点击区域
    private int[] soundToggleRect;
    //标题上下跳动的轨迹
    private byte[] titleBounce = new byte[]{0, 5, 10, 15, 20, 25, 20, 15, 10, 15};
    private int bounceIndex;
    private boolean personVisible;
    private boolean chickenVisible;
    private boolean anyKeyVisible;
    //人物和小鸡出场的坐标
    private int personX;
    /**
     * Intro stop positions. The person starts at the right edge and slides left 5 pixels per frame
     * until personX reaches personTargetX, and update checks that arrival to decide whether a key
     * ends the intro or only skips the animation.
     */
    private int personTargetX;
    private int personY;
    private int chickenX;
    private int chickenTargetX;
    private int chickenY;
    /**
     * Counts intro frames once anyKeyVisible is set, and the prompt is drawn only when the count
     * is a multiple of 3. Being a byte, it wraps from 127 to -128, and Java's % still yields 0 for
     * negative multiples of 3, so the blinking continues.
     */
    private byte blinkCounter;

    private String rulesHeading = "游戏规则";
    private String controlsHeading = "操作说明";

    //2为选择页,0为游戏规则,1为操作说明
    private byte panelMode;

    /**
     * Help choice cursor. update keeps it at 0 (rules) or 1 (controls) and wraps between them.
     */
    private int menuCursor;

    /**
     * Static, and shown by the help panel when menuCursor is 1 and the confirm key is pressed.
     */
    static String controlsText = "上下左右或数字2、4、6、8键控制光标,选择右软键返回,选择左软键、确定键、数字5键确定。\n" + "按下数字1使用杀虫剂可连续杀灭三块地区的害虫;按下数字3使用晕虫剂可捣乱所有害虫的位置;按下*键使用放大镜可找出隐匿的害虫;按下#键使用连环杀可完全消灭一种害虫;黑夜模式时按下数字9键使用手电筒可消除黑暗的笼罩。";

    private String rulesText = "游戏规则:将游戏画面中的2个相同图案连接起来,连接线不多于3条直线,即可将对子成功消除.\n" + "胜利条件:将棋盘上的对子全部消除掉,判定为当前关胜利.";
    private String aboutText = "游戏名称:开心田园对对碰\n" + "发行商:示例发行\n" + "提供商:示例科技\n" + "客服电话:000 - 00000000\n" + "客服信箱:service@support.example\n" + "公司网站:www.support.example";

    private int[] headingBox;

    private int[] subBox;

    /**
     * The bar stops at this y in help, music and about. The text and options start 20 pixels below
     * it, and the constructor derives the scroll panel's top from the same value.
     */
    private int topYValue = 163;

    /**
     * One panel shared by help and about; setText swaps its content whenever one of those pages is
     * opened.
     */
    private ScrollPanel scrollPanel;

    /**
     * Height drawn from each 10-pixel strip of ad.png in the ranking screen. It grows by 2 per
     * frame to a cap of 10, so the image opens like blinds over five frames, and the names and
     * rounds appear only when it equals 10.
     */
    private int revealHeight;

    /**
     * The panel spans from x 5 to 5 pixels short of the right edge and from y 183 down to 30
     * pixels above the bottom; on a 240x320 screen that is 230 by 107 (320 - 183 - 30). No images
     * are loaded here; setState loads them.
     */
    public GameScreen(FarmGame2 game) {
        scrollPanel = new ScrollPanel(5, topYValue + 20, screen.getScreenWidth() - 10, screen.getScreenHeight() - (topYValue + 20) - 30);
        revealHeight = 0;

        try {
            shownItem = 0;
        } catch (Exception ex) {
            ErrorLog.log(ex);
        }

        this.game = game;
    }

    /**
     * The intro plays once: clearing showIntro means later resumes go straight to the main menu,
     * and setState reloads the images the chosen state needs.
     */
    public final void resumeFromPause() {
        if (game.showIntro) {
            setState((byte) -1);

            game.showIntro = false;
        } else {
            setState((byte) 0);
        }
    }

    /**
     * Called once per frame before render; touch branches treat pointer[0] == -1 as "no touch this
     * frame".
     */
    public final void update() {
        final int[] pointer = screen.getPointer();
        switch (state) {
            case -2: {
                // Stage loading is handled entirely by playScreen, which also draws this state in
                // render.
                game.playScreen.updateLoading();

                return;
            }
            //片头动画
            case -1: {
                // Once the person stands at or left of its stop point the intro is finished, and a
                // key or touch either opens dialog 8 (with 2 - kindEightCount) or, when
                // needsRefresh is set, goes straight to the main menu.
                if (personX <= personTargetX) {
                    if (screen.anyKeyPressed()) {
                        titleVisible = true;

                        if (!FarmGame2.needsRefresh) {
                            FarmGame2.openDialog(8, 2 - FarmGame2.kindEightCount);
                        } else {
                            setState((byte) 0);
                        }
                    }

                    if (screen.getPointer()[0] != -1) {
                        titleVisible = true;

                        if (!FarmGame2.needsRefresh) {
                            FarmGame2.openDialog(8, 2 - FarmGame2.kindEightCount);
                        } else {
                            setState((byte) 0);
                        }
                    }

                    break;
                }

                //按键时跳过出场动画
                if (screen.anyKeyPressed() || pointer[0] != -1) {
                    // Snapping both to their stop points means the next key or touch falls into
                    // the branch above and leaves the intro.
                    personX = personTargetX;
                    chickenX = chickenTargetX;
                    titleVisible = true;
                }

                break;
            }
            //主菜单
            case 0: {
                // Input is acted on only when both the board and the label are showing, or when
                // there is no input at all. A key or touch during the slide-in skips this block
                // and reaches the code below, which jumps the menu to its final layout.
                if (boardVisible && labelVisible || (pointer[0] == -1 && !screen.anyKeyPressed())) {
                    if (pointer[0] != -1) {
                        // Touch and key paths share the same wrap. Going back from 0 gives 6, and
                        // with menuEnabled false item 3 becomes 2 going back or 4 going forward.
                        // Setting both targets to 247 starts the bounce that render uses to change
                        // the label.
                        if (screen.pointInRect(pointer[0], pointer[1], leftArrowRect[0], leftArrowRect[1], leftArrowRect[2], leftArrowRect[3])) {
                            selectedItem--;
                            if (selectedItem < 0) selectedItem = 6;
                            if (selectedItem == 3 && !menuEnabled) selectedItem = 2;
                            barTargetY = 247;
                            boardTargetY = 247;
                        }
                        if (screen.pointInRect(pointer[0], pointer[1], rightArrowRect[0], rightArrowRect[1], rightArrowRect[2], rightArrowRect[3])) {
                            selectedItem++;
                            if (selectedItem > 6) selectedItem = 0;
                            if (selectedItem == 3 && !menuEnabled) selectedItem = 4;
                            barTargetY = 247;
                            boardTargetY = 247;
                        }
                        if (screen.pointInRect(pointer[0], pointer[1], okButtonRect[0], okButtonRect[1], okButtonRect[2], okButtonRect[3])) {
                            if (selectedItem == 0) {
                                // New game: the fertilizer total is moved by the gap between its
                                // current value and 1000. The five item counts and the rank are
                                // set before the tutorial prompt (state 5) is shown.
                                FarmGame2.addFertilizer(-FarmGame2.getFertilizer() + 1000);
                                FarmGame2.kindOneCount = 5;
                                FarmGame2.kindTwoCount = 5;
                                FarmGame2.kindThreeCount = 5;
                                FarmGame2.kindFourCount = 2;
                                FarmGame2.kindFiveCount = 5;

                                FarmGame2.rank = 0;

                                setState((byte) 5);
                            } else if (selectedItem == 1) {
                                setState((byte) 6);
                            } else if (selectedItem == 2) {
                                setState((byte) 2);
                            } else if (selectedItem == 3) {
                                setState((byte) 8);
                            } else if (selectedItem == 4) {
                                setState((byte) 3);
                            } else if (selectedItem == 5) {
                                setState((byte) 9);
                                scrollPanel.setText(aboutText);
                            } else if (selectedItem == 6) {
                                setState((byte) 7);
                            }
                        }
                    }

                    // Keys are checked after touches in the same frame. A move returns at once, so
                    // the confirm keys are not examined on a frame where the cursor moved by key.
                    if (screen.isKeyPressed(16384) || screen.isKeyPressed(4096)) {
                        selectedItem--;
                        if (selectedItem < 0) selectedItem = 6;
                        if (selectedItem == 3 && !menuEnabled) selectedItem = 2;
                        barTargetY = 247;
                        boardTargetY = 247;

                        return;
                    } else if (screen.isKeyPressed(32768) || screen.isKeyPressed(8192)) {
                        selectedItem++;
                        if (selectedItem > 6) selectedItem = 0;
                        if (selectedItem == 3 && !menuEnabled) selectedItem = 4;
                        barTargetY = 247;
                        boardTargetY = 247;

                        return;
                    } else if (screen.isKeyPressed(65536) || screen.isKeyPressed(131072)) {
                        // Confirm keys use the same item-to-state table as the touch path; item 5
                        // also loads aboutText into the shared scroll panel before the about page
                        // draws it.
                        if (selectedItem == 0) {
                            FarmGame2.addFertilizer(-FarmGame2.getFertilizer() + 1000);
                            FarmGame2.kindOneCount = 5;
                            FarmGame2.kindTwoCount = 5;
                            FarmGame2.kindThreeCount = 5;
                            FarmGame2.kindFourCount = 2;
                            FarmGame2.kindFiveCount = 5;

                            FarmGame2.rank = 0;

                            setState((byte) 5);
                        } else if (selectedItem == 1) {
                            setState((byte) 6);
                        } else if (selectedItem == 2) {
                            setState((byte) 2);
                        } else if (selectedItem == 3) {
                            setState((byte) 8);
                        } else if (selectedItem == 4) {
                            setState((byte) 3);
                        } else if (selectedItem == 5) {
                            setState((byte) 9);

                            aboutShown = true;
                            if (aboutShown) {
                                scrollPanel.setText(aboutText);
                            }
                        } else if (selectedItem == 6) {
                            setState((byte) 7);
                        }
                    }

                    break;
                }

                //动画未完成时按键，直接显示菜单
                barY = barTargetY;
                boardY = boardTargetY;
                // Hiding the person and chicken lets render's bar logic run, and showing the board
                // and label lets the next input pass the check at the top of this case.
                personVisible = false;
                chickenVisible = false;
                boardVisible = true;
                labelVisible = true;
                titleVisible = false;
                return;
            }
            //帮助
            case 2: {
                // Key 262144 backs out one level: from a text page to the choice page, and from
                // the choice page to the main menu.
                if (screen.isKeyPressed(262144)) {
                    if (panelMode == 2) {
                        setState((byte) 0);
                        return;
                    }

                    panelMode = 2;
                } else if (screen.isKeyPressed(4096)) {
                    if (panelMode == 2) {
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = 1;
                        }
                    } else scrollPanel.scroll(4096);
                } else if (screen.isKeyPressed(8192)) {
                    if (panelMode == 2) {
                        menuCursor++;
                        if (menuCursor > 1) {
                            menuCursor = 0;
                        }
                    } else scrollPanel.scroll(8192);
                } else if (screen.isKeyPressed(65536)) {
                    // Key 65536 opens the page under the cursor. Pressing it again on an open page
                    // reloads the same text, because menuCursor is left unchanged while reading.
                    if (menuCursor == 0) {
                        panelMode = 0;

                        scrollPanel.setText(rulesText);
                    } else if (menuCursor == 1) {
                        panelMode = 1;

                        scrollPanel.setText(controlsText);
                    }
                }

                break;
            }
            //音乐设置
            case 3: {
                // Confirm keys or a touch in the toggle flip the mute flag; muting stops sound and
                // unmuting restarts FarmGame.currentBgm.
                if (screen.isKeyPressed(65536) || screen.isKeyPressed(131072) || (pointer[0] != -1 && screen.pointInRect(pointer[0], pointer[1], soundToggleRect[0], soundToggleRect[1], soundToggleRect[2], soundToggleRect[3]))) {
                    screen.setMuted(!screen.isMuted());
                    if (screen.isMuted()) {
                        screen.stopSound();
                    } else {
                        screen.playSound(FarmGame.currentBgm, true);
                    }
                } else if (screen.isKeyPressed(262144)) {
                    setState((byte) 0);
                }

                break;
            }
            case 4: {
                // The bar grows 5 pixels per frame with no upper bound here. For example, after 36
                // frames it is 180 pixels wide and ends at x 210.
                loadProgress += scrollStep;

                return;
            }
            //是否进入新手学堂
            case 5: {
                // The tutorial answer is read from the 40x25 areas in the bottom-left and
                // bottom-right corners or from keys; the pointer is hit-tested without a -1 check.
                if (screen.isKeyPressed(65536) || screen.isKeyPressed(131072) ||
                        screen.pointInRect(screen.getPointer()[0], screen.getPointer()[1], 0, screen.getScreenHeight() - 25, 40, 25)) {
                    game.setScreen((byte) 4);
                } else if (screen.isKeyPressed(262144) || screen.pointInRect(screen.getPointer()[0], screen.getPointer()[1], screen.getScreenWidth() - 40, screen.getScreenHeight() - 25, 40, 25)) {
                    // The right-hand answer requires at least 200 fertilizer; with less, dialog 6
                    // opens and the screen stays put.
                    if (FarmGame2.getFertilizer() < 200) {
                        FarmGame2.openDialog(6, 1);

                        return;
                    }
                    game.setScreen((byte) 1);
                }

                break;
            }
            case 6: {
                if (screen.isKeyPressed(262144) || screen.pointInRect(screen.getPointer()[0], screen.getPointer()[1], screen.getScreenWidth() - 40, screen.getScreenHeight() - 25, 40, 25)) {
                    setState((byte) 0);
                }

                break;
            }
            //退出画面
            case 7: {
                // Key 262144 first shows the extra page by re-entering state 7, which reloads both
                // images, and quits on the next press.
                if (screen.isKeyPressed(262144)) {
                    if (!moreOpened) {
                        moreOpened = true;
                        setState((byte) 7);
                    } else {
                        screen.quit();
                    }
                } else if (screen.isKeyPressed(65536) || screen.isKeyPressed(131072) || (pointer[0] != -1 && soundToggleRect != null && screen.pointInRect(pointer[0], pointer[1], soundToggleRect[0], soundToggleRect[1], soundToggleRect[2], soundToggleRect[3]))) {
                    if (moreOpened) {
                        // One of the two links is chosen at random. Sound is muted before
                        // platformRequest, and quit runs in finally, so the application
                        // closes whether or not the request fails.
                        final String url = siteUrls[ResourceLoader.nextInt(0, 2)];
                        try {
                            screen.setMuted(true);
                            screen.getMidlet().platformRequest(url);
                        } catch (Exception e) {
                        } finally {
                            screen.quit();
                        }
                    } else {
                        setState((byte) 0);
                        // Cleared so the exit screen starts on its first page the next time it is
                        // opened.
                        moreOpened = false;
                    }
                }

                break;
            }
            //网站链接
            case 8: {
                // Back returns to the menu. Confirm or a touch in the music toggle's rectangle
                // opens one of the two links, then the finally block quits whether or not the
                // request threw.
                if (screen.isKeyPressed(262144)) {
                    setState((byte) 0);
                    return;
                } else if (screen.isKeyPressed(65536) || screen.isKeyPressed(131072) || (pointer[0] != -1 && soundToggleRect != null && screen.pointInRect(pointer[0], pointer[1], soundToggleRect[0], soundToggleRect[1], soundToggleRect[2], soundToggleRect[3]))) {
                    final String url = siteUrls[ResourceLoader.nextInt(0, 2)];
                    try {
                        screen.setMuted(true);
                        screen.getMidlet().platformRequest(url);
                    } catch (Exception e) {
                    } finally {
                        screen.quit();
                    }
                }

                break;
            }
            //关于
            case 9: {
                // About page: key 262144 returns to the menu, and keys 8192 and 4096 scroll the
                // panel.
                if (screen.isKeyPressed(262144)) {
                    setState((byte) 0);
                } else if (screen.isKeyPressed(8192)) {
                    scrollPanel.scroll(8192);
                } else if (screen.isKeyPressed(4096)) {
                    scrollPanel.scroll(4096);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Drawing also advances every animation, so animation speed follows the paint rate. Only
     * states 7 and 8 break out of the switch to call screen.repaint(); every other case returns.
     */
    public final void render(Graphics g) {
        switch (state) {
            case -2: {
                game.playScreen.paint(g);

                return;
            }
            case -1: {
                g.drawImage(images[0], 0, 0, 0);

                // Anchor 17 is HCENTER|TOP, so the title is centred horizontally with its top at
                // the current bounce height.
                g.drawImage(images[1], screen.getScreenWidth() >> 1, titleBounce[bounceIndex], 17);

                if (personVisible) {
                    g.drawImage(images[2], personX, personY, 0);
                }

                if (chickenVisible) {
                    g.drawImage(images[3], chickenX, chickenY, 0);
                }

                if (anyKeyVisible && ++blinkCounter % 3 == 0) {
                    g.drawImage(images[4], screen.getScreenWidth() >> 1, screen.getScreenHeight() - 4, 33);
                }

                // bounceIndex runs from 0 to 9 and then holds at 9, so the bounce lasts ten frames
                // before the chicken starts moving.
                if (++bounceIndex == titleBounce.length) {
                    bounceIndex = titleBounce.length - 1;
                }

                //标题跳完后小鸡先出场，然后是人物
                if (bounceIndex == titleBounce.length - 1) {
                    chickenVisible = true;
                    // The chicken moves 5 pixels per frame, clamped at its target. On a 240-wide
                    // screen it starts at 240 with a target of 140 and takes 20 frames. The person
                    // starts only once the chicken arrives, and the prompt only once the person
                    // arrives.
                    chickenX = chickenX - 5 < chickenTargetX ? chickenTargetX : chickenX - 5;

                    if (chickenX == chickenTargetX) {
                        personVisible = true;
                        personX = personX - 5 < personTargetX ? personTargetX : personX - 5;

                        if (personX == personTargetX) anyKeyVisible = true;
                    }
                }

                return;
            }
            case 0: {
                try {
                    g.drawImage(images[0], 0, 0, 0);

                    if (titleVisible) g.drawImage(images[1], screen.getScreenWidth() >> 1, titleY, 17);

                    if (personVisible) g.drawImage(images[2], personX, personY, 0);

                    if (chickenVisible) SpriteDrawer.drawRegion(g, images[3], 0, 0, images[3].getWidth(), images[3].getHeight(), 2, chickenX, chickenY, 0);

                    if (boardVisible) g.drawImage(images[4], screen.getScreenWidth() >> 1, boardY, 17);
                    if (labelVisible) {
                        // Copies row shownItem of the 76x22 label strip to x 82, 25 pixels below
                        // the board top; for shownItem 3 the source rows are 66 to 87.
                        SpriteDrawer.drawRegion(g, images[6], 0, shownItem * 22, 76, 22, 0, 82, boardY + 25, 0);
                    }

                    // The bar appears only after both the person and the chicken have left the
                    // screen.
                    if (!personVisible && !chickenVisible) drawTiled(g, images[5], barY);

                    //标题、人物、小鸡移出屏幕
                    if (titleY + images[1].getHeight() > 0) titleY -= 5;
                    else titleVisible = false;

                    // The title rises, the person exits left and the chicken exits right at 5
                    // pixels per frame, each hidden once it is fully off-screen.
                    if (personX + images[2].getWidth() > 0) personX -= 5;
                    else personVisible = false;

                    if (chickenX < screen.getScreenWidth()) chickenX += 5;
                    else chickenVisible = false;

                    // Going up, the bar moves 5 pixels per frame and, on arrival, shows the board,
                    // takes the new label and sets its target to 274. Going down it moves 10
                    // pixels per frame with the same label update, which gives the bounce
                    // described at barTargetY.
                    if (!personVisible && !chickenVisible) {
                        if (barY > barTargetY) {
                            if (barY - 5 > barTargetY) barY -= 5;
                            else {
                                barY = barTargetY; boardVisible = true; shownItem = selectedItem; barTargetY = 274;

                            }
                        } else {
                            boardVisible = true;
                            if (barY + 10 < barTargetY) barY += 10;
                            else {
                                barY = barTargetY;

                                shownItem = selectedItem; barTargetY = 274;
                            }
                        }
                    }

                    // An upward board arrival only snaps to the target. A downward arrival also
                    // resets the target to 207, so after a menu move the board returns to rest.
                    if (boardVisible) {
                        labelVisible = true;

                        if (boardY > boardTargetY) {
                            if (boardY - 5 > boardTargetY) boardY -= 5;
                            else boardY = boardTargetY;
                        } else {
                            if (boardY + 10 < boardTargetY) boardY += 10;
                            else {
                                boardY = boardTargetY; boardTargetY = 207;

                            }
                        }
                    }
                } catch (Exception e) {
                    personX = personTargetX;
                }

                return;
            }
            //帮助
            case 2: {
                g.drawImage(images[0], 0, 0, 0);

                drawTiled(g, images[3], barY);
                // Anchor 40 is RIGHT|BOTTOM, so the back image sits flush in the bottom-right
                // corner.
                if (contentVisible) g.drawImage(images[1], screen.getScreenWidth() - 1, screen.getScreenHeight() - 1, 40);

                g.setColor(0);
                if (panelMode == 2) {
                    // The x position is centred for the rules heading and reused for the controls
                    // heading, so both lines share a left edge and the hand is drawn 5 pixels left
                    // of it.
                    int x = (screen.getScreenWidth() - g.getFont().stringWidth(rulesHeading)) >> 1;

                    int y = topYValue + 20;
                    if (headingBox == null) headingBox = new int[]{x, y, 100, g.getFont().getHeight()};
                    if (contentVisible) g.drawString(rulesHeading, x, y, 0);
                    if (menuCursor == 0 && contentVisible) {
                        g.drawImage(images[2], x - images[2].getWidth() - 5, y, 0);
                    }

                    // Option rows are one font height plus 10 pixels apart.
                    y += g.getFont().getHeight() + 10;

                    if (contentVisible) g.drawString(controlsHeading, x, y, 0);
                    if (menuCursor == 1 && contentVisible) {
                        g.drawImage(images[2], x - images[2].getWidth() - 5, y, 0);
                    }

                    y += g.getFont().getHeight() + 10;

                    if (menuCursor == 2 && contentVisible) {
                        g.drawImage(images[2], x - images[2].getWidth() - 5, y, 0);
                    }
                    if (subBox == null) subBox = new int[]{x, y, 100, g.getFont().getHeight()};
                } else if (panelMode == 1 && contentVisible) {
                    scrollPanel.paint(g);
                } else if (panelMode == 0 && contentVisible) {
                    scrollPanel.paint(g);
                }

                // The bar climbs 10 pixels per frame from wherever barY was left, and the back
                // image and text appear only once it snaps to 163. From 274 it passes 264 through
                // 174, then 164, and snaps on the twelfth frame.
                if (barY - 10 > topYValue) barY -= 10;
                else {
                    barY = topYValue; contentVisible = true;

                }

                return;
            }
            //音乐设置
            case 3: {
                g.drawImage(images[1], 0, 0, 0);

                drawTiled(g, images[3], barY);
                if (contentVisible) g.drawImage(images[2], screen.getScreenWidth() - 1, screen.getScreenHeight() - 1, 40);

                g.setColor(0);
                // The x position is centred for the single character "开" and is also used for "关",
                // so the hand stays in place when the setting flips.
                int x = (screen.getScreenWidth() - g.getFont().stringWidth("开")) >> 1;

                int y = topYValue + 20;
                if (contentVisible) g.drawString(musicLabel, (screen.getScreenWidth() - g.getFont().stringWidth(musicLabel)) >> 1, y, 0);
                y += g.getFont().getHeight() + 20;
                String s;

                if (screen.isMuted()) s = "关";
                else s = "开";

                // The toggle's touch area is set once, at the first drawing, from the width of the
                // single character "开". Cases 7 and 8 also test touches against this rectangle
                // once it is set.
                if (soundToggleRect == null) soundToggleRect = new int[]{x, y, 20, 20};
                if (contentVisible) {
                    g.drawString(s, x, y, 0);
                }
                if (contentVisible) {
                    g.drawImage(images[0], x - images[0].getWidth() - 5, y, 0);
                }

                if (barY - 10 > topYValue) barY -= 10;
                else {
                    barY = topYValue; contentVisible = true;

                }

                return;
            }
            case 4: {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);

                g.setColor(255, 255, 0);
                g.drawString(hintText, (
                        screen.getScreenWidth() - g.getFont().stringWidth(hintText)
                ) >> 1, screen.getScreenHeight() - 35, 36);

                // The bar is 10 pixels tall, 30 pixels above the bottom, and as wide as
                // loadProgress.
                g.fillRect(barX, screen.getScreenHeight() - 30, loadProgress, 10);

                return;
            }
            case 5: {
                g.drawImage(images[0], 0, 0, 0);

                // The yes/no prompt is drawn only while dialogState is negative, which keeps it
                // hidden while another dialog is open.
                if (FarmGame2.dialogState < 0) game.drawDialog(g,
                        screen.getScreenWidth() >> 1,
                        screen.getScreenHeight(),
                        0,
                        screen.getScreenWidth(),
                        "是否进入新手学堂？",
                        "是",
                        "否",
                        0);

                return;
            }
            //排行榜
            case 6: {
                g.drawImage(images[0], 0, 0, 0);

                // ad.png is cut into 10-pixel strips. Strip i shows only its top revealHeight rows
                // at y i*10 + 8, so with revealHeight 4 every strip shows 4 of its 10 rows.
                for (int i = 0; i < images[1].getHeight() / 10; ++i) {
                    SpriteDrawer.drawRegion(
                            g, images[1],
                            0,
                            i * 10,
                            images[1].getWidth(),
                            revealHeight,
                            0,
                            0,
                            i * 10 + 8,
                            20
                    );
                }

                revealHeight = Math.min(revealHeight + 2, 10);

                // Picks the 14-pixel row of lvName.png for the current rank and centres it 78
                // pixels right of the screen's centre.
                SpriteDrawer.drawRegion(g, images[2], 0, FarmGame2.rank * 14, 26, 14, 0, (screen.getScreenWidth() >> 1) + 78, 44, 17);

                g.setColor(0xffffff);
                g.setFont(FarmGame.font);

                if (revealHeight == 10) {
                    for (int i = 0; i < 3; ++i) {
                        // Three entries are drawn 32 pixels apart (i << 5), at y 118, 150 and 182.
                        g.drawString(FarmGame2.playerNames[i], 63, 118 + (i << 5), 17);

                        drawDigits(g, images[3], String.valueOf(FarmGame2.playerRounds[i]), 177, 118 + (FarmGame.fontHeight >> 1) - 5 + (i << 5));
                    }
                }

                g.setClip(0, screen.getScreenHeight() - (barTargetY + 10), screen.getScreenWidth(), barTargetY + 10);
                drawTiled(g, images[4], barTargetY);
                g.drawImage(images[5], screen.getScreenWidth(), screen.getScreenHeight(), 40);

                return;
            }
            //退出画面
            case 7: {
                // Anchor 3 is HCENTER|VCENTER, so centring each image at half its own size places
                // its top-left at the origin.
                g.drawImage(exitImage, exitImage.getWidth() / 2, exitImage.getHeight() / 2, 3);
                if (moreOpened) g.drawImage(moreImage, moreImage.getWidth() / 2, moreImage.getHeight() / 2, 3);
                break;
            }
            case 8: {
                screen.fillBackground(g, 0);

                g.setColor(16777215);
                g.drawImage(channelImage, channelImage.getWidth() / 2, channelImage.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                g.drawString("你确定要访问游戏频道", screen.getScreenWidth() / 2, screen.getScreenHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString("并退出游戏吗？", screen.getScreenWidth() / 2, screen.getScreenHeight() / 2 + 30, Graphics.HCENTER | Graphics.BOTTOM);
                // Anchor 36 is LEFT|BOTTOM: "确定" sits in the bottom-left corner, matching the
                // confirm keys, and "返回" sits in the bottom-right.
                g.drawString("确定", 1, screen.getScreenHeight() - 1, 36);
                g.drawString("返回", screen.getScreenWidth() - 1, screen.getScreenHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            }
            //关于
            case 9: {
                g.setColor(0);
                g.drawImage(images[0], 0, 0, 0);

                drawTiled(g, images[3], barY);
                if (contentVisible) g.drawImage(images[1], screen.getScreenWidth() - 1, screen.getScreenHeight() - 1, 40);

                g.setColor(0);
                g.getFont().stringWidth(rulesHeading);

                if (contentVisible) scrollPanel.paint(g);

                // Same slide as the help screen: 10 pixels per frame up to topYValue, after which
                // the panel and back image are shown.
                if (barY - 10 > topYValue) barY -= 10;
                else {
                    barY = topYValue; contentVisible = true;

                }

                return;
            }
            default:
                return;
        }

        screen.repaint();
    }

    /**
     * Nothing is held across a pause here; resumeFromPause re-enters a state, which reloads its
     * images.
     */
    public final void onPause() {
    }

    /**
     * Each image in the old array is cleared and the array dropped before System.gc() runs, so the
     * old and new image sets are not both held while loading. Any exception while loading is
     * swallowed, which can leave images partly filled or null for render.
     */
    public final void setState(byte state) {
        this.state = state;

        if (images != null) {
            for (int i = 0; i < images.length; ++i) {
                images[i] = null;
            }
        }

        images = null;
        System.gc();

        try {
            switch (this.state) {
                case -2: {
                    // Stage images are loaded by playScreen, and images stays null in this state.
                    game.playScreen.initStageImages();

                    return;
                }
                case -1: {
                    images = new Image[5];

                    images[0] = ResourceLoader.loadImage("/background.png");
                    images[1] = ResourceLoader.loadImage("/name.png");
                    images[2] = ResourceLoader.loadImage("/person.png");
                    images[3] = ResourceLoader.loadImage("/chicken.png");
                    images[4] = ResourceLoader.loadImage("/anykey.png");

                    anyKeyVisible = false;
                    chickenVisible = false;
                    personVisible = false;

                    personX = screen.getScreenWidth();
                    // Subtraction binds tighter than >>, so this is (W - w) / 2; on a 240-wide
                    // screen with a 100-pixel person, the person stops at 70.
                    personTargetX = screen.getScreenWidth() - images[2].getWidth() >> 1;
                    personY = screen.getScreenHeight() - images[4].getHeight() - images[2].getHeight() - 4;
                    chickenX = screen.getScreenWidth();
                    chickenTargetX = (screen.getScreenWidth() >> 1) + 20;
                    chickenY = screen.getScreenHeight() - images[4].getHeight() - images[3].getHeight() - 4;

                    titleY = titleBounce[titleBounce.length - 1];
                    blinkCounter = 0;

                    return;
                }
                case 0: {
                    images = new Image[7];

                    images[0] = ResourceLoader.loadImage("/background.png");
                    images[1] = ResourceLoader.loadImage("/name.png");
                    images[2] = ResourceLoader.loadImage("/person.png");
                    images[3] = ResourceLoader.loadImage("/chicken.png");
                    images[4] = ResourceLoader.loadImage("/board.png");
                    images[5] = ResourceLoader.loadImage("/bar.png");
                    images[6] = ResourceLoader.loadImage("/mainmenu.png");

                    // The bar's visible height is taken as a third of bar.png. The bar rests 10
                    // pixels below the point where it would be fully on-screen, and the board
                    // rests overlapping the bar by 10 pixels.
                    int barHeight = images[5].getHeight() / 3;
                    barTargetY = screen.getScreenHeight() - barHeight + 10;
                    boardTargetY = barTargetY - images[4].getHeight() + 10;
                    // The board starts 10 pixels below the bar's target and slides up to
                    // boardTargetY once it becomes visible.
                    boardY = barTargetY + 10;

                    labelVisible = false;
                    boardVisible = false;

                    //左右箭头和确定按钮的点击区域
                    leftArrowRect = new int[]{
                            58, 230, 20, 18
                    };
                    rightArrowRect = new int[]{
                            164, 230, 20, 18
                    };
                    okButtonRect = new int[]{
                            82, 230, 76, 22
                    };

                    return;
                }
                case 2: {
                    // Entering help always starts on the choice page with the cursor on the first
                    // option.
                    panelMode = 2;

                    menuCursor = 0;

                    images = new Image[4];

                    images[0] = ResourceLoader.loadImage("/background.png");
                    images[1] = ResourceLoader.loadImage("/back.png");
                    images[2] = ResourceLoader.loadImage("/hand.png");
                    images[3] = ResourceLoader.loadImage("/bar.png");

                    contentVisible = false;

                    return;
                }
                case 3: {
                    images = new Image[4];

                    images[0] = ResourceLoader.loadImage("/hand.png");
                    images[1] = ResourceLoader.loadImage("/background.png");
                    images[2] = ResourceLoader.loadImage("/back.png");
                    images[3] = ResourceLoader.loadImage("/bar.png");

                    contentVisible = false;

                    return;
                }
                case 4: {
                    // Resets the bar and picks one tip at random for the hint line drawn by
                    // render.
                    loadProgress = 0;
                    switch (ResourceLoader.nextInt(4)) {
                        case 0: {
                            hintText = "数字1使用强力炸弹";

                            break;
                        }
                        case 1: {
                            hintText = "数字3使用重新排列";

                            break;
                        }
                        case 2: {
                            hintText = "*号键使用图案提示";

                            break;
                        }
                    }

                    return;
                }
                case 5: {
                    images = new Image[1];

                    images[0] = ResourceLoader.loadImage("/background.png");

                    return;
                }
                case 6: {
                    images = new Image[6];

                    images[0] = ResourceLoader.loadImage("/background.png");
                    images[1] = ResourceLoader.loadImage("/ad.png");
                    images[2] = ResourceLoader.loadImage("/lvName.png");
                    images[3] = ResourceLoader.loadImage("/nums.png");
                    images[4] = ResourceLoader.loadImage("/bar.png");
                    images[5] = ResourceLoader.loadImage("/back.png");

                    // Zeroing it makes the ranking blinds open again on every visit.
                    revealHeight = 0;

                    break;
                }
                case 7: {
                    exitImage = ResourceLoader.loadImage("/tuichu.png");
                    moreImage = ResourceLoader.loadImage("/gengduo.png");

                    contentVisible = false;
                    return;
                }
                case 8: {
                    channelImage = ResourceLoader.loadImage("/11.png");

                    contentVisible = false;
                    return;
                }
                case 9: {
                    images = new Image[4];

                    images[0] = ResourceLoader.loadImage("/background.png");
                    images[1] = ResourceLoader.loadImage("/back.png");
                    images[2] = ResourceLoader.loadImage("/hand.png");
                    images[3] = ResourceLoader.loadImage("/bar.png");

                    contentVisible = false;

                    return;
                }
                default:
                    break;
            }

            return;
        } catch (Exception e) {
            return;
        }
    }

    //横向平铺图片
    private static void drawTiled(final Graphics g, final Image image, final int y) {
        // A null image, such as one whose load failed in setState, draws nothing.
        if (image == null) return;

        // Tiles start at x 0 and step by the image width until they pass the screen width, so the
        // last tile may overhang the right edge.
        for (int i = 0; i < screen.getScreenWidth(); i += image.getWidth()) {
            g.drawImage(image, i, y, 0);
        }
    }

    //用数字图片绘制数字串
    private static void drawDigits(Graphics g, Image image, String text, int x, int y) {
        // Each character is parsed as one digit and selects a column of a 10-column strip, and the
        // characters are placed one column width apart starting at x 177. For a 100-pixel-wide
        // strip, "37" uses source x 30 and 70 and is drawn at x 177 and 187. Any non-digit
        // character makes Integer.parseInt throw NumberFormatException.
        for (int i = 0; i < text.length(); i++) {
            SpriteDrawer.drawRegion(g, image, Integer.parseInt(text.substring(i, i + 1)) * image.getWidth() / 10, 0, image.getWidth() / 10, image.getHeight(), 177 + image.getWidth() / 10 * i, y, 20);
        }
    }
}
