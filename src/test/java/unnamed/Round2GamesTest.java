/*
 * Drives three Round2 games from the arcade list and plays each to a win or a loss. A win comes
 * from short simulations of the round's private positions; a loss comes from a miscount or from no
 * input. start takes the game from the main menu or the arcade list into play and stores the
 * canvas and round for the test. The field helpers read Round2 through reflection. Wins are
 * expected to return to the arcade list, and losses leave through leaveRetryMenu, so the game is
 * on the list for whichever test runs next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Plays Round2's three games in the arcade to a win and to a loss. All rounds share one game (one
 * JVM), so each one starts from the main menu or the arcade list and leaves the game in the list.
 */
public class Round2GamesTest {
    /**
     * Level states as read by GameDriver.levelState, where 9 is play; these three are the two
     * endings and the retry menu.
     */
    static final int WIN = 10, LOSS = 11, RETRY = 16;
    /**
     * Set by start in each test, since JUnit makes a new instance for every test method.
     */
    GameScreen canvas;
    Round2 round;

    @Test
    public void countGameWinsWithTheExactCount() throws Exception {
        start(1, 0);
        canvas.setFrameRate(20);
        int target = intField("targetCount");
        // shots is one array read once, so the loop sees its rows change as the round moves them.
        int[][] shots = (int[][]) field("shots");
        boolean[] counted = new boolean[shots.length];
        while (GameDriver.levelState() == 9) {
            // one press for each counted flyer that comes into view
            for (int i = 0; i < shots.length; i++) {
                // A shot is counted once, on the first frame its y is below 176. The win then
                // needs enteredCount equal to targetCount and a score of 700.
                if (!counted[i] && shots[i][1] < 176) {
                    counted[i] = true;
                    tap(GameDriver.UP);
                }
            }
            Thread.sleep(2);
        }
        assertEquals(WIN, GameDriver.levelState());
        assertEquals(target, intField("enteredCount"));
        assertEquals(700, round.score);
        GameDriver.await("ar");
    }

    @Test
    public void countGameIsLostByAMiscount() throws Exception {
        start(1, 0);
        canvas.setFrameRate(20);
        int target = intField("targetCount");
        // target + 2 taps overcount by 2, and the loss is expected to leave 700 - 2 * 15 = 670.
        for (int i = 0; i < target + 2; i++) {
            tap(GameDriver.UP);
        }
        // awaitEnd returns on any ending or after 200 seconds, so the level state is checked next.
        awaitEnd(200000);
        assertEquals(LOSS, GameDriver.levelState());
        assertEquals(700 - 2 * 15, round.score);
        leaveRetryMenu();
    }

    @Test
    public void stompGameWinsByStompingAllTen() throws Exception {
        start(2, 0);
        canvas.setFrameRate(25);
        // These arrays are read once and change in place as the round runs.
        int[][] pos = (int[][]) field("positions");
        int[][] enemies = (int[][]) field("enemies");
        Sprite[] actors = (Sprite[]) field("actors");
        int lastFrame = -1;
        long end = System.currentTimeMillis() + 120000;
        while (GameDriver.levelState() == 9) {
            assertTrue("the round does not end", System.currentTimeMillis() < end);
            // Acts once per timer frame, after a 5 ms wait so that the frame's update has
            // finished.
            int frame = timerFrames();
            if (frame == lastFrame) {
                Thread.sleep(1);
                continue;
            }
            lastFrame = frame;
            Thread.sleep(5); // let the frame finish
            assertTrue("caught by an enemy", !bool("dying"));
            // Plans only while the player stands at y 96, is not landing, and still has hits to
            // make.
            if (pos[0][1] != 96 || bool("landing") || intField("hitCount") == 10) {
                continue;
            }
            boolean jump = false;
            // foot is 15 pixels right of the player's x. An enemy whose enemies[i][2] is not 0 is
            // skipped.
            int foot = pos[0][0] + 15;
            for (int i = 0; i < enemies.length; i++) {
                if (enemies[i][2] != 0) {
                    continue;
                }
                int x = pos[enemies[i][0]][0];
                int anim = actors[enemies[i][0]].animation;
                // Simulates 15 frames of each live enemy's walk and animation changes, where
                // enemies[i][1] 0 walks right. The player jumps if the foot is over the enemy
                // within 2 frames, or if after 15 frames the foot is 8 to 32 pixels into the
                // enemy's 40 pixel width.
                for (int k = 1; k <= 15; k++) {
                    // updateEnemy for a live enemy at difficulty 0 (speeds 6 walking, 5 closing in)
                    int speed = anim == 7 ? 6 : 5;
                    x += enemies[i][1] == 0 ? speed : -speed;
                    boolean far = enemies[i][1] == 0 ? x + 70 <= pos[0][0] : x - 70 >= pos[0][0];
                    boolean near = enemies[i][1] == 0 ? x + 80 > pos[0][0] : x - 80 < pos[0][0];
                    if (far && anim != 18) {
                        anim = near && anim == 7 ? 18 : anim;
                    } else {
                        anim = 19;
                    }
                    boolean touching = foot > x && foot < x + 40;
                    if (k <= 2 && touching || k == 15 && foot - x >= 8 && foot - x <= 32) {
                        jump = true; // land on it, or let it pass under
                    }
                }
            }
            if (jump) {
                tap(GameDriver.UP);
            }
        }
        assertEquals(WIN, GameDriver.levelState());
        assertEquals(10, intField("hitCount"));
        GameDriver.await("ar");
    }

    @Test
    public void stompGameIsLostWhenAnEnemyWalksIntoThePlayer() throws Exception {
        start(2, 0);
        GameDriver.canvas.setFrameRate(20);
        // With no input, an enemy reaches the player: no stomps are made and dying is set.
        awaitEnd(60000);
        assertEquals(LOSS, GameDriver.levelState());
        assertEquals(0, intField("hitCount"));
        assertTrue(bool("dying"));
        leaveRetryMenu();
    }

    @Test
    public void dodgeGameIsWonByLastingTheClock() throws Exception {
        start(4, 0);
        // These arrays are read once and followed as their contents change.
        int[][] ball = (int[][]) field("ball");
        int[] player = (int[]) field("playerPos");
        int[][] stations = (int[][]) field("stations");
        canvas.setFrameRate(30);
        int lastFrame = -1;
        long end = System.currentTimeMillis() + 120000;
        while (GameDriver.levelState() == 9) {
            assertTrue("the round does not end", System.currentTimeMillis() < end);
            int frame = timerFrames();
            // Plans only on a new frame, with the ball launched, the player not recovering and
            // phase 0.
            if (frame == lastFrame || !bool("launched") || bool("recovering") || intField("phase") != 0) {
                Thread.sleep(1);
                continue;
            }
            lastFrame = frame;
            Thread.sleep(5);
            int lane = intField("lane");
            // If the throw would hit the player where he stands, LEFT is tried first when the lane
            // to the left is clear, testing its station x minus 12 as the player's x. Otherwise
            // RIGHT is sent from lanes 0 and 1 and LEFT from lane 2, without testing that lane.
            if (hits(ball[0], player[0], player[1])) {
                // step to a column the throw misses
                if (lane > 0 && !hits(ball[0], stations[lane - 1][0] - 12, player[1])) {
                    tap(GameDriver.LEFT);
                } else if (lane < 2) {
                    tap(GameDriver.RIGHT);
                } else {
                    tap(GameDriver.LEFT);
                }
            }
        }
        assertEquals(WIN, GameDriver.levelState());
        // The win also needs fewer than 5 bounces.
        assertTrue(intField("bounces") < 5);
        GameDriver.await("ar");
    }

    @Test
    public void dodgeGameIsLostWhenKnockedOverTheDangerLine() throws Exception {
        start(4, 0);
        // the host interrupts play: the round pauses with its clock until Resume is chosen
        canvas.hideNotify();
        Thread.sleep(100);
        int frames = timerFrames();
        Thread.sleep(500);
        assertEquals(frames, timerFrames());
        assertEquals(Boolean.TRUE, GameDriver.field(round, Level.class, "paused"));
        // LEFT_SOFT is the Resume choice on the pause.
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(Boolean.FALSE, GameDriver.field(round, Level.class, "paused"));
        GameDriver.canvas.setFrameRate(20);
        canvas.keyPressed(GameDriver.DOWN); // walk down to the danger line and stand there
        awaitEnd(60000);
        canvas.keyReleased(GameDriver.DOWN);
        assertEquals(LOSS, GameDriver.levelState());
        // This loss must come in phase 2 after exactly 1 bounce.
        assertEquals(2, intField("phase"));
        assertEquals(1, intField("bounces"));
        leaveRetryMenu();
    }

    /** Whether a thrown ball (x, y, -, dx, dy) crosses the middle third of a 40 x 50 player at (px, py). */
    static boolean hits(int[] ball, int px, int py) {
        // Moves the ball by (dx, dy) up to 40 times while y stays above -16. For a player at px
        // 100, a hit needs the ball's x or x + 12 strictly between 113 and 126, with y strictly
        // between py - 12 and py + 50.
        int x = ball[0], y = ball[1];
        for (int k = 0; k < 40 && y > -16; k++, x += ball[3], y += ball[4]) {
            boolean left = x > px + 13 && x < px + 26, right = x + 12 > px + 13 && x + 12 < px + 26;
            boolean rows = y > py - 12 && y < py + 50;
            if ((left || right) && rows) {
                return true;
            }
        }
        return false;
    }

    /** From the main menu or the arcade list into play of a game at a difficulty. */
    void start(int game, int difficulty) throws Exception {
        canvas = GameDriver.startToMainMenu();
        // The frame rate goes back to 1000 / frameDivisor, since an earlier test may have left it
        // at 20, 25 or 30.
        canvas.setFrameRate(1000 / GameScreen.frameDivisor);
        // Sets the same record values that startArcadeRound sets before the lists are opened.
        GameScreen.records[0] = 5;
        GameScreen.records[difficulty] = 5;
        // Only the main menu needs the arcade entry; after an earlier test the game may already be
        // on the list.
        if (GameDriver.state().equals("mm")) {
            GameDriver.chooseMainEntry(2);
        }
        GameDriver.await("ar");
        choose(game);
        GameDriver.await("arl");
        choose(difficulty);
        round = (Round2) GameDriver.passPagesToRound();
        GameDriver.skipToPlay();
        // The round must report the difficulty that was chosen.
        assertEquals(difficulty, intField("difficulty"));
    }

    void choose(int item) throws Exception {
        // Moves the cursor one item at a time toward item by reading the menu's selected index,
        // then selects.
        MenuItemView menu = (MenuItemView) GameDriver.field(canvas.currentScreen, CupScreen.class, "mainMenu");
        while (menu.selected != item) {
            GameDriver.press(menu.selected < item ? GameDriver.DOWN : GameDriver.UP);
        }
        GameDriver.press(GameDriver.SELECT);
    }

    void leaveRetryMenu() throws Exception {
        GameDriver.awaitLevelState(RETRY, 10000);
        // DOWN is sent only after clipDone, matching GameDriver's wait for a menu frame to grow.
        // Selecting entry 1 must lead back to the arcade list.
        canvas.setFrameRate(1000 / GameScreen.frameDivisor);
        MenuItemView panel = (MenuItemView) GameDriver.field(round, Level.class, "panel");
        while (panel.selected != 1) {
            while (!GameScreen.clipDone) {
                Thread.sleep(10);
            }
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.SELECT);
        GameDriver.await("ar");
    }

    void awaitEnd(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // Returns without failing on timeout; callers assert the level state.
        while (GameDriver.levelState() == 9 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
    }

    void tap(int key) {
        // Sends no pause between press and release, unlike GameDriver.press, which sleeps 150 ms
        // after each.
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    int timerFrames() throws Exception {
        // Reads the frame count of the round's timer, which the tests use to act once per frame
        // and to detect the pause.
        return ((Integer) GameDriver.field(round.timer, Level.Timer.class, "frames")).intValue();
    }

    Object field(String name) throws Exception {
        return GameDriver.field(round, Round2.class, name);
    }

    int intField(String name) throws Exception {
        // difficulty is held as a Byte; the other fields read here are Integer.
        return name.equals("difficulty") ? ((Byte) field(name)).intValue() : ((Integer) field(name)).intValue();
    }

    boolean bool(String name) throws Exception {
        return ((Boolean) field(name)).booleanValue();
    }
}
