package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game index 0 (GameLevel type 4): run up by tapping left, fire inside the meter window, four jumps. */
public class GameLevelRunTest {
    static GameLevel game;

    static int get(String name) throws Exception {
        Object value = GameDriver.field(game, GameLevel.class, name);
        return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Number) value).intValue();
    }

    static void tap(int code) {
        GameDriver.canvas.keyPressed(code);
        GameDriver.canvas.keyReleased(code);
    }

    /** Whether fire at this marker value lands inside the centred window (difficulty 0: 20 of 80 pixels). */
    static boolean hits(int marker) {
        return 80 * marker / 100 > 30 && 80 * marker / 100 < 50;
    }

    /** skipToPlay, but failing (not hanging) when the intro panel is never painted. */
    static void toPlay() throws Exception {
        GameDriver.awaitLevelState(4, 20000);
        long end = System.currentTimeMillis() + 20000;
        while (!GameScreen.clipDone && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue("the intro panel was never painted", GameScreen.clipDone);
        GameDriver.skipToPlay();
    }

    @Test
    public void aMissLosesAndFourTimedJumpsWin() throws Exception {
        GameDriver.startToMainMenu();
        game = (GameLevel) GameDriver.startArcadeRound(0, 0);
        toPlay();
        // the meter's sheet is cut into 6 x 1 frames: cells of 8 x 8, ten across the 80 pixels
        TileMap cells = ((TileMap[]) GameDriver.field(game, GameLevel.class, "hudSprites"))[2];
        assertEquals(8, cells.width);
        assertEquals(8, cells.height);
        GameDriver.canvas.setFrameRate(20);
        // loss: fire before the runner stands at the jump point is a miss (state 2)
        while (get("tickCount") < 30) {
            Thread.sleep(2);
        }
        tap(GameDriver.SELECT);
        GameDriver.awaitLevelState(11, 30000);
        assertEquals(2, get("state"));
        assertEquals(1, get("levelDone"));

        // retry from the menu after the loss, then play to the win
        GameDriver.awaitLevelState(16, 10000);
        GameDriver.canvas.setFrameRate(1000 / 12);
        GameDriver.press(GameDriver.SELECT);
        toPlay();
        game = (GameLevel) GameDriver.canvas.currentScreen;
        GameDriver.canvas.setFrameRate(20);
        int jumps = 0;
        long end = System.currentTimeMillis() + 120000;
        while (GameDriver.levelState() == 9 && get("state") != 3 && System.currentTimeMillis() < end) {
            if (get("state") == 4 && get("tickCount") >= 30) {
                if (get("runSpeed") < 5) {
                    tap(GameDriver.LEFT);
                }
                int marker = get("meterCount");
                int next = marker + 2 * 3 * get("direction");
                if (get("runUpPhase") == 6 && get("meterFlag") == 1 && hits(marker) && hits(next)) {
                    tap(GameDriver.SELECT);
                    while (get("state") == 4) {
                        Thread.sleep(1);
                    }
                    assertEquals(1, get("state"));
                    jumps++;
                }
            }
            Thread.sleep(5);
        }
        assertEquals(4, jumps);
        System.out.println("type 4 win: seconds left " + game.timer.getSeconds() + " of 75");
        GameDriver.awaitLevelState(10, 60000);
        assertEquals(0, get("jumpsLeft"));
        assertTrue(get("tickCount") >= 550);
    }
}
