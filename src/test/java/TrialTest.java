/*
 * Runs the MIDlet that demo.jad configures through GameDriver. Each test starts it to the menu,
 * picks an entry, waits for numbered scenes and compares the first screen line with the game's own
 * text. The After method stops the driver after each test.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** The demo and the up-sell that demo.jad configures, through the real MIDlet. */
public class TrialTest {
    private GameDriver game;

    @After
    public void stop() throws Exception {
        // Null when startToMenu threw before assigning, so there is nothing to stop.
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void theDemoRoundEndsAtItsTimeLimitOnTheDemoOverScreen() throws Exception {
        game = GameDriver.startToMenu("demo.jad");
        assertEquals(Arrays.asList("Buy", "Play Demo", "More Games", "Options", "Help", "About", "Exit"), game.lines());
        game.choose("Play Demo");
        game.waitForScene(35, 2000);
        game.press(GameDriver.KEY_SELECT);
        game.waitForScene(101, 5000);
        game.waitForScene(37, 15000);
        assertEquals(false, game.get("BaseScreen", "live"));
        assertEquals(game.text(570360269), game.lines().get(0));
        int elapsed = (Integer) game.call("BaseScreen", null, "getElapsedMillis");
        // A delta of 200 allows 9800 to 10200 ms, e.g. 10150 passes.
        assertEquals(10000, elapsed, 200);

        // Quitting a round leads there too.
        game.press(GameDriver.SOFT_RIGHT);
        // Leaves the demo-over screen for scene 22, where Play Demo is chosen again.
        game.waitForScene(22, 3000);
        game.choose("Play Demo");
        game.waitForScene(35, 2000);
        game.press(GameDriver.KEY_SELECT);
        game.waitForScene(101, 5000);
        game.pauseAndConfirm("Main Menu");
        game.waitForScene(37, 5000);
    }

    @Test
    public void moreGamesShowsTheUpSellMessage() throws Exception {
        game = GameDriver.startToMenu("demo.jad");
        game.choose("More Games");
        game.waitForScene(39, 2000);
        assertEquals(game.text(570360179), game.lines().get(0));
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(22, 3000);
    }
}

