/*
 * Plays the game's menus and rounds end to end through GameDriver, starting each test at the main
 * menu, state "mm". Each test waits for a named state before pressing keys, reads fields by name
 * through GameDriver.field, and checks static GameScreen values such as level, score, betAmount
 * and the score tables. Because those values are static, what one step leaves behind is what the
 * next step starts from, so the order of steps matters.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;

/** The menu jobs that lead into rounds: career, arcade and random run, and what they take back. */
public class CareerArcadeRandomTest {
    @Before
    public void mainMenu() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.await("mm");
    }

    /** In this list the second entry is locked: select there keeps the list, the first entry opens next. */
    private static void refuseLockedSecondThenChooseFirst(String list, String next) throws Exception {
        GameDriver.await(list);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.SELECT);
        assertEquals("locked entry refuses", list, GameDriver.state());
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await(next);
    }

    @Test
    public void careerRunsFromNewGameThroughResultsToTheEndingAndNameEntry() throws Exception {
        // A saved level of 1 makes New Game ask for confirmation in "ays". The left soft key
        // returns to the menu and the right soft key carries on.
        GameDriver.canvas.setLevel(1, true);
        GameDriver.chooseMainEntry(1);
        GameDriver.await("ays");
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.await("mm");
        GameDriver.chooseMainEntry(1);
        GameDriver.await("ays");
        GameDriver.press(GameDriver.RIGHT_SOFT);
        refuseLockedSecondThenChooseFirst("nl", "sl");
        // Starting a new career resets the level to 0.
        assertEquals(0, GameScreen.level);
        // the story shows its caption, and select moves on to its second caption
        Object popup = GameDriver.field(GameDriver.canvas.currentScreen, CupScreen.class, "popupMenu");
        assertEquals("GD0", ((String[]) GameDriver.field(popup, MenuItemView.class, "lines"))[0]);
        // Select is pressed only after the layer is done and pageIndex is 1. equals is called on
        // the Integer, so a null field keeps the loop polling.
        while (!GameDriver.canvas.isLayerDone()
                || !Integer.valueOf(1).equals(GameDriver.field(GameDriver.canvas, GameScreen.class, "pageIndex"))) {
            Thread.sleep(10);
        }
        GameDriver.press(GameDriver.SELECT);
        assertEquals("GD6", ((String[]) GameDriver.field(popup, MenuItemView.class, "lines"))[0]);
        Level round = GameDriver.passPagesToRound();
        assertTrue(round instanceof GameLevel);
        GameDriver.skipToPlay();
        // the career's score counts down once fewer seconds than the level's decay remain
        int start = round.score;
        // A 5 ms frame makes the timer reach the decay point quickly, and the loop also stops once
        // the level leaves state 9. The normal rate is restored afterwards.
        GameDriver.canvas.setFrameRate(5);
        while (round.score == start && GameDriver.levelState() == 9) {
            Thread.sleep(1);
        }
        GameDriver.canvas.setFrameRate(1000 / GameScreen.frameDivisor);
        assertTrue(round.score < start && round.timer.getSeconds() < 20);
        GameDriver.endRound(true);
        GameDriver.await("rp");
        // Winning the career round moves the level to 1 and sets a bet.
        assertEquals(1, GameScreen.level);
        assertTrue(GameScreen.betAmount > 0);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.SELECT);
        round = GameDriver.passPagesToRound();
        assertEquals(1, round.level);
        // leaving the round from its pause menu goes back to the menu, where Continue resumes
        GameDriver.awaitLevelState(4, 20000);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.awaitLevelState(6, 5000);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.awaitLevelState(9, 10000);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("mm");
        // A saved level of 4 with 5000 coins makes Continue, entry 0, resume at level 4. Winning
        // there leads to "sl", where select is pressed until the name form shows.
        GameDriver.canvas.setLevel(4, true);
        GameDriver.canvas.setCoins(5000, true);
        GameDriver.chooseMainEntry(0);
        round = GameDriver.passPagesToRound();
        assertEquals(4, round.level);
        GameDriver.skipToPlay();
        GameDriver.endRound(true);
        GameDriver.await("rp");
        GameDriver.press(GameDriver.SELECT);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await("sl");
        while (!GameScreen.nameFormShown) {
            GameDriver.press(GameDriver.SELECT);
        }
        GameDriver.enterName("Zed");
        GameDriver.await("sth");
        // The entered name heads topScores, and the level goes back to 0.
        assertEquals("Zed", GameScreen.topScores[0][0]);
        assertEquals(0, GameScreen.level);
        GameDriver.press(GameDriver.RIGHT_SOFT);
    }

    @Test
    public void arcadeRefusesLockedGamesAndReturnsToItsListAfterWinAndRetry() throws Exception {
        // These records set up the arcade list so that its second entry is locked for the helper.
        GameScreen.records[0] = 1;
        GameScreen.records[1] = 0;
        GameDriver.chooseMainEntry(2);
        refuseLockedSecondThenChooseFirst("ar", "arl");
        GameDriver.press(GameDriver.SELECT);
        Level round = GameDriver.passPagesToRound();
        assertEquals(0, round.variant);
        GameDriver.skipToPlay();
        // A lost round reaches level state 16, where select starts a new Level object at the same
        // level.
        GameDriver.endRound(false);
        GameDriver.awaitLevelState(16, 10000);
        GameDriver.press(GameDriver.SELECT);
        Level again = GameDriver.passPagesToRound();
        assertNotSame(round, again);
        assertEquals(round.level, again.level);
        GameDriver.skipToPlay();
        GameDriver.endRound(true);
        // Winning an arcade round returns to the arcade list "ar".
        GameDriver.await("ar");
        GameDriver.press(GameDriver.RIGHT_SOFT);
    }

    @Test
    public void randomRunChainsRoundsUntilOneIsLostThenShowsItsResult() throws Exception {
        // A saved level of 2 with 1500 coins is checked again after the run.
        GameDriver.canvas.setLevel(2, false);
        GameDriver.canvas.setCoins(1500, true);
        GameDriver.chooseMainEntry(3);
        GameDriver.await("svl");
        GameDriver.press(GameDriver.SELECT);
        Level round = GameDriver.passPagesToRound();
        assertEquals(1, round.variant);
        GameDriver.skipToPlay();
        GameDriver.endRound(true);
        Level next = round;
        // passPagesToRound is repeated until a Level other than the first one is returned.
        while (next == round) {
            next = GameDriver.passPagesToRound();
        }
        assertTrue(GameScreen.score > 0);
        GameDriver.skipToPlay();
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("srp");
        // The score is set here, before select is pressed on to the name form.
        GameScreen.score = 90000;
        while (!GameScreen.nameFormShown) {
            GameDriver.press(GameDriver.SELECT);
        }
        // name entry refuses an empty name, "null" and a name with a space, and stays shown
        Object shown = GameDriver.field(GameDriver.field(GameDriver.canvas, GameScreen.class, "nameForm"), NameEntryForm.class, "form");
        // For each refused name, the same form must still be the current displayable.
        String[] refused = {"", "null", "a b"};
        for (int i = 0; i < refused.length; i++) {
            GameDriver.enterName(refused[i]);
            assertSame(shown, Display.getDisplay(GameDriver.midlet).getCurrent());
        }
        GameDriver.enterName("Rio");
        GameDriver.await("slh");
        assertEquals("Rio", GameScreen.richScores[0][0]);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.await("mm");
        // the run leaves the career's progress alone, and the next run starts from its own 0
        RecordStore store = RecordStore.open((byte) 0);
        assertEquals(2, store.readInt(GameScreen.keyLevelKey));
        assertEquals(1500, store.readInt(GameScreen.keyCoinKey));
        assertEquals(1500, GameScreen.betAmount);
        GameDriver.chooseMainEntry(3);
        GameDriver.await("svl");
        GameDriver.press(GameDriver.SELECT);
        round = GameDriver.passPagesToRound();
        // The next run's Level starts from a baseValue of 0.
        assertEquals(0, ((Integer) GameDriver.field(round, Level.class, "baseValue")).intValue());
        GameDriver.skipToPlay();
        GameDriver.endRound(false);
        GameDriver.await("srp");
        // Losing the run's first round leaves the score at 0.
        assertEquals(0, GameScreen.score);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await("mm");
    }
}
