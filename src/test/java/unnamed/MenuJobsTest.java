/*
 * Walks the main menu's high score, settings, help and about entries, and checks that saved
 * progress is reloaded. Each test drives keys through GameDriver and reads private CupScreen
 * fields for what the menu shows. The tests share one running game in the JVM, so each must end on
 * the main menu and undo what it stored. The settings test turns the sound flag back on and
 * commits it, and the save test ends with resetProgress.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The main menu's jobs, walked as a player walks them; each starts and ends on the main menu. */
public class MenuJobsTest {
    /**
     * Runs before each test. The first call starts the game; later calls only check that the
     * previous test left it on the main menu.
     */
    @Before
    public void mainMenu() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.await("mm");
    }

    /**
     * Reads a private CupScreen field of whatever screen is current, so a CupScreen must be
     * showing.
     */
    private static Object menu(String name) throws Exception {
        return GameDriver.field(GameDriver.canvas.currentScreen, CupScreen.class, name);
    }

    @Test
    public void highScoreTablesSwitchLeftAndRight() throws Exception {
        GameDriver.chooseMainEntry(4);
        GameDriver.await("sth");
        // LEFT on the first table leaves it in place.
        GameDriver.press(GameDriver.LEFT);
        assertEquals("sth", GameDriver.state());
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.await("slh");
        GameDriver.press(GameDriver.LEFT);
        GameDriver.await("sth");
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("mm");
    }

    @Test
    public void settingsToggleAndResetAndCommitOnLeaving() throws Exception {
        GameDriver.chooseMainEntry(5);
        GameDriver.await("st");
        // The row array is read once and checked after each toggle, so the menu must update that
        // same array. Entry 0 becomes 10 after music is turned off and 9 after it is turned on.
        byte[] row = (byte[]) menu("activeRow");
        boolean music = GameScreen.isSoundPlaying();
        GameDriver.press(GameDriver.SELECT);
        assertEquals(!music, GameScreen.isSoundPlaying());
        assertEquals(music ? 10 : 9, row[0]);
        GameDriver.press(GameDriver.DOWN);
        boolean vibration = GameDriver.canvas.isSoundOn();
        GameDriver.press(GameDriver.SELECT);
        assertEquals(!vibration, GameDriver.canvas.isSoundOn());
        assertEquals(vibration ? 12 : 11, row[1]);
        // reset progress: No keeps it, Yes clears it
        GameDriver.canvas.setLevel(2, true);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await("ray");
        // LEFT_SOFT answers No and RIGHT_SOFT answers Yes, as the level checks that follow show.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.await("st");
        assertEquals(2, GameScreen.level);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await("ray");
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("st");
        assertEquals(0, GameScreen.level);
        // The reset also turns the flag read by isSoundOn back on.
        assertTrue(GameDriver.canvas.isSoundOn());
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await("ray");
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.await("st");
        // The cursor is still on the reset row, so UP reaches the second row and SELECT turns that
        // flag off again.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.SELECT);
        assertTrue(!GameDriver.canvas.isSoundOn());
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("mm");
        // leaving the settings committed the flag to the host's record store
        assertEquals(0, RecordStore.open((byte) 0).readInt(GameScreen.keySoundFlag));
        // Restores the flag and commits it so later tests start with it on.
        GameDriver.canvas.setSoundOn(true);
        GameDriver.canvas.commitSave();
    }

    @Test
    public void helpTopicsAndAboutShowTheirTexts() throws Exception {
        GameDriver.chooseMainEntry(6);
        GameDriver.await("hp");
        String[] topics = {"gl", "htp", "fh"};
        for (int i = 0; i < topics.length; i++) {
            for (int down = 0; down < i; down++) {
                GameDriver.press(GameDriver.DOWN);
            }
            GameDriver.press(GameDriver.SELECT);
            // Each topic must open its own state, and RIGHT_SOFT must lead back to the help list
            // before the next one.
            GameDriver.await(topics[i]);
            GameDriver.press(GameDriver.RIGHT_SOFT);
            GameDriver.await("hp");
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("mm");
        GameDriver.chooseMainEntry(7);
        GameDriver.await("ab");
        // The about screen's text must be exactly this string.
        assertEquals("AC 1.0.0", menu("versionText"));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("mm");
    }

    @Test
    public void savedProgressComesBackOnTheNextStart() throws Exception {
        // a first start on an empty store, a high score with no level reached, then a restart
        javax.microedition.rms.RecordStore.deleteRecordStore("save0");
        GameDriver.canvas.handleAction(2);
        GameDriver.canvas.insertScore("Kim", 9999, (byte) 2);
        // The name is overwritten only in memory, so the second load proves that insertScore
        // stored the score without any other call.
        GameScreen.topScores[0][0] = "x";
        GameDriver.canvas.handleAction(2);
        assertEquals("Kim", GameScreen.topScores[0][0]);
        // Each setter here stores its value; the statics are then zeroed so that only a reload can
        // bring them back.
        GameDriver.canvas.setStage(1, false);
        GameDriver.canvas.setCoins(1234, false);
        GameDriver.canvas.updateRecord(3, 1);
        GameDriver.canvas.setLevel(2, true);
        GameDriver.canvas.insertScore("Kim", 9999, (byte) 2);
        GameScreen.level = 0;
        GameScreen.stage = 0;
        GameScreen.betAmount = 0;
        GameScreen.records[1] = 0;
        GameScreen.topScores[0][0] = "x";
        // the start's load step reads the store again, as a restarted program does
        GameDriver.canvas.handleAction(2);
        // Level 2, stage 1, betAmount 1234 (set through setCoins), records[1] 3 and the score name
        // must all come back.
        assertEquals(2, GameScreen.level);
        assertEquals(1, GameScreen.stage);
        assertEquals(1234, GameScreen.betAmount);
        assertEquals(3, GameScreen.records[1]);
        assertEquals("Kim", GameScreen.topScores[0][0]);
        // resetProgress runs so that tests sharing this game do not start with the values saved
        // here.
        GameDriver.canvas.resetProgress();
    }
}
