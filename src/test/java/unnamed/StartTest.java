/*
 * Drives the game to its main menu, checks that one DOWN press moves the menu cursor, then checks
 * that main entry 8 stops the canvas loop.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsIntoTheMainMenuAndExitEnds() throws Exception {
        GameDriver.startToMainMenu();
        GameDriver.press(GameDriver.DOWN);
        // The private cursorPos of the current CupScreen is read by reflection, and one DOWN press
        // must leave it at 1.
        assertEquals(1, ((Integer) GameDriver.field(GameDriver.canvas.currentScreen, CupScreen.class, "cursorPos")).intValue());
        GameDriver.press(GameDriver.UP);
        GameDriver.chooseMainEntry(8);
        // Exit stops the game loop
        assertEquals(Boolean.FALSE, GameDriver.field(GameDriver.canvas, BaseCanvas.class, "running"));
    }
}
