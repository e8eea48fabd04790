/*
 * Creates one GameScreen on the first startApp and shows it again on every later start. destroyApp
 * stops the canvas loop and the sound, and exit runs destroyApp before notifyDestroyed.
 */
package unnamed;

import app.ExitHandler;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas, shows it and ends the program on exit.
 */
public final class GameHost extends MIDlet implements ExitHandler {
    private GameScreen canvas = null;

    public final void startApp() {
        if (this.canvas == null) {
            this.canvas = new GameScreen(0, this);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.stop();
            GameScreen.stopSound();
        }
    }

    public final void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
