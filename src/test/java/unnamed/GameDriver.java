package unnamed;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real game in MicroEmulator without a window and plays it through the canvas keys.
 * Key codes are the default device's: -1 up, -2 down, -3 left, -4 right, -5 select, -6/-7 soft keys.
 */
final class GameDriver {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameHost midlet;
    static GameScreen canvas;

    /** Starts the MIDlet once for this test JVM and walks the logo, sound question and title to the main menu. */
    static synchronized GameScreen startToMainMenu() throws Exception {
        if (canvas == null) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
                    "--propertiesjad", "unnamed.jad", "unnamed.GameHost"});
            midlet = (GameHost) MIDletBridge.getCurrentMIDlet();
            canvas = (GameScreen) field(midlet, GameHost.class, "canvas");
            await("snf");
            press(SELECT);
            await("sp");
            press(SELECT);
            await("mm");
        }
        return canvas;
    }

    static Object field(Object target, Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** The state of the menu screen, or the class name of another screen. */
    static String state() throws Exception {
        Screen screen = canvas.currentScreen;
        if (screen instanceof CupScreen) {
            return screen.result >= 101 ? (String) field(screen, CupScreen.class, "screenId") : "loading";
        }
        return screen == null ? "none" : screen.getClass().getSimpleName();
    }

    static void await(String state) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!state.equals(state())) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for " + state + " but the game shows " + state());
            }
            Thread.sleep(20);
        }
        // the menus take input once their frame has grown
        while (!GameScreen.clipDone && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    static void press(int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        Thread.sleep(150);
        canvas.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Moves the main menu cursor to the entry with this code and selects it. */
    static void chooseMainEntry(int code) throws Exception {
        CupScreen menu = (CupScreen) canvas.currentScreen;
        byte[] row = (byte[]) field(menu, CupScreen.class, "currentRow");
        while (row[((Integer) field(menu, CupScreen.class, "cursorPos")).intValue()] != code) {
            press(DOWN);
        }
        press(SELECT);
    }

    /** The Level's private state (3 ball drop, 4 intro, 6/7 hero, 8 wipe, 9 play, 10 win, 11 loss, 16 retry). */
    static int levelState() throws Exception {
        Screen screen = canvas.currentScreen;
        return screen instanceof Level && screen.result >= 101 ? ((Byte) field(screen, Level.class, "state2")).intValue() : -1;
    }

    static void awaitLevelState(int state, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (levelState() != state) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited for level state " + state + " but it is " + levelState() + " in " + state());
            }
            Thread.sleep(10);
        }
    }

    /** From the main menu: the arcade list, the game, its difficulty, and its intro pages, up to the round. */
    static Level startArcadeRound(int gameIndex, int difficulty) throws Exception {
        GameScreen.records[0] = 5;
        GameScreen.records[difficulty] = 5;
        chooseMainEntry(2);
        await("ar");
        for (int i = 0; i < gameIndex; i++) {
            press(DOWN);
        }
        press(SELECT);
        await("arl");
        for (int i = 0; i < difficulty; i++) {
            press(DOWN);
        }
        press(SELECT);
        return passPagesToRound();
    }

    /** Presses select on the story or intro pages until the round has loaded. */
    static Level passPagesToRound() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!(canvas.currentScreen instanceof Level) || canvas.currentScreen.result < 101) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no round started from " + state());
            }
            String state = state();
            if (state.equals("sl") || state.equals("spi") || state.equals("api")) {
                press(SELECT);
            }
            Thread.sleep(20);
        }
        return (Level) canvas.currentScreen;
    }

    /** Through the ball drop or the intro panel and the hero animation (skipped) into play. */
    static void skipToPlay() throws Exception {
        awaitLevelState(4, 20000);
        long end = System.currentTimeMillis() + 10000;
        while (!GameScreen.clipDone && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        press(SELECT);
        awaitLevelState(6, 5000);
        press(RIGHT_SOFT);
        awaitLevelState(9, 10000);
    }

    /** Ends the round in play as its game would (a test's shortcut past the game's own rule). */
    static void endRound(boolean win) throws Exception {
        Level round = (Level) canvas.currentScreen;
        Class type = round.getClass();
        if (round instanceof Round2) {
            set(round, type, win ? "success" : "failed");
            set(round, type, "finished");
        } else {
            set(round, type, win ? "endRequested" : "levelDone");
        }
        awaitLevelState(win ? 10 : 11, 10000);
    }

    static void set(Object target, Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.setBoolean(target, true);
    }

    /** Types a name into the shown name entry form and chooses Save. */
    static void enterName(String name) throws Exception {
        Object form = field(canvas, GameScreen.class, "nameForm");
        ((javax.microedition.lcdui.TextField) field(form, NameEntryForm.class, "nameField")).setString(name);
        ((NameEntryForm) form).commandAction((javax.microedition.lcdui.Command) field(form, NameEntryForm.class, "saveCommand"),
                (javax.microedition.lcdui.Displayable) field(form, NameEntryForm.class, "form"));
    }
}
