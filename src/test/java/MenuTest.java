/*
 * Drives the real MIDlet through GameDriver to check the menus. Each test starts a fresh game,
 * walks the scenes by key presses and asserts on Engine's fields, which it reads by reflection.
 * The After method ends the game loop so that the next test's MIDlet runs alone. Tests that
 * restart the game pass the earlier run's record store manager to check what survives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.microemu.MIDletBridge;
import org.junit.Test;

/** The start, Options, Help and About, Exit and the level select, through the real MIDlet. */
public class MenuTest {
    private GameDriver game;

    @After
    public void stop() throws Exception {
        // JUnit makes a new instance for each test, so game is still null if start threw.
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void startsThroughTheSoundQuestionToTheMainMenu() throws Exception {
        game = GameDriver.start("game.jad", null);
        game.waitForScene(55, 10000);
        assertEquals("Enable sound?", game.text(570360145));
        // Down moves to the second answer; the assertion after the title expects that answer to
        // turn sound on.
        game.press(GameDriver.KEY_DOWN);
        game.press(GameDriver.KEY_SELECT);
        game.waitFor("the title", () -> game.scene() == 14, 15000);
        assertEquals(true, game.get("Engine", "soundOn"));
        game.waitFor("the title's picture", () -> (Boolean) game.call("LayerRenderer", game.get("Engine", "splashLayer"), "isComplete"), 5000);
        game.press(GameDriver.KEY_SELECT);
        game.waitForScene(22, 5000);
        assertEquals(Arrays.asList("Play", "Options", "Help", "About", "Exit"), game.lines());
    }

    @Test
    public void optionsToggleSoundAndKeepTheDifficultyAcrossARestart() throws Exception {
        game = GameDriver.startToMenu("game.jad");
        game.choose("Options");
        game.waitForScene(27, 3000);
        assertEquals(Arrays.asList("Sound", "Off", "Difficulty", "Easy"), game.lines());
        // Selecting the first item toggles sound at once, without leaving the screen.
        game.press(GameDriver.KEY_SELECT);
        assertEquals(true, game.get("Engine", "soundOn"));
        assertEquals("On", game.lines().get(1));
        game.press(GameDriver.KEY_DOWN);
        // Down, then select, steps the difficulty from Easy to Normal.
        game.press(GameDriver.KEY_SELECT);
        assertEquals("Normal", game.lines().get(3));
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(22, 3000);
        // Leaving Options saves the settings: record 1 of the store starts with the difficulty as
        // an int, 1 for Normal.
        byte[] record = game.recordStores.openRecordStore("cook.1p_0", false).getRecord(1);
        assertEquals(1, new DataInputStream(new ByteArrayInputStream(record)).readInt());

        game.stop();
        // The same in-memory record store manager is handed to the new run, so the saved
        // difficulty must be read back at start.
        game = GameDriver.start("game.jad", game.recordStores);
        game.toMenu();
        assertEquals(1, game.get("Engine", "settingsValue"));
        game.choose("Options");
        game.waitForScene(27, 3000);
        assertEquals("Normal", game.lines().get(3));
    }

    @Test
    public void helpScrollsAndAboutShowsTheVersion() throws Exception {
        game = GameDriver.startToMenu("game.jad");
        game.choose("Help");
        game.waitForScene(28, 3000);
        assertEquals(game.text(570360121), game.lines().get(0));
        // A range above 1 means the help text is longer than one page, so holding down must move
        // the offset.
        assertTrue((Integer) game.get("Engine", "scrollRange") > 1);
        game.hold(GameDriver.KEY_DOWN, 300);
        assertTrue((Integer) game.get("Engine", "scrollOffset") > 0);
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(22, 3000);
        game.choose("About");
        game.waitForScene(29, 3000);
        assertTrue(game.lines().get(0), game.lines().get(0).contains("v1.0.0"));
        game.press(GameDriver.SOFT_RIGHT);
        game.waitForScene(22, 3000);
    }

    @Test
    public void textDrawsOnlyInsideTheClipItIsGiven() throws Exception {
        game = GameDriver.start("game.jad", null);
        game.waitForScene(55, 10000);
        Image image = Image.createImage(60, 20);
        // Four wide glyphs are drawn into a clip covering columns 5 to 14; the mutable image
        // starts white, so any non-white pixel outside those columns fails the test.
        game.call("TextFont", game.get("TextFont", "MEDIUM"), "drawCharsClipped", image.getGraphics(),
                "WWWW".toCharArray(), 0, 4, 0, 0, 5, 0, 10, 20, 20);
        int[] pixels = new int[60 * 20];
        image.getRGB(pixels, 0, 60, 0, 0, 60, 20);
        boolean drawn = false;
        for (int i = 0; i < pixels.length; i++) {
            // i % 60 is the pixel's column in the 60-pixel-wide image.
            boolean inside = i % 60 >= 5 && i % 60 < 15;
            assertTrue("a pixel outside the clip at " + i, inside || pixels[i] == 0xFFFFFFFF);
            drawn |= inside && pixels[i] != 0xFFFFFFFF;
        }
        // Guards against a pass in which nothing was drawn at all.
        assertTrue(drawn);
    }

    @Test
    public void exitAsksFirstAndYesDestroysTheMidlet() throws Exception {
        game = GameDriver.startToMenu("game.jad");
        game.choose("Exit");
        game.waitForScene(33, 3000);
        assertEquals(Arrays.asList("No", "Yes"), game.lines());
        // No must return to the main menu without ending anything.
        game.choose("No");
        game.waitForScene(22, 3000);
        game.choose("Exit");
        game.waitForScene(33, 3000);
        game.choose("Yes");
        // Yes destroys the MIDlet, seen as the emulator's current MIDlet changing; the game is
        // left in scene 42.
        game.waitFor("the MIDlet's end", () -> MIDletBridge.getCurrentMIDlet() != game.midlet, 5000);
        assertEquals(42, game.scene());
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void levelSelectSwitchesLevelsAndStartsTheChosenOne() throws Exception {
        game = GameDriver.startToMenu("game.jad");
        game.choose("Play");
        game.waitForScene(51, 3000);
        assertEquals(0, game.get("Engine", "levelIndex"));
        // Right moves to the second level.
        game.press(GameDriver.KEY_RIGHT);
        assertEquals(1, game.get("Engine", "levelIndex"));
        game.press(GameDriver.KEY_LEFT);
        // Two left presses from the second level are expected to end on it again.
        game.press(GameDriver.KEY_LEFT);
        assertEquals(1, game.get("Engine", "levelIndex"));
        int[] names = (int[]) game.get("Engine", "titleKeys");
        assertEquals("Bakery", game.text(names[1]));
        assertEquals("Kitchen", game.text(names[0]));
        // Selecting starts the round of the level shown, the second one.
        game.press(GameDriver.KEY_SELECT);
        game.waitForScene(101, 5000);
        assertEquals("GameScene", game.get("Engine", "screen").getClass().getName());
        // The second level plays two difficulty steps faster: Easy gives drops of speed 6.
        assertEquals(3, game.call("BaseScreen", null, "getDifficulty"));
        assertEquals(6, game.get("GameScene", "dropSpeed"));
    }
}
