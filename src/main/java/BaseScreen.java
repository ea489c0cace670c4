import javax.microedition.lcdui.Graphics;

/**
 * The base of a mini-game screen, and the round it plays: its clock, score, end banner and results.
 */
public abstract class BaseScreen {
    /**
     * A round lasts this many milliseconds of running time.
     */
    private static final int ROUND_MILLIS = 30000;
    /**
     * The banner's star animation in group 10.
     */
    private static final int STAR_ANIMATION = 8;

    public static int sceneType;
    public static int stage;
    public static int score;
    /**
     * Running time of the round in milliseconds.
     */
    static int elapsed;
    private static int level;
    private static int gameType;
    private static int rating;
    private static boolean live;
    private static boolean running;
    private static boolean scoreSet;
    private static boolean holding;
    private static boolean held;

    public abstract boolean init();

    public abstract void render(Graphics g);

    /**
     * Returns the next scene.
     */
    public abstract int update(int delta);

    public abstract void dispose();

    public abstract void onAction(int action);

    /**
     * Entry to scene 101, after init and on each return from the pause menu; the clock goes on.
     */
    public void enter(int scene) {
        running = true;
    }

    public static void load(int level) {
        BaseScreen.level = level;
        sceneType = 12;
        Engine.transition(sceneType, 100);
    }

    /**
     * Loading steps 0-4: the in-game pause menu and the end banner.
     */
    public static void setMode(int step) {
        Engine.loadGroup(10, 0);
        Engine.initTitle();
    }

    public static void reset() {
        if (live) {
            Engine.screen.dispose();
        }
    }

    public static boolean advanceMenu(int delta) {
        return Engine.keyDown(16);
    }

    public static void paint(Graphics g) {
        int centre = Engine.screenWidth / 2;
        g.setColor(6182262);
        g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
        TextFont.LARGE.drawStringAligned(g, String.valueOf(score), centre, Engine.screenHeight / 3, 17);
        int y = Engine.screenHeight / 2;
        g.setColor(16772608);
        for (int i = 0; i < 3; i++) {
            if (i < rating) {
                g.fillRect(centre - 34 + i * 24, y, 20, 20);
            } else {
                g.drawRect(centre - 34 + i * 24, y, 19, 19);
            }
        }
    }

    public static void setGameType(int type) {
        gameType = type;
    }

    /**
     * 1 to 5: the options' difficulty, two steps more on the second level.
     */
    public static int getDifficulty() {
        return Engine.settingsValue + 2 * level + 1;
    }

    public static void prepareRound() {
        elapsed = 0;
        score = 0;
        rating = 0;
        running = false;
        scoreSet = false;
        holding = false;
        held = false;
        Engine.initEffects(0);
        live = true;
    }

    public static void endRound() {
        Engine.releaseEffects();
        live = false;
    }

    public static void stopRound() {
        running = false;
    }

    public static void updateTimer(int delta) {
        if (running) {
            elapsed += delta;
        }
    }

    public static int getElapsedMillis() {
        return elapsed;
    }

    public static boolean isRunning() {
        return running;
    }

    public static boolean isOver() {
        return elapsed >= ROUND_MILLIS;
    }

    public static int computeScore(int value) {
        return value;
    }

    /**
     * Keeps the score and lets the end banner fall; kinds 2 and 3 throw stars.
     */
    public static void setScore(int value) {
        score = value;
        scoreSet = true;
        held = false;
        Engine.startEffect(new LayerRenderer().setGroup(10, 0), new SpritePool(10, 0, STAR_ANIMATION, 3, 1),
                rateScore(value, false));
    }

    public static boolean isScoreSet() {
        return scoreSet;
    }

    public static void updateEffects(int delta) {
        Engine.updateEffects();
        holding = Engine.tickEffect(delta);
        held |= holding;
    }

    public static boolean isWaitingForKey() {
        return holding;
    }

    /**
     * True once the banner has held and run out.
     */
    public static boolean isSkipped() {
        return held && !holding;
    }

    /**
     * 0 below 25, 1 below 50, 2 below 75, else 3.
     */
    public static int rateScore(int value, boolean unused) {
        return Math.min(value / 25, 3);
    }

    public static int finish(int rating) {
        BaseScreen.rating = rating;
        stopRound();
        return 106;
    }

    public static void showFeedback(int x, int y, int kind) {
        Engine.spawnEffect(x, y, 0, 0, 0, kind);
    }

    /**
     * The feedback labels and the seconds left.
     */
    public static void drawHud(Graphics g) {
        Engine.drawEffects(g);
        int seconds = (Math.max(ROUND_MILLIS - elapsed, 0) + 999) / 1000;
        TextFont.MEDIUM.drawStringAligned(g, String.valueOf(seconds), Engine.screenWidth - 4, 4, 24);
    }

    public static void drawOverlay(Graphics g) {
        Engine.drawEffect(g);
    }

    /**
     * 0 to bound - 1; a bound of zero or below draws 0.
     */
    public static int randomInt(int bound) {
        return Engine.randomInt(0, Math.max(bound, 0));
    }
}
