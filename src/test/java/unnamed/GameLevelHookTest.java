/*
 * Plays arcade game index 3 at difficulty 0 through GameDriver, first to a loss by giving no
 * input, then, after the retry menu, to a win. The win comes from a loop that reads the round's
 * private fields once per tick and chooses at most one key action: dive, fire, release, or step
 * toward the fullest column. danger predicts the enemy's approach for that loop. Both rounds use
 * the static game field, which is read again from the current screen after the retry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Game index 3 (GameLevel type 8): hook the bottom items out of four columns, diving under the enemy. */
public class GameLevelHookTest {
    static GameLevel game;

    /**
     * Reads a private GameLevel field of the round held in game, so game must be set before any
     * call.
     */
    static Object get(String name) throws Exception {
        return GameDriver.field(game, GameLevel.class, name);
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    /** Frames until the enemy comes within 45 pixels of x, following moveEnemy's walk and turns. */
    static int danger(int enemyX, int dir, int x) {
        // Moves the enemy 5 pixels a frame for up to 40 frames and turns it once it passes -320 or
        // 480. For example, enemyX 100, dir -1 and x 40 reaches 80 on frame 4, the first position
        // within 45, so the method returns 4. A result of 40 means no danger in range.
        for (int k = 0; k < 40; k++) {
            if (Math.abs(enemyX - x) < 45) {
                return k;
            }
            enemyX += 5 * dir;
            dir = enemyX < -320 ? 1 : enemyX > 480 ? -1 : dir;
        }
        return 40;
    }

    @Test
    public void threeCatchesLoseAndPullingEveryItemWins() throws Exception {
        GameDriver.startToMainMenu();
        game = (GameLevel) GameDriver.startArcadeRound(3, 0);
        GameDriver.skipToPlay();
        GameDriver.canvas.setFrameRate(20);
        // loss: standing at the surface, the enemy catches the player on every pass (or a column overflows)
        GameDriver.awaitLevelState(11, 60000);
        int[] stacks = (int[]) get("stackHeights");
        // Either ending counts: three catches, or state 2 with some column above 5.
        assertTrue(num("caughtTimes") == 3 || num("state") == 2 && Math.max(Math.max(stacks[0], stacks[1]), Math.max(stacks[2], stacks[3])) > 5);
        System.out.println("type 8 loss: caught " + num("caughtTimes") + " times, state " + num("state"));

        GameDriver.awaitLevelState(16, 10000);
        // The retry menu is driven at 1000 / 12 = 83 before play goes back to 20.
        GameDriver.canvas.setFrameRate(1000 / 12);
        GameDriver.press(GameDriver.SELECT);
        GameDriver.skipToPlay();
        game = (GameLevel) GameDriver.canvas.currentScreen;
        GameDriver.canvas.setFrameRate(20);
        boolean fire = false, down = false;
        // last starts at -2 so the first tick read is new; pressed keeps the tick on which SELECT
        // went down.
        long last = -2, pressed = 0, end = System.currentTimeMillis() + 180000;
        while (GameDriver.levelState() == 9 && System.currentTimeMillis() < end) {
            long tick = ((Long) get("tickCount")).longValue();
            // The loop acts once per new tick, and only while state is 0.
            if (tick == last || num("state") != 0) {
                Thread.sleep(1);
                continue;
            }
            last = tick;
            int[][] pos = (int[][]) get("actorPositions");
            stacks = (int[]) get("stackHeights");
            boolean[] falling = (boolean[]) get("columnFalling");
            int column = num("column");
            // Index 36 is the player and 35 the enemy. columnX is the player's x at the chosen
            // column: 12, 44, 76 or 108 for columns 0 to 3.
            int x = pos[36][0], columnX = 20 + 128 * column / 4 - 8;
            int near = danger(pos[35][0], num("enemyDir"), x);
            boolean hookOut = ((Boolean) get("hookOut")).booleanValue();
            // A held DOWN is released only once the enemy is 20 or more frames away.
            if (down) {
                if (near >= 20) {
                    GameDriver.canvas.keyReleased(GameDriver.DOWN);
                    down = false;
                }
            } else if (fire) {
                // SELECT is held for at least 2 ticks and let go when the hook is back in, or
                // early when the enemy is within 4 frames.
                if (tick >= pressed + 2 && !hookOut || near <= 4) {
                    GameDriver.canvas.keyReleased(GameDriver.SELECT);
                    fire = false;
                }
            } else if (near <= 4 && pos[36][1] == 140) {
                GameDriver.canvas.keyPressed(GameDriver.DOWN);
                down = true;
            } else if (pos[36][1] == 140 && x == columnX && !((Boolean) get("diving")).booleanValue()) {
                // Picks the column with the most items, counting a falling one as 1 more, with
                // ties going to the nearest. One step key is sent, and nothing more happens until
                // x reaches the new columnX.
                int target = column;
                for (int i = 0; i < 4; i++) {
                    int load = stacks[i] + (falling[i] ? 1 : 0), best = stacks[target] + (falling[target] ? 1 : 0);
                    if (load > best || load == best && Math.abs(i - column) < Math.abs(target - column)) {
                        target = i;
                    }
                }
                if (target != column) {
                    GameDriver.canvas.keyPressed(target < column ? GameDriver.LEFT : GameDriver.RIGHT);
                    GameDriver.canvas.keyReleased(target < column ? GameDriver.LEFT : GameDriver.RIGHT);
                } else if (stacks[column] > 0 && near >= 32) {
                    GameDriver.canvas.keyPressed(GameDriver.SELECT);
                    fire = true;
                    pressed = tick;
                }
            }
        }
        GameDriver.awaitLevelState(10, 30000);
        // A win must come with every target caught and waveIndex at 10.
        assertEquals(num("targetCount"), num("caughtCount"));
        assertEquals(10, num("waveIndex"));
    }
}
