import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Runs the game's MIDlet in MicroEmulator in-process, as org.microemu.app.Headless does, and reaches
 * the game's classes through the MIDlet's own class loader: only those classes find the resources.
 */
final class GameDriver {
    static final int KEY_UP = '2';
    static final int KEY_DOWN = '8';
    static final int KEY_LEFT = '4';
    static final int KEY_RIGHT = '6';
    static final int KEY_SELECT = '5';
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    final MIDlet midlet;
    final RecordStoreManager recordStores;
    private final ClassLoader loader;

    private GameDriver(MIDlet midlet, RecordStoreManager recordStores) {
        this.midlet = midlet;
        this.recordStores = recordStores;
        this.loader = midlet.getClass().getClassLoader();
    }

    /** Starts the MIDlet with the JAD; recordStores, if given, are those of an earlier run. */
    static GameDriver start(String jad, RecordStoreManager recordStores) throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclasspath", "target/classes",
                "--propertiesjad", jad, "AppConfig"));
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
        if (recordStores != null) {
            emulator.setRecordStoreManager(recordStores);
        }
        emulator.initMIDlet(true);
        GameDriver driver = new GameDriver(MIDletBridge.getCurrentMIDlet(), emulator.getRecordStoreManager());
        driver.waitFor("the game canvas", () -> driver.get("Engine", "canvas") != null, 10000);
        return driver;
    }

    /** Starts the plain game and answers the sound question and the title: the main menu. */
    static GameDriver startToMenu(String jad) throws Exception {
        GameDriver driver = start(jad, null);
        driver.toMenu();
        return driver;
    }

    void toMenu() throws Exception {
        waitForScene(55, 10000);
        press(KEY_SELECT);
        waitFor("the title", () -> scene() == 14, 15000);
        waitFor("the title's picture", () -> (Boolean) call("LayerRenderer", get("Engine", "splashLayer"), "isComplete"),
                5000);
        press(KEY_SELECT);
        waitForScene(22, 5000);
        waitFor("the menu's items", () -> (Boolean) call("LayerRenderer", get("Engine", "titleLayer"), "isComplete"),
                5000);
    }

    /** From the main menu: the level select, then the first level's round. */
    void playLevel() throws Exception {
        choose("Play");
        waitForScene(51, 3000);
        press(KEY_SELECT);
        waitForScene(101, 5000);
    }

    /** From a round: the pause menu, the item and Yes to its question. */
    void pauseAndConfirm(String item) throws Exception {
        press(SOFT_RIGHT);
        waitForScene(32, 2000);
        choose(item);
        waitForScene(33, 2000);
        choose("Yes");
    }

    /** Ends the game loop, so that the next MIDlet runs alone. */
    void stop() throws Exception {
        set("Engine", "gameThread", null);
    }

    int scene() {
        return (Integer) get("Engine", "scene");
    }

    /** The items or the message on screen. */
    List<String> lines() {
        return Arrays.asList((String[]) get("Engine", "textLines"));
    }

    String text(int id) {
        return (String) call("Engine", null, "text", id);
    }

    void press(int keyCode) throws Exception {
        hold(keyCode, 200);
    }

    /** Keeps the key down for a while: some screens read keys that are held at a frame. */
    void hold(int keyCode, int millis) throws Exception {
        key("keyPressed", keyCode);
        Thread.sleep(millis);
        key("keyReleased", keyCode);
        Thread.sleep(100);
    }

    /** keyPressed or keyReleased, as the emulator hands them to the canvas. */
    void key(String event, int keyCode) {
        call("GameCanvas", get("Engine", "canvas"), event, keyCode);
    }

    /** Moves the menu's selection to the item and selects it. */
    void choose(String item) throws Exception {
        int index = lines().indexOf(item);
        if (index < 0) {
            throw new AssertionError(item + " is not among " + lines());
        }
        while ((Integer) get("Engine", "selectedIndex") != index) {
            press(KEY_DOWN);
        }
        press(KEY_SELECT);
    }

    /** Waits for the scene and two frames more: the soft keys follow the scene a frame later. */
    void waitForScene(int scene, long millis) throws Exception {
        waitFor("scene " + scene, () -> scene() == scene, millis);
        Thread.sleep(150);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " in scene " + get("Engine", "scene"));
            }
            Thread.sleep(20);
        }
    }

    Object get(String className, String fieldName) {
        try {
            Field field = loader.loadClass(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    Object field(Object target, String fieldName) {
        try {
            Field field = target.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    void set(String className, String fieldName, Object value) throws Exception {
        Field field = loader.loadClass(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, value);
    }

    Object call(String className, Object target, String methodName, Object... args) {
        try {
            for (Method method : loader.loadClass(className).getDeclaredMethods()) {
                if (method.getName().equals(methodName) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no method " + className + "." + methodName);
    }
}
