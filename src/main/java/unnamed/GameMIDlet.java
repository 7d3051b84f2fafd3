package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private boolean started;

    protected void startApp() {
        // startApp runs again after every resume; started keeps the canvas thread from starting
        // twice.
        if (!started) {
            started = true;
            GameHost.host.start(this);
        }
        // A ranking name form left open when the application was paused is shown again.
        if (FarmGame.isNameFormShown())
            Display.getDisplay(this).setCurrent(FarmGame.getNameForm());
        else
            Display.getDisplay(this).setCurrent(GameHost.host);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        GameHost.host.stopSound();
    }
}
