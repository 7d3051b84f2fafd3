package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level card before each round: it loads the round on its first frame, shows the steps d1,
 * d2 and d3 in turn and then starts the round by itself.
 */
public final class IntroScreen {
    // frames each step stays on the card
    private static final int STEP_FRAMES = 8;
    private final FarmGame game;

    public IntroScreen(FarmGame game) {
        this.game = game;
        FarmGame.resetStateTimer(game, (byte) 0);
        FarmGame.setPendingAction(game, (byte) 0);
        FarmGame.setBlinkIndex(game, 0);
    }

    static void render(IntroScreen intro, Graphics g) {
        FarmGame game = intro.game;
        int width = GameHost.host.getScreenWidth();
        g.drawImage(FarmGame.getLevelBackground(game), width >> 1, 100, Graphics.TOP | Graphics.HCENTER);
        // the level number, in lv.png's digits
        Image digits = FarmGame.getLevelImage(game);
        // level counts from 0 and is shown from 1, so level 9 shows "10" in two digits.
        String level = String.valueOf(FarmGame2.level + 1);
        // lv.png holds the digits 0..9 side by side, all the same width.
        int digitWidth = digits.getWidth() / 10;
        for (int i = 0; i < level.length(); i++) {
            // The number is centred: two 12 px digits on a 240 px screen start at x 108.
            FarmGame.drawDigit(game, g, level.charAt(i) - '0', digits, ((width - level.length() * digitWidth) >> 1) + i * digitWidth, 146);
        }
        // the top bar with the item counts
        g.drawImage(FarmGame.getTopBar(game), 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setFont(FarmGame.font);
        g.setColor(0xffffff);
        for (int i = 0; i < FarmGame.getSlotX(game).length; i++) {
            g.drawString(String.valueOf(FarmGame.getItemCounts(game)[i]), FarmGame.getSlotX(game)[i], 20, Graphics.TOP | Graphics.LEFT);
        }

        // While the state timer is under 100, the bar is timer percent of width - 40 (50 on 240 px
        // gives 100 px), and initGame is called again each such frame.
        if (FarmGame.getStateTimer(game) < 100) {
            g.setColor(0);
            g.drawString("读取中...", width >> 1, 240, Graphics.BOTTOM | Graphics.HCENTER);
            g.fillRect(20, 244, FarmGame.getStateTimer(game) * (width - 40) / 100, 8);
            FarmGame.initGame(game);
            FarmGame.setReady(game, true);
            return;
        }

        // The pending action serves as the step index, 0..2.
        byte step = FarmGame.getPendingAction(game);
        Image[] steps = {FarmGame.getStepImage1(game), FarmGame.getStepImage2(game), FarmGame.getStepImage3(game)};
        g.drawImage(FarmGame.getFrameImage(game), width >> 1, 250, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(steps[step], width >> 1, 250, Graphics.VCENTER | Graphics.HCENTER);
        FarmGame.setBlinkIndex(game, FarmGame.getBlinkIndex(game) + 1);
        // Each step stays STEP_FRAMES frames, so the three steps take 24 frames after loading.
        if (FarmGame.getBlinkIndex(game) < STEP_FRAMES)
            return;
        FarmGame.setBlinkIndex(game, 0);
        FarmGame.setPendingAction(game, ++step);
        if (step < steps.length)
            return;
        // A night round darkens five seconds after this.
        if (FarmGame.getRoundType(game) == 2)
            FarmGame.setRoundStartTime(game, System.currentTimeMillis());
        // The intro is cleared before the state changes to the round.
        FarmGame.clearIntro(game, intro);
        game.setState(2);
    }
}
