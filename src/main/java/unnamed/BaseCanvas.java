/*
 * Hosts one Screen at a time and runs it from a thread started in the constructor, which calls
 * step about every frameMillis. Key events from the UI thread and messages from postMessage wait
 * in two Vectors, which are drained at the start of each step. The screen's result tells the
 * stages apart: below 101 paint draws the loading bar, with the percent capped at 100, and sets
 * loadComplete once result reaches 100. From 101 the screen gets onStart once, then held-key
 * input, update and paint on every frame. A closeScreen request only takes effect in finishClose,
 * after the delivery or tick that made it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas that hosts one Screen at a time. A loop thread delivers queued keys and messages,
 * ticks the screen once it is loaded (result 101), and repaints it, or the loading bar while it
 * loads.
 */
public abstract class BaseCanvas extends Canvas implements Runnable {
    public GameHost midlet;
    public Screen currentScreen = null;
    public volatile boolean loadComplete = false;
    /**
     * The target frame length. run sleeps whatever the step left of it: with 80 and a 30 ms step,
     * it sleeps 50 ms.
     */
    private int frameMillis = 80;
    private volatile boolean running = true;
    private final Vector messages = new Vector();
    private final Vector keyEvents = new Vector();
    /**
     * The direction or fire key that is still down. step feeds it to routeInput on every frame
     * until the matching key is released.
     */
    private int heldKey = 0;
    /**
     * Set by closeScreen and consumed by finishClose.
     */
    private Screen closing = null;
    /**
     * The screen that step last gave onStart, compared by identity, so onStart runs once for each
     * newly loaded screen.
     */
    private Screen started = null;

    public BaseCanvas(int id, GameHost midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // The loop starts before any subclass constructor body runs, so step and paint both
        // tolerate a null currentScreen.
        new Thread(this).start();
    }

    public final void setFrameRate(int millis) {
        this.frameMillis = millis;
    }

    public final void stop() {
        this.running = false;
    }

    /** Makes screen the current one and starts loading it; onStart follows once it is loaded. */
    public final void setScreen(Screen screen, boolean sync) {
        // Cleared so that paint sets it again only when the new screen's loading reaches 100.
        this.loadComplete = false;
        this.currentScreen = screen;
        if (screen != null) {
            screen.startLoading(sync);
        }
    }

    public final void postMessage(Command2 message) {
        this.messages.addElement(message);
    }

    /** Closes the named screen once the call that asked for it has returned. */
    public final void closeScreen(String name) {
        if (this.currentScreen != null && this.currentScreen.name.equals(name)) {
            // Only a mark: the screen is stopped and released in finishClose, after its current
            // callback has returned.
            this.closing = this.currentScreen;
        }
    }

    /** Takes the strings localize would use; texts are shown as they are, so nothing is kept. */
    public final void setLabels(String[] labels, int count) {
    }

    public final String localize(String text) {
        return text;
    }

    public void showNotify() {
        // Only loaded screens are restarted here. A screen that is still loading gets its first
        // onStart from step.
        if (this.currentScreen != null && this.currentScreen.result >= 101) {
            this.currentScreen.onStart();
        }
    }

    public void hideNotify() {
        if (this.currentScreen != null && this.currentScreen.result >= 101) {
            this.currentScreen.onStop();
        }
    }

    public abstract void onMessage(Command2 message);

    public abstract void drawLoading(Graphics graphics, int percent);

    protected final void keyPressed(int keyCode) {
        this.keyEvents.addElement(new int[]{keyCode, 1});
    }

    protected final void keyReleased(int keyCode) {
        this.keyEvents.addElement(new int[]{keyCode, 0});
    }

    /** The project's key code: 1 up, 6 down, 2 left, 5 right, 20 fire; soft keys stay -6 and -7. */
    private int toKey(int keyCode) {
        // Soft keys keep their raw codes. Other keys go through getGameAction, and a code it
        // rejects maps to 0, which deliverKey drops.
        if (keyCode == -6 || keyCode == -7) {
            return keyCode;
        }
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            return 0;
        }
        return action == FIRE ? 20 : action;
    }

    private void deliverKey(int[] event) {
        Screen screen = this.currentScreen;
        int key = toKey(event[0]);
        // Keys that arrive while the screen loads, or that map to 0, are discarded, not kept for
        // later.
        if (screen == null || screen.result < 101 || key == 0) {
            return;
        }
        if (key == -6 || key == -7) {
            if (event[1] == 1) {
                // Soft keys act on press only: -6 sends message 21 with the screen's title, and -7
                // sends 22 with its hint.
                screen.onMessage(key == -6 ? 21 : 22, key == -6 ? screen.title : screen.hint);
            }
        } else if (event[1] == 1) {
            this.heldKey = key;
            screen.handleInput(new int[]{key});
        } else {
            // A release clears heldKey only for the same key, so releasing an older key keeps the
            // current one repeating.
            if (this.heldKey == key) {
                this.heldKey = 0;
            }
            screen.sendInput(new int[]{key});
        }
        finishClose();
    }

    private void deliverMessage(Command2 message) {
        // With no targets the canvas handles the message. Otherwise the current screen gets it
        // once for each target entry that matches its name.
        if (message.targets == null) {
            onMessage(message);
        } else if (this.currentScreen != null) {
            for (int i = 0; i < message.targets.length; i++) {
                if (this.currentScreen.name.equals(message.targets[i])) {
                    this.currentScreen.onPacket(message);
                }
            }
        }
        finishClose();
    }

    private void finishClose() {
        Screen screen = this.closing;
        if (screen != null) {
            this.closing = null;
            screen.onStop();
            screen.release();
            // currentScreen is cleared only if it is still the closed screen, so a screen set in
            // its place stays current.
            if (this.currentScreen == screen) {
                this.currentScreen = null;
            }
        }
    }

    public final void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            try {
                step();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // rest goes negative when a step overruns its frame, so the sleep is clamped to 1 ms.
            long rest = this.frameMillis - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One frame of the loop: keys, messages, tick and paint. */
    public final void step() {
        // The head is removed before delivery, so events queued during this pass are handled in
        // the same frame.
        while (!this.keyEvents.isEmpty()) {
            int[] event = (int[]) this.keyEvents.elementAt(0);
            this.keyEvents.removeElementAt(0);
            deliverKey(event);
        }
        while (!this.messages.isEmpty()) {
            Command2 message = (Command2) this.messages.elementAt(0);
            this.messages.removeElementAt(0);
            deliverMessage(message);
        }
        Screen screen = this.currentScreen;
        if (screen != null && screen.result >= 101) {
            // On a newly loaded screen, onStart runs before its first routeInput and update.
            if (this.started != screen) {
                this.started = screen;
                screen.onStart();
            }
            if (this.heldKey != 0) {
                screen.routeInput(new int[]{this.heldKey});
            }
            screen.update();
            finishClose();
        }
        repaint();
        serviceRepaints();
    }

    protected final void paint(Graphics graphics) {
        Screen screen = this.currentScreen;
        if (screen == null) {
            return;
        }
        if (screen.result < 101) {
            // For result 100, paint draws 100 and sets loadComplete. The screen itself paints from
            // 101.
            drawLoading(graphics, screen.result < 100 ? screen.result : 100);
            if (screen.result >= 100) {
                this.loadComplete = true;
            }
        } else {
            screen.paint(graphics);
        }
    }
}
