import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: hands the application properties to Engine and drives the game canvas through the
 * MIDlet's life.
 */
public final class AppConfig extends MIDlet {
    private GameCanvas canvas;

    public final String get(String key, String defaultValue) {
        String value = getAppProperty(key);
        return value != null ? value : defaultValue;
    }

    protected final void startApp() {
        Engine.app = this;
        if (canvas == null) {
            canvas = Engine.createGameCanvas();
        }
        Engine.display.setCurrent(canvas);
        Engine.resumeGame();
    }

    protected final void pauseApp() {
        Engine.pauseGame(true);
    }

    protected final void destroyApp(boolean unconditional) {
        Engine.stopSound();
    }
}
