/*
 * Abstract screen contract: setup, a finished check, mode switching, painting and a per-index
 * width query.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The screen methods that TileTable overrides.
 */
public abstract class GameScreen {
    public abstract void init();

    public abstract boolean isFinished();

    public abstract void setMode(int mode);

    public abstract void paint(Graphics graphics);

    public abstract int getWidth(int index);
}
