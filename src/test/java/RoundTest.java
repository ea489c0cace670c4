/*
 * Plays rounds of the catch game through GameDriver and checks catches, misses, scoring, the saved
 * best score and the pause menu. drops reads the live screen's dropData rows, and
 * columnWithLowestDropBetween uses them to find a column whose catchable drop lies in a height
 * band. The tests and finishRound then press that column's key, '7' plus the column. finishRound
 * plays until the end banner holds, then steps through the results back to the level select and
 * returns the score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/** A round of the catch game and its pause menu, through the real MIDlet. */
public class RoundTest {
    private GameDriver game;

    @After
    public void stop() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    private void startRound(String jad) throws Exception {
        game = GameDriver.startToMenu(jad);
        game.playLevel();
    }

    private int[][] drops() {
        return (int[][]) game.field(game.get("Engine", "screen"), "dropData");
    }

    /** The column whose lowest drop, the one that 7, 8 or 9 picks, lies between the heights, or -1. */
    private int columnWithLowestDropBetween(int top, int bottom) {
        for (int column = 0; column < 3; column++) {
            // lowest starts at 0, so a column with no matching drop scores 0 and is never picked,
            // because every caller passes a top of at least 1.
            int lowest = 0;
            for (int[] drop : drops()) {
                // A row counts if field 4 is not -1, field 5 is the column, and field 3 is 1, or 4
                // with field 6 above 0; field 1 is its height, and the largest wins.
                if (drop[4] != -1 && drop[5] == column && (drop[3] == 1 || drop[3] == 4 && drop[6] > 0) && drop[1] > lowest) {
                    lowest = drop[1];
                }
            }
            // Columns are tried left to right, so when columns 0 and 2 both qualify, 0 is
            // returned.
            if (lowest >= top && lowest <= bottom) {
                return column;
            }
        }
        return -1;
    }

    private int count(String field) {
        return (Integer) game.field(game.get("Engine", "screen"), field);
    }

    @Test
    public void aRoundCatchesAndBreaksDropsEndsAndKeepsTheBestScore() throws Exception {
        startRound("game.jad");
        // Too early: a drop far above the catch line breaks.
        game.waitFor("a high drop", () -> columnWithLowestDropBetween(1, 30) != -1, 10000);
        int column = columnWithLowestDropBetween(1, 30);
        // Column 0 is key 7, 1 is 8 and 2 is 9; pressing while the drop is still high counts a
        // miss, not a hit.
        game.press('7' + column);
        assertEquals(1, count("missCount"));
        assertEquals(0, count("hitCount"));

        // At the catch line: the drop is caught, sparks fly and the catcher's column lights up.
        game.waitFor("a drop at the catch line", () -> columnWithLowestDropBetween(70, 76) != -1, 10000);
        int caught = columnWithLowestDropBetween(70, 76);
        // The key is pressed but not yet released, so the catch and its effects are checked while
        // it is down.
        game.key("keyPressed", '7' + caught);
        game.waitFor("the catch", () -> count("hitCount") == 1, 1000);
        assertEquals(1, game.get("Engine", "combo"));
        int[][] labels = (int[][]) game.get("Engine", "effects");
        // At least one effect row must have field 5 non-zero and field 6 equal to 2.
        assertTrue(Arrays.stream(labels).anyMatch(label -> label[5] != 0 && label[6] == 2));
        Object burst = ((Object[]) game.field(game.field(game.get("Engine", "screen"), "effectPool"), "slots"))[0];
        assertEquals(true, game.field(burst, "active"));
        game.key("keyReleased", '7' + caught);
        // After the release, mode is the caught column plus one, and that column's slotData field
        // 6 is 1.
        assertEquals(caught + 1, count("mode"));
        assertEquals(1, ((int[][]) game.field(game.get("Engine", "screen"), "slotData"))[caught][6]);
        game.waitFor("the sparks", () -> Arrays.stream((int[][]) game.get("Engine", "bubbles")).anyMatch(spark -> spark[5] > 0), 2000);

        // After 30 s of running time the banner falls and holds; fire shows the results.
        int score = finishRound(true);
        // Any round can score 0 by chance: play again until a best score is kept.
        for (int round = 0; score == 0 && round < 3; round++) {
            game.press(GameDriver.KEY_SELECT);
            game.waitForScene(101, 5000);
            score = finishRound(true);
        }
        // The best score is kept as the first byte of storedScores and must equal this round's
        // score.
        assertTrue(score > 0 && score < 100);
        assertEquals(score, ((byte[]) game.get("Engine", "storedScores"))[0]);

        // A round with 17 or more misses scores 0 and leaves the best as it was.
        game.press(GameDriver.KEY_SELECT);
        game.waitForScene(101, 5000);
        assertEquals(0, finishRound(false));
        assertEquals(score, ((byte[]) game.get("Engine", "storedScores"))[0]);

        game.stop();
        // A new run with the same record stores must show the same best score at the level select.
        game = GameDriver.start("game.jad", game.recordStores);
        game.toMenu();
        game.choose("Play");
        game.waitForScene(51, 3000);
        assertEquals(score, ((byte[]) game.get("Engine", "storedScores"))[0]);
    }

    /**
     * Plays the round on to the banner, catching each drop at the catch line if asked, then shows the results
     * and goes back to the level select. Returns the score.
     */
    private int finishRound(boolean catching) throws Exception {
        while (!(Boolean) game.call("BaseScreen", null, "isWaitingForKey")) {
            // The band of 70 to 88 is wider than the one used for the single catch above, giving
            // the loop more chances per drop.
            int column = catching ? columnWithLowestDropBetween(70, 88) : -1;
            if (column != -1) {
                int hits = count("hitCount");
                game.key("keyPressed", '7' + column);
                // The wait also ends once the round is over, so a drop that is still uncaught at
                // 30 s does not time it out.
                game.waitFor("a catch", () -> count("hitCount") > hits || (Boolean) game.call("BaseScreen", null, "isOver"),
                        1000);
                game.key("keyReleased", '7' + column);
            }
            Thread.sleep(20);
        }
        // The banner only holds after 30000 ms of running time.
        assertTrue((Integer) game.call("BaseScreen", null, "getElapsedMillis") >= 30000);
        assertTrue(catching || count("missCount") >= 17);
        // Select moves from the holding banner to the results in scene 106, where the score is
        // read; a second select goes to the level select.
        game.press(GameDriver.KEY_SELECT);
        game.waitForScene(106, 2000);
        int score = (Integer) game.get("BaseScreen", "score");
        game.press(GameDriver.KEY_SELECT);
        game.waitForScene(51, 5000);
        return score;
    }

    @Test
    public void thePauseMenuResumesTheSameRoundAndItsOtherItemsWork() throws Exception {
        startRound("game.jad");
        Object round = game.get("Engine", "screen");
        // More than a second of play before pausing gives the frozen clock a non-zero value to
        // compare.
        game.waitFor("a second of play", () -> (Integer) game.call("BaseScreen", null, "getElapsedMillis") > 1000, 5000);
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(32, 2000);
        assertEquals(Arrays.asList("Resume", "Restart", "Sound    Off", "Help", "Main Menu"), game.lines());
        int paused = (Integer) game.call("BaseScreen", null, "getElapsedMillis");
        // Half a second in the pause menu must not add to the round's time.
        Thread.sleep(500);
        assertEquals(paused, game.call("BaseScreen", null, "getElapsedMillis"));

        // The label shows the current state, so choosing Sound Off turns sound on and relabels the
        // item.
        game.choose("Sound    Off");
        assertEquals(true, game.get("Engine", "soundOn"));
        assertEquals("Sound    On", game.lines().get(2));
        game.choose("Help");
        game.waitForScene(28, 2000);
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(32, 2000);
        game.choose("Resume");
        game.waitForScene(101, 2000);
        // Resume must continue the same screen object, not a new round, with its clock going on
        // from the paused value.
        assertSame(round, game.get("Engine", "screen"));
        game.waitFor("the clock going on", () -> (Integer) game.call("BaseScreen", null, "getElapsedMillis") > paused, 2000);
        assertTrue((Integer) game.call("BaseScreen", null, "getElapsedMillis") < paused + 2000);

        // The game hidden and shown again opens the pause menu.
        Object canvas = game.get("Engine", "canvas");
        // hideNotify, then showNotify, as the platform calls them when the canvas is hidden and
        // shown, must open the pause menu; soft right then resumes the round with the text hidden.
        game.call("GameCanvas", canvas, "hideNotify");
        game.call("GameCanvas", canvas, "showNotify");
        game.waitForScene(32, 2000);
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(101, 2000);
        assertFalse((Boolean) game.get("Engine", "textVisible"));
    }

    @Test
    public void mainMenuAndRestartAskFirstAndDisposeTheRound() throws Exception {
        startRound("game.jad");
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(32, 2000);
        game.choose("Main Menu");
        game.waitForScene(33, 2000);
        assertEquals(Arrays.asList("No", "Yes"), game.lines());
        // No returns to the pause menu with the round still live.
        game.choose("No");
        game.waitForScene(32, 2000);
        assertEquals(true, game.get("BaseScreen", "live"));
        game.choose("Main Menu");
        game.waitForScene(33, 2000);
        // Yes disposes of the round: live goes false and Engine's effects are released to null.
        game.choose("Yes");
        game.waitForScene(22, 5000);
        assertEquals(false, game.get("BaseScreen", "live"));
        assertNull(game.get("Engine", "effects"));

        game.playLevel();
        // Restart, once confirmed, ends in the level select with the round disposed of.
        game.pauseAndConfirm("Restart");
        game.waitForScene(51, 5000);
        assertEquals(false, game.get("BaseScreen", "live"));
    }
}
