/*
 * Base for each screen that the BaseCanvas host runs: it keeps the name, title and hint labels and
 * a lifecycle state, and declares the load, update, paint, input, message and release hooks that
 * subclasses fill in. startLoading makes the screen current and runs load() either inline or on a
 * new thread, reporting progress through the volatile result field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    public String name;
    public String title;
    public String hint;
    public BaseCanvas host;

    public static byte STATE_NEW = 1;
    public static byte STATE_STARTED = 2;
    public static byte STATE_SUSPENDED = 3;
    public static byte STATE_FINISHED = 4;
    public static byte STATE_STOPPING = 6;
    public static byte STATE_ERROR = 8;
    public byte state;
    public byte phase;

    public boolean active = true;

    /**
     * 100 once load() has finished on the background thread, 101 when the host has finished
     * loading as well; volatile so that writes from that thread are seen.
     */
    public volatile int result;

    public boolean needsRedraw;
    public boolean finished ;

    public Screen(String name, String title, String hint, BaseCanvas host) {
        this.name = name;
        this.title = title;
        this.hint = hint;
        this.host = host;
        this.state = STATE_NEW;
    }

    public int getResult() {
        return result;
    }

    public final void setLabels(String title, String hint) {
        this.title = title;
        this.hint = hint;
    }

    /**
     * Must precede update and paint, since load() creates the screen's resources; in async mode
     * result keeps its earlier value until load() returns.
     */
    public final void startLoading(final boolean sync) {
        host.currentScreen = this;
        state = STATE_STARTED;
        if (sync) {
            load();
            result = 101;
        } else {
            // Load in the background; 100 means loaded, 101 means the host is ready too
            new Thread() {
                public final void run() {
                    load();
                    result = 100;
                    while (!host.loadComplete) Thread.yield();
                    result = 101;
                }
            }.start();
        }
    }

    public void onStart() {

    }

    public void onStop() {
        state = STATE_STOPPING;
    }

    public abstract void load();
    public abstract void update();
    public abstract void paint(Graphics g);

    public abstract void sendInput(int[] keys);
    public abstract void handleInput(int[] keys);
    public abstract void routeInput(int[] keys);
    public abstract void onMessage(int action, String data);
    public abstract void onPacket(Command2 cmd);


    public abstract void release();
    /**
     * Recursively nulls the elements of an object array, descending into nested arrays first;
     * primitive arrays fail the Object[] cast and are left as they are, and the loop stops at the
     * first null element, leaving any later ones in place.
     */
    public final void clearArrays(Object obj) {
        if (obj == null) return;
        if (obj.getClass().isArray()) {
            try {
                Object[] arr = (Object[]) obj;
                for (int i = 0; i < arr.length; i++) {
                    if (arr[i] instanceof Object) {
                        if (arr[i].getClass().isArray()) {
                            clearArrays(arr[i]);
                        }
                        arr[i] = null;
                    } else {
                        break;
                    }
                }
            } catch (ClassCastException e) {
                /* plain byte[]/int[] arrays are non-Object arrays that cannot be cast */
            }
        }
    }
}
