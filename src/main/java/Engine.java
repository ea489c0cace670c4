import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

// Top-level game engine — scene-driven state machine.
//
// Scene transitions are implemented via the changeScene() method.


public final class Engine {
    private static final int[] rotationTable = {0, DirectGraphics.FLIP_VERTICAL, DirectGraphics.FLIP_HORIZONTAL,
            DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL,
            DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90,
            DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL | DirectGraphics.ROTATE_90,
            DirectGraphics.ROTATE_90, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90};
    private short[] pixels;
    private int packedSize;

    private static String[] wrappedLines = new String[30];
    private static String[] words = new String[80];
    private static int wordCount;
    private static boolean textDone;
    private static int lineCount;
    private static int scrollTop;
    private static int visibleLines;
    private static LayerRenderer textLayer;
    private static int bubbleRange;
    private static int bubbleScale;
    private static int[][] bubbles = new int[10][11];
    private static LayerRenderer bubbleLayer;
    private static int[][] particleData = new int[10][10];
    private static LayerRenderer particleLayer;
    private static int particleAccel = 3;
    private static int particleLimit;

    private static int bestCombo;
    private static int comboHits;
    private static int combo;

    private static int idxY = 1;
    private static int idxVX = 2;
    private static int idxVY = 3;
    private static int idxActive = 5;
    private static int idxKind = 6;
    private static int idxFriction = 7;
    private static int fieldCount = 8;

    private static int[][] effects;

    public static int[][] palette = {{255, 231, 137}, {255, 231, 137}, {255, 172, 139}, {255, 172, 139},
            {255, 231, 137}};

    private static int fadeX;
    private static int fadeY;
    private static int fadeW;
    private static int fadeH;
    private static int fadeR;
    private static int fadeG;
    private static int fadeB;
    private static int fadeTargetR;
    private static int fadeTargetG;
    private static int fadeTargetB;
    private static int fadeStep;
    private static int fadeDirR;
    private static int fadeDirG;
    private static int fadeDirB;

    private static int effectKind;
    private static int effectPhase;
    private static int effectWidth;
    private static int effectHeight;
    private static int effectHold;
    private static int effectBody;

    private static int[] anchor = new int[2];
    private static SpritePool sprites;
    private static LayerRenderer anchorLayer;
    private static boolean fxActive;

    private static int[] bodyX;
    private static int[] bodyY;
    private static int[] bodyVX;
    private static int[] bodyVY;
    private static int[] bodyAX;
    private static int[] bodyAY;
    private static int[] bodyActive = new int[10];

    private static GameCanvas canvas;
    public static AppConfig app;

    private static int idleThreshold;

    public static Thread[] threads;
    private static boolean needsRepaint;
    static boolean paused;
    private static boolean screenBlanked;

    public static Display display;

    public static int screenHeight;
    public static int screenWidth;
    private static boolean useDoubleBuffer;
    private static Image backBuffer;

    private static long lastFrameTime;
    private static long lastDelta;
    private static long elapsedTotal;

    public static int frameCounter;
    public static int frameLimit;

    private static Thread gameThread;
    private static Thread runningThread;

    private static String demoUrl;
    private static String upgradeUrlText;
    private static String upgradePromptText;
    private static String demoMenuText;
    private static String demoInfoText;
    private static int demoPlayLimit;
    private static int demoPlaysLeft;
    public static int demoTimeLimit;
    private static boolean demoEnabled;
    public static boolean demoMode;

    private static String demoModeValue;
    private static String demoUrlValue;
    private static String upSellValue;
    private static String upSellUrl;
    private static boolean noSettings;
    public static boolean ignoreNotify;

    private static int canvasVariance;
    private static String appVersion;

    private static boolean needsRedraw;
    private static long frameStart;
    private static long frameDelta;
    public static byte[] zeroBytes;

    private static byte noValue;
    public static byte defaultFlag;
    private static boolean[] flagsOn;
    private static byte[] slotFlags;
    private static byte[] storedScores;

    private static int savedSoundId;
    private static boolean soundLooping;
    private static int pendingSound;
    private static boolean soundOn;

    public static boolean musicEnabled;

    private static int difficulty;

    private static Sound currentSound;

    private static byte[] sinTable;
    private static int[] acosTable;

    private static Random random;

    private static int[] highScores;
    private static int[] levelBest;
    private static boolean[] timerActive;
    private static int[] timerRemain;
    private static int[] timerReload;
    private static int keysDown;
    private static int keysPressed;

    private static int keyEvents;

    private static int leftKeyCode, rightKeyCode, backKeyCode;
    public static boolean softkeysReversed;

    private static Command cmdPlus, cmdMinus;

    private static char[] leftLabel, rightLabel, okLabel;
    private static Engine keyHint;
    private static LayerRenderer leftKey;
    private static LayerRenderer rightKey;
    private static int leftKeyW, leftKeyH;
    private static int rightKeyW, rightKeyH;
    private static int leftKeyShown, rightKeyShown;
    private static int rightPriority, leftPriority;
    private static final char[] EMPTY_CHARS;

    private static int keyHintHeight;

    private static int typedCode;
    private static int typedDigit;
    private static int loadStep;
    private static int transitionKind;
    private static int transitionTarget;

    public static BaseScreen screen;
    private static boolean screenChanged;

    private static int randomValue;
    private static String typedWord;
    private static int loadSize;
    private static boolean localeTest;
    private static boolean skipCache;

    private static int loadIndex;
    private static boolean loadPaused;
    private static int loadId;
    private static int loadOffset;
    private static int[] fileIds;
    private static int[] fileOffsets;

    private static DataInputStream dataStream;
    private static byte[] lastLoaded;
    private static byte[] copyBuffer;
    private static Hashtable cache;

    private static String[] localeNames;
    private static String[] localeValues;
    private static int[] localeIds;
    private static int[] resourceIds;
    private static int localeIndex;
    private static short[] packSizes;
    private static byte[][] palettes;
    private static byte[][] spritePalettes;
    static Engine[][] spriteTable;
    static short[] tileIds;
    static byte[] tileIndex;
    static byte[] tileFlags;
    static int[] skinColors;
    private static short[] skinWidths;
    private static short[] skinHeights;
    private static short[] remapCounts;
    static short[][] remapFrom;
    static short[][] remapTo;
    private static boolean[] groupLoaded;
    private static short[] frameTotals;
    static byte[][] framePartCounts;
    static short[][][] frameTilesets;
    static int[][][] frameOffsets;
    private static short[] tilesetTotals;
    static byte[][] tilesetTileCounts;
    static short[][][] tilesetTiles;
    static int[][][] tilesetOffsets;
    private static short[] animTotals;
    private static short[][] animFrameCounts;
    static short[][][] animFrames;
    static int[][][] animDurations;
    private static byte[] regionCount;
    private static boolean[][] regionActive;
    private static int[][][] regionMask;
    static byte[][] regionRemap;
    private static boolean backdropHidden;

    public static final int[] titleKeys;
    private static int[] levelIconGroups;
    private static int[] levelIconRegions;
    public static final int[] titleFrames;

    private static Engine backdrop;
    private static int nextScene;
    private static int blinkCounter;

    public static int scene;
    private static boolean gameRunning;

    private static boolean choiceMatched;
    private static int choiceSuccess;
    private static int choiceFail;

    private static String choiceLabel;
    private static int choiceExtra;

    private static String choiceTarget;
    private static Vector menuItems;
    private static int[] sceneStack;
    private static int stackDepth;
    private static int[] stackSelection;
    private static String[] mainMenu;
    private static String[] choiceItems;
    private static String[] pauseMenu;
    private static int softKeyTimer;
    private static int slideX, slideY, slideSpan, wobbleAmp, slideTicks;
    private static int panelX, panelY;
    private static Engine panelImage;
    private static Engine currentImage;
    private static Engine[] effectFrames;
    private static int loadedCount;

    private static LayerRenderer scoreLayer;
    private static LayerRenderer titleBanner;
    private static LayerRenderer levelLayer;
    private static LayerRenderer panelLayer;
    private static int[] menuSceneIds;
    private static int levelIndex;

    private static boolean lockedSlot;

    private static final int[] gradientTop;
    private static final int[] gradientBottom;
    public static int settingsValue;
    private static int optionIndex;
    private static String[] textLines;
    private static int textMode;
    private static int progressPct;
    private static char[] topLine;
    private static char[] bottomLine;
    private static LayerRenderer introLayer;
    private static LayerRenderer outroLayer;
    private static int boxX, boxY, boxW, boxH, boxFlags;
    private static boolean textVisible;
    private static int[] boxOut;
    private static int selectedIndex;
    private static int pendingSelect;
    private static char[][] wrappedText;
    private static int visibleRows;
    private static int scrollRange;
    private static int scrollOffset;
    private static boolean boxDirty;

    private static int idleTicks;
    private static LayerRenderer splashLayer;
    private static LayerRenderer cursorLayer;
    private static LayerRenderer titleLayer;
    private static LayerRenderer highlightLayer;
    private static int menuWidth;

    static {
        bodyX = new int[10];
        bodyY = new int[10];
        bodyVX = new int[10];
        bodyVY = new int[10];
        bodyAX = new int[10];
        bodyAY = new int[10];
        idleThreshold = 0;
        threads = new Thread[4];
        needsRepaint = true;
        paused = true;
        screenBlanked = false;
        backBuffer = null;
        frameLimit = 0;
        demoMode = false;
        noSettings = false;
        ignoreNotify = true;
        needsRedraw = true;
        noValue = -1;
        defaultFlag = 1;
        flagsOn = new boolean[3];
        zeroBytes = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        slotFlags = new byte[]{0, 0, 0, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag,
                defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag,
                defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag};
        storedScores = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < 3; i++) {
            flagsOn[i] = false;
        }
        byte[] defaultSlotRow = {0, defaultFlag, defaultFlag, defaultFlag};
        byte[][] emptySlotGrid = {{0, noValue, noValue, noValue}, {noValue, noValue, noValue, noValue},
                {noValue, noValue, noValue, noValue}, {noValue, noValue, noValue, noValue}};
        savedSoundId = 0;
        soundLooping = false;
        pendingSound = -1;
        soundOn = false;
        musicEnabled = true;
        difficulty = 0;
        currentSound = null;
        random = new Random(System.currentTimeMillis());
        highScores = new int[2];
        levelBest = new int[20];
        timerActive = new boolean[5];
        timerRemain = new int[5];
        timerReload = new int[5];
        leftKey = null;
        rightKey = null;
        EMPTY_CHARS = "".toCharArray();
        keyHintHeight = 0;
        copyBuffer = new byte[128];
        cache = new Hashtable();
        backdropHidden = true;
        titleKeys = new int[]{570360286, 570360233};
        int[] iconFrames = {3, 8};
        levelIconGroups = new int[]{64, 66};
        levelIconRegions = new int[]{0, 0};
        titleFrames = new int[]{3, 0};
        blinkCounter = 0;
        int[] iconX = {56, 163, 54, 178};
        int[] iconY = {51, 62, 174, 158};
        int[] sequence = {15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34};
        int[] zeros = {0, 0, 0, 0};
        scene = 2;
        gameRunning = false;
        choiceFail = 1;
        sceneStack = new int[10];
        stackDepth = 0;
        stackSelection = new int[10];
        String[] gameNames = {"Bunch", "Catch Material", "Chop", "Collection", "CutBeanCurd", "Pizza", "Restaurant",
                "Snowbal", "TempA", "ThrowBolus"};
        (new String[1])[0] = "";
        scoreLayer = null;
        titleBanner = null;
        levelLayer = null;
        panelLayer = null;
        menuSceneIds = new int[]{7, 8, 9};
        levelIndex = 0;
        int[][] textIdGrid = {{570360306, 570360099, 570360126, 570360286, 570360299},
                {570360225, 570360283, 570360250, 570360097, 570360232},
                {570360233, 570360288, 570360287, 570360264, 570360203},
                {570360124, 570360231, 570360088, 570360284, 570360127}};
        int[] groupIds = {64, 67, 66, 65};
        int[] positionsX = {25, 88, 201, 154};
        int[] positionsY = {164, 149, 170, 133};
        int[] startX = {-30, 280, -30};
        int[][] paths = {{120, 280, 280}, {-30, 120, -30}, {-30, 280, 120}};
        int[] endX = {-30, 280, -30};
        int[] speeds = {8, 8, 8};
        int[] steps = {5, 5, 5};
        int[] targetX = {40, 210, 120};
        int[] targetY = {280, 280, 280};
        char[] symbols = {'!', '#', '$', '\'', '@', '.', '(', ')', '&'};
        int[] labelIds = {570360274, 570360072, 570360087};
        gradientTop = new int[]{249, 225, 154};
        gradientBottom = new int[]{112, 211, 183};
        settingsValue = 0;
        boxOut = new int[2];
        pendingSelect = 0;
        boxDirty = true;
        idleTicks = 0;
    }

    private int getWidth() {
        return packedSize & 0xfff;
    }

    private int getHeight() {
        return (packedSize & 0xffffff) >>> 12;
    }

    private void setSize(int width, int height) {
        packedSize = width | height << 12;
    }

    protected Engine() {
    }

    private Engine(byte[] data) {
        loadImage(data, 0);
    }

    private Engine(Engine source, int x, int y, int width, int height) {
        setSize(width, height);
        short[] sourcePixels = source.pixels;
        this.pixels = new short[width * height];
        int sourceWidth = source.getWidth();
        for (int row = 0; row < height; row++) {
            System.arraycopy(sourcePixels, row * sourceWidth, this.pixels, row * width, width);
        }
        packedSize |= 0xff000000;
    }

    private void loadImage(byte[] data, int slot) {
        if (pixels == null) {
            Image image = DirectUtils.createImage(data, 0, data.length);
            int width = image.getWidth();
            int height = image.getHeight();
            setSize(width, height);
            pixels = new short[width * height];
            DirectUtils.getDirectGraphics(image.getGraphics()).getPixels(pixels, 0, width, 0, 0, width, height,
                    DirectGraphics.TYPE_USHORT_4444_ARGB);
        }
        // one bit per user slot in the top byte
        packedSize |= 1 << slot + 24;
    }

    private void paintDefault(Graphics g, int x, int y) {
        paintRotated(g, x, y, 20, 0);
    }

    public final void paintAnchored(Graphics g, int x, int y, int transform) {
        paintRotated(g, x, y, 20, transform);
    }

    private void paintRotated(Graphics g, int x, int y, int anchorFlags, int transform) {
        int width = getWidth();
        int height = getHeight();
        if ((anchorFlags & 1) != 0) {
            x -= width >> 1;
        } else if ((anchorFlags & 8) != 0) {
            x -= width;
        }
        if ((anchorFlags & 2) != 0) {
            y -= height >> 1;
        } else if ((anchorFlags & 0x20) != 0) {
            y -= height;
        }
        DirectUtils.getDirectGraphics(g).drawPixels(pixels, true, 0, getWidth(), x, y, width, height,
                rotationTable[transform], DirectGraphics.TYPE_USHORT_4444_ARGB);
    }

    private static int[] newBitSet(int size) {
        return new int[(size + 31) / 32];
    }

    private static boolean testBit(int[] bits, int index) {
        return (bits[index / 32] & 1 << index % 32) != 0;
    }

    public static void randomOrbit(int x, int y, int z, int maxRadius, int unused, int maxAngle, int[] out) {
        int angle = randomInt(0, maxAngle);
        int radius = randomInt(0, maxRadius);
        out[0] = sinScaled(angle + 90) * radius >> 10;
        out[1] = sinScaled(angle) * radius >> 10;
    }

    public static void randomPair(int x, int y, int maxX, int maxY, int[] out) {
        out[0] = randomInt(0, maxX);
        out[1] = randomInt(0, maxY);
    }

    public static void showText(String message, int x, int y, LayerRenderer layer) {
        wordCount = 0;
        int start = 0;
        int length = 0;
        int wordIndex = 0;
        // split at spaces, breaking words wider than the text area into pieces
        do {
            if (message.charAt(start + length) == ' ') {
                words[wordIndex] = message.substring(start, start + length);
                if (TextFont.SMALL.measureString(words[wordIndex]) >= 110) {
                    String word = words[wordIndex];
                    int slot = wordIndex;
                    int from = 0;
                    for (int end = 0; end < word.length(); end++) {
                        if (TextFont.SMALL.measureString(word.substring(from, end + 1)) > 110) {
                            words[slot] = word.substring(from, end);
                            from = end;
                            slot++;
                            wordIndex++;
                            wordCount++;
                        }
                    }
                    words[slot] = word.substring(from, word.length());
                }
                start = start + length + 1;
                length = 0;
                wordIndex++;
                wordCount++;
            } else {
                length++;
            }
        } while (start + length != message.length());
        words[wordIndex] = message.substring(start, start + length);
        if (TextFont.SMALL.measureString(words[wordIndex]) >= 110) {
            String word = words[wordIndex];
            int slot = wordIndex;
            int from = 0;
            for (int end = 0; end < word.length(); end++) {
                if (TextFont.SMALL.measureString(word.substring(from, end + 1)) > 110) {
                    words[slot] = word.substring(from, end);
                    from = end;
                    slot++;
                    wordCount++;
                }
            }
            words[slot] = word.substring(from, word.length());
        }
        wordCount++;
        textLayer = layer;
        int lineStart = 0;
        int width = 0;
        int line = 0;
        int spaceWidth = TextFont.SMALL.measureChar(' ');
        for (int w = 0; w < wordCount; w++) {
            width += TextFont.SMALL.measureString(words[w]);
            if (w != lineStart) {
                width += spaceWidth;
            }
            if (width < 110) {
                if (w == lineStart) {
                    wrappedLines[line] = words[w];
                } else {
                    StringBuffer buffer = new StringBuffer();
                    wrappedLines[line] = buffer.append(wrappedLines[line]).append(' ').append(words[w]).toString();
                }
            } else {
                width = 0;
                line++;
                lineStart = w;
                w--;
            }
        }
        line++;
        textDone = false;
        lineCount = line;
        scrollTop = 0;
        visibleLines = 100 / TextFont.SMALL.getHeight() - 1;
    }

    public static boolean drawText(Graphics g, int x, int y) {
        for (int line = scrollTop; line < scrollTop + visibleLines; line++) {
            if (line < lineCount) {
                TextFont.SMALL.drawString(g, wrappedLines[line], 77, 264 + (line - scrollTop) * TextFont.SMALL.getHeight());
            }
        }
        if (!textDone && textLayer != null) {
            textLayer.draw(g);
        }
        if (scene >= 100 && keyDown(16) && !textDone && (scrollTop += visibleLines) >= lineCount) {
            scrollTop -= visibleLines;
            textDone = true;
        }
        return textDone;
    }

    public static boolean isFinished() {
        return textDone;
    }

    public static void computeIconSize(int x, int y, int angle, int unused, int[] out) {
        out[0] = 14 + ((sinScaled(angle + 90) << 4) / 2 >> 10);
        out[1] = 13 + ((sinScaled(angle) << 4) / 2 >> 10);
    }

    public static boolean isMessageDone() {
        return textDone;
    }

    public static void resetBubbles(int x, int y, int z) {
        if (bubbleLayer == null) {
            bubbleLayer = new LayerRenderer();
        }
        bubbleLayer.setGroup(47, 1);
        bubbleRange = 93;
        for (int i = 0; i < bubbles.length; i++) {
            bubbles[i][5] = -1;
            bubbles[i][7] = 0;
            bubbles[i][9] = 0;
            bubbles[i][8] = -100;
        }
        bubbleScale = 25;
    }

    public static void clearBubbleLayer() {
        bubbleLayer = null;
    }

    public static void drawBubbles(Graphics g) {
        for (int i = 0; i < bubbles.length; i++) {
            if (bubbles[i][5] > 0) {
                bubbleLayer.select(bubbles[i][6], 0, true);
                bubbleLayer.setOffset(bubbles[i][8], bubbles[i][1]);
                bubbleLayer.draw(g);
            }
        }
    }

    public static void updateBubbles(int elapsed) {
        for (int i = 0; i < bubbles.length; i++) {
            if (bubbles[i][5] > 0) {
                bubbles[i][1] += bubbles[i][2];
                bubbles[i][3] += bubbles[i][4];
                bubbles[i][8] = bubbles[i][0] + (sinScaled(bubbles[i][3] + 90) * bubbleScale >> 10);
                bubbles[i][7] += Math.abs(bubbles[i][2]);
                int stage = 0;
                if (bubbles[i][7] > bubbleRange / 4 && bubbles[i][9] == 0) {
                    bubbles[i][9]++;
                    bubbles[i][6]++;
                    stage = 1;
                } else if (bubbles[i][7] > bubbleRange / 4 << 1 && bubbles[i][9] == 1) {
                    bubbles[i][9]++;
                    bubbles[i][6]++;
                    stage = 2;
                } else if (bubbles[i][7] > bubbleRange / 4 * 3 && bubbles[i][9] == 2) {
                    bubbles[i][9]++;
                    bubbles[i][6]++;
                    stage = 3;
                } else if (bubbles[i][7] > bubbleRange && bubbles[i][9] == 3) {
                    bubbles[i][5] = -1;
                    stage = 4;
                }
                if (stage > bubbles[i][10]) {
                    bubbles[i][5] = -1;
                }
            }
        }
    }

    public static void spawnBubble(int x, int y, int z, int unused, int divisor, int kind) {
        int drift = screenWidth / (240 / divisor);
        int rise = screenHeight / -64;
        for (int i = 0; i < bubbles.length; i++) {
            if (bubbles[i][5] <= 0) {
                bubbles[i][0] = x;
                bubbles[i][1] = y;
                bubbles[i][3] = 90;
                bubbles[i][2] = rise;
                bubbles[i][4] = drift;
                bubbles[i][6] = 10;
                bubbles[i][5] = 1;
                bubbles[i][7] = 0;
                bubbles[i][9] = 0;
                bubbles[i][10] = 4;
                bubbles[i][8] = bubbles[i][0] + (sinScaled(bubbles[i][3] + 90) * bubbleScale >> 10);
                return;
            }
        }
    }

    public static void initParticles(int group, int region, int animation, int x, int y, int width, int height,
                                     int count, int spacing, int frames) {
        if (particleLayer == null) {
            particleLayer = new LayerRenderer();
        }
        particleLayer.setGroup(47, 1);
        particleLayer.select(18, 0, true);
        particleLimit = 131;
        for (int i = 0; i < particleData.length; i++) {
            particleData[i][1] = randomInt(31 + 19 * (count - 1), 31 + count * 19);
            particleData[i][2] = randomInt(31, 131);
            particleData[i][3] = 0;
            particleData[i][4] = 0;
            particleData[i][5] = 0;
            particleData[i][8] = 0;
            particleData[i][9] = 6;
            particleData[i][7] = 0;
            particleData[i][6] = particleAccel;
            if (count > 0) {
                particleData[i][0] = 1;
            } else {
                particleData[i][0] = -1;
            }
            count--;
        }
    }

    public static void updateParticles(int elapsed) {
        for (int i = 0; i < particleData.length; i++) {
            if (particleData[i][0] != -1) {
                switch (particleData[i][7]) {
                    case 0: {
                        particleData[i][1] += particleData[i][3];
                        particleData[i][2] += particleData[i][4];
                        particleData[i][3] += particleData[i][5];
                        particleData[i][4] += particleData[i][6];
                        boolean landed;
                        if (particleData[i][2] > particleLimit) {
                            particleData[i][2] = particleLimit;
                            landed = true;
                        } else {
                            landed = false;
                        }
                        if (landed) {
                            particleData[i][8] = 0;
                            particleData[i][7] = 1;
                        }
                        break;
                    }
                    case 1:
                        particleData[i][8]++;
                        if (particleData[i][8] >= particleData[i][9]) {
                            particleData[i][0] = -1;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static void resetCombo(int x, int y, int z) {
        TextFont.LARGE.measureString("0");
        bestCombo = 0;
        combo = 0;
        comboHits = 0;
    }

    public static void incrementCombo() {
        combo++;
        comboHits++;
        if (combo > 99) {
            combo = 99;
        }
    }

    public static void endCombo() {
        if (combo > bestCombo) {
            bestCombo = combo;
        }
        combo = 0;
    }

    public static void initEffects(int unused) {
        if (effects != null) {
            effects = null;
        }
        effects = new int[10][fieldCount];
        clearEffects();
    }

    private static void clearEffects() {
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                effects[i][idxActive] = 0;
            }
        }
    }

    public static void releaseEffects() {
        clearEffects();
        effects = null;
    }

    public static void drawEffects(Graphics g) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][idxActive] != 0) {
                String label = null;
                switch (effects[i][idxKind]) {
                    case 0:
                        label = text(570360263);
                        break;
                    case 1:
                        label = text(570360130);
                        break;
                    case 2:
                        label = text(570360198);
                        break;
                    case 3:
                        label = text(570360106);
                        break;
                    default:
                        break;
                }
                TextFont.MEDIUM.drawStringAligned(g, label, effects[i][0] >> 10, effects[i][idxY] >> 10, 33);
            }
        }
    }

    public static void updateEffects() {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][idxActive] != 0) {
                effects[i][0] += effects[i][idxVX];
                effects[i][idxY] += effects[i][idxVY];
                if (effects[i][idxVX] != 0) {
                    if (effects[i][idxVX] > 0) {
                        effects[i][idxVX] -= effects[i][idxFriction];
                        if (effects[i][idxVX] < 0) {
                            effects[i][idxVX] = 0;
                        }
                    } else if (effects[i][idxVX] < 0) {
                        effects[i][idxVX] += effects[i][idxFriction];
                        if (effects[i][idxVX] > 0) {
                            effects[i][idxVX] = 0;
                        }
                    } else {
                        effects[i][idxActive] = 0;
                    }
                } else if (effects[i][idxVY] != 0) {
                    if (effects[i][idxVY] > 0) {
                        effects[i][idxVY] -= effects[i][idxFriction];
                        if (effects[i][idxVY] < 0) {
                            effects[i][idxVY] = 0;
                        }
                    } else if (effects[i][idxVY] < 0) {
                        effects[i][idxVY] += effects[i][idxFriction];
                        if (effects[i][idxVY] > 0) {
                            effects[i][idxVY] = 0;
                        }
                    } else {
                        effects[i][idxActive] = 0;
                    }
                } else {
                    effects[i][idxActive] = 0;
                }
            }
        }
    }

    public static void spawnEffect(int x, int y, int z, int unused1, int unused2, int kind) {
        for (int i = 0; i < effects.length; i++) {
            if (effects[i][idxActive] == 0) {
                effects[i][idxActive] = 1;
                effects[i][0] = x << 10;
                effects[i][idxVX] = 0;
                effects[i][idxY] = 80 << 10;
                effects[i][idxVY] = -8192;
                effects[i][idxFriction] = 1024;
                switch (kind) {
                    case 0:
                        effects[i][idxKind] = 0;
                        return;
                    case 1:
                        effects[i][idxKind] = 1;
                        return;
                    case 2:
                        effects[i][idxKind] = 2;
                        return;
                    case 3:
                        effects[i][idxKind] = 3;
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    public static void drawGradient(Graphics g, int x, int y, int width, int height, int[][] colors) {
        int band = height / (colors.length - 1);
        int red = colors[0][0] << 10;
        int green = colors[0][1] << 10;
        int blue = colors[0][2] << 10;
        for (int i = 0; i < colors.length - 1; i++) {
            int stepRed = (colors[i + 1][0] - colors[i][0] << 10) / band;
            int stepGreen = (colors[i + 1][1] - colors[i][1] << 10) / band;
            int stepBlue = (colors[i + 1][2] - colors[i][2] << 10) / band;
            for (int row = 0; row < band; row++) {
                red += stepRed;
                green += stepGreen;
                blue += stepBlue;
                g.setColor(red >> 10, green >> 10, blue >> 10);
                g.drawLine(10, y + i * band + row, width + 10, y + i * band + row);
            }
        }
    }

    public static void setupFade(int x, int y, int width, int height, int red, int green, int blue, int targetRed,
                                 int targetGreen, int targetBlue, int step) {
        fadeX = 10;
        fadeY = 10;
        fadeW = width;
        fadeH = height;
        fadeR = 185 << 10;
        fadeG = 188 << 10;
        fadeB = 114 << 10;
        fadeTargetR = 151 << 10;
        fadeTargetG = 151 << 10;
        fadeTargetB = 151 << 10;
        fadeStep = 10240;
        fadeDirR = fadeR - fadeTargetR > 0 ? -1 : 1;
        fadeDirG = fadeG - fadeTargetG > 0 ? -1 : 1;
        fadeDirB = fadeB - fadeTargetB > 0 ? -1 : 1;
    }

    public static boolean stepTransition() {
        fadeR += fadeStep * fadeDirR;
        if (fadeDirR == 1) {
            if (fadeR > fadeTargetR) {
                fadeR = fadeTargetR;
            }
        } else if (fadeR < fadeTargetR) {
            fadeR = fadeTargetR;
        }

        fadeG += fadeStep * fadeDirG;
        if (fadeDirG == 1) {
            if (fadeG > fadeTargetG) {
                fadeG = fadeTargetG;
            }
        } else if (fadeG < fadeTargetG) {
            fadeG = fadeTargetG;
        }

        fadeB += fadeStep * fadeDirB;
        if (fadeDirB == 1) {
            if (fadeB > fadeTargetB) {
                fadeB = fadeTargetB;
            }
        } else if (fadeB < fadeTargetB) {
            fadeB = fadeTargetB;
        }

        if (fadeR == fadeTargetR && fadeG == fadeTargetG && fadeB == fadeTargetB) {
            return true;
        } else {
            return false;
        }
    }

    public static void drawFade(Graphics g) {
        g.setColor(fadeR >> 10, fadeG >> 10, fadeB >> 10);
        g.fillRect(fadeX, fadeY, fadeW, fadeH);
    }

    public static void resetFade() {
        fxActive = false;
        clearBodies();
    }

    public static void startEffect(LayerRenderer layer, SpritePool pool, int kind) {
        if (!fxActive && findFreeBody() >= 0) {
            effectBody = findFreeBody();
            switch (kind) {
                case 0:
                case 4:
                    layer.select(7, 0, true);
                    break;
                case 1:
                    layer.select(6, 0, true);
                    break;
                case 2:
                case 3:
                    layer.select(6, 0, true);
                    break;
                default:
                    break;
            }
            layer.resetBounds();
            effectWidth = LayerRenderer.bounds[2] - LayerRenderer.bounds[0] + 1;
            effectHeight = LayerRenderer.bounds[3] - LayerRenderer.bounds[1] + 1;
            effectKind = kind;
            effectPhase = 0;
            sprites = pool;
            anchorLayer = layer;
            anchor[0] = screenWidth / 2;
            anchor[1] = 0;
            setBody(effectBody, anchor[0], anchor[1], 0, 0, 0, 4);
            sprites.releaseAll();
            fxActive = true;
        }
    }

    public static boolean tickEffect(int elapsed) {
        if (!fxActive) {
            return false;
        }
        for (int i = 0; i < bodyActive.length; i++) {
            if (bodyActive[i] != 0) {
                bodyX[i] += bodyVX[i];
                bodyY[i] += bodyVY[i];
                bodyVX[i] += bodyAX[i];
                bodyVY[i] += bodyAY[i];
            }
        }
        switch (effectPhase) {
            case 0:
            case 1:
            case 2:
                getBodyPos(effectBody, anchor);
                if (anchor[1] > 64) {
                    anchor[0] = bodyVX[effectBody] >> 10;
                    anchor[1] = bodyVY[effectBody] >> 10;
                    if (anchor[1] > 0) {
                        getBodyPos(effectBody, anchor);
                        // bounce with a smaller upward speed each time
                        setBody(effectBody, anchor[0], anchor[1], 0, -10 / (effectPhase + 1), 0, 4);
                        if (++effectPhase == 3) {
                            anchor[1] = 64;
                            effectHold = 40;
                            switch (effectKind) {
                                case 2:
                                case 3:
                                    sprites.spawn(anchor[0] - effectWidth / 2, anchor[1] - effectHeight / 2,
                                            effectWidth, effectHeight, 5, 0, 0, false);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                break;
            case 3:
                if (effectHold-- >= 0 && !keyDown(16)) {
                    sprites.tick(elapsed);
                } else {
                    clearBodies();
                    fxActive = false;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    public static void drawEffect(Graphics g) {
        if (!fxActive) {
            return;
        }
        String first = null;
        String second = null;
        switch (effectKind) {
            case 0:
                first = text(570360158);
                break;
            case 1:
                first = text(570360275);
                second = text(570360214);
                break;
            case 2:
                first = text(570360182);
                break;
            case 3:
                first = text(570360307);
                second = text(570360144);
                break;
            case 4:
                first = text(570360141);
                second = text(570360186);
                break;
            default:
                break;
        }
        switch (effectPhase) {
            case 0:
            case 1:
            case 2:
                getBodyPos(effectBody, anchor);
                anchorLayer.setOffset(anchor[0], anchor[1]);
                anchorLayer.draw(g);
                if (first != null && second != null) {
                    TextFont.LARGE.drawStringAligned(g, first, anchor[0], anchor[1], 33);
                    TextFont.LARGE.drawStringAligned(g, second, anchor[0], anchor[1], 17);
                    return;
                }
                TextFont.LARGE.drawStringAligned(g, first, anchor[0], anchor[1] - TextFont.LARGE.getHeight() / 2, 17);
                return;
            case 3: {
                int shakeX = 0;
                int shakeY = 0;
                switch (effectKind) {
                    case 0:
                    case 4:
                        shakeX = randomInt(-5, 5);
                        shakeY = randomInt(-5, 5);
                        break;
                    default:
                        break;
                }
                anchorLayer.setOffset(anchor[0] + shakeX, anchor[1] + shakeY);
                anchorLayer.draw(g);
                if (first != null && second != null) {
                    TextFont.LARGE.drawStringAligned(g, first, anchor[0] + shakeX, anchor[1] + shakeY, 33);
                    TextFont.LARGE.drawStringAligned(g, second, anchor[0] + shakeX, anchor[1] + shakeY, 17);
                } else {
                    TextFont.LARGE.drawStringAligned(g, first, anchor[0] + shakeX,
                            anchor[1] - TextFont.LARGE.getHeight() / 2 + shakeY, 17);
                }
                sprites.render(g);
                break;
            }
            default:
                break;
        }
    }

    private static void clearBodies() {
        for (int i = 0; i < bodyActive.length; i++) {
            bodyActive[i] = 0;
        }
    }

    private static int findFreeBody() {
        for (int i = 0; i < bodyActive.length; i++) {
            if (bodyActive[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    private static void setBody(int index, int x, int y, int vx, int vy, int ax, int ay) {
        bodyActive[index] = 1;
        bodyX[index] = x << 10;
        bodyY[index] = y << 10;
        bodyVX[index] = 0;
        bodyVY[index] = vy << 10;
        bodyAX[index] = 0;
        bodyAY[index] = 4096;
    }

    private static void getBodyPos(int index, int[] out) {
        out[0] = bodyX[index] >> 10;
        out[1] = bodyY[index] >> 10;
    }

    public static GameCanvas createGameCanvas() {
        canvas = new GameCanvas();
        display = Display.getDisplay(app);
        canvasVariance = Integer.parseInt(app.get("Glu-Canvas-Variance", "0"));
        resizeScreen(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    private static void saveScoresRecord() {
        if (demoMode) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
            OutputStream out = new DataOutputStream(bytes);
            out.write(storedScores);
            int padding = 1024 - bytes.size();
            while (padding-- > 0) {
                bytes.write(0);
            }
            bytes.close();
            writeRecord(5, 1, bytes.toByteArray());
        } catch (IOException ex) {
        }
    }

    private static void saveSettingsRecord() {
        if (demoMode) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream(1024);
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(difficulty);
            int padding = 1024 - bytes.size();
            while (padding-- > 0) {
                bytes.write(0);
            }
            bytes.close();
            writeRecord(0, 1, bytes.toByteArray());
        } catch (IOException ex) {
        }
    }

    private static void resizeScreen(int width, int height) {
        int adjustedHeight = height + canvasVariance;
        if (useDoubleBuffer && (adjustedHeight > screenHeight || width > screenWidth)) {
            backBuffer = null;
            backBuffer = Image.createImage(width, adjustedHeight);
        }
        screenWidth = width;
        screenHeight = adjustedHeight;
    }

    public static void gameLoop() {
        Thread current = Thread.currentThread();
        synchronized (canvas) {
            while (runningThread != null) {
                if (gameThread != current) {
                    return;
                }
                try {
                    Thread.sleep(50L);
                } catch (InterruptedException ex) {
                }
            }
            runningThread = current;
        }
        while (gameThread == runningThread) {
            screenBlanked = false;
            try {
                // wait until at least 10 ms have passed since the previous frame
                while ((frameDelta = (frameStart = System.currentTimeMillis()) - lastFrameTime) < 10L) {
                }
                lastFrameTime = frameStart;
                if (frameDelta > 1000L) {
                    frameDelta = lastDelta;
                }
                lastDelta = frameDelta;
                frameCounter++;
                if (idleThreshold > 0 && frameDelta > idleThreshold) {
                    pauseGame(false);
                }
                if (paused) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException ex) {
                    }
                } else {
                    synchronized (app) {
                        keysDown = keysPressed;
                        keysPressed = 0;
                        int elapsed = (int) frameDelta;
                        switch (scene) {
                            case 14:
                            case 27:
                            case 35:
                            case 54:
                            case 100:
                            case 101:
                                setSoftKeys(3);
                                break;
                            case 22:
                            case 53:
                            case 55:
                                setSoftKeys(1);
                                break;
                            case 28:
                            case 29:
                            case 39:
                                setSoftKeys(2);
                                break;
                            case 32:
                            case 33:
                            case 45:
                            case 47:
                            case 48:
                            case 49:
                            case 51:
                            case 52:
                                if (choiceFail != 45 && choiceFail != 8) {
                                    setSoftKeys(3);
                                    break;
                                }
                                setSoftKeys(1);
                                break;
                            case 34:
                            case 37:
                            case 38:
                                if (demoModeValue.equals("2")) {
                                    setSoftKeys(3);
                                    break;
                                }
                                setSoftKeys(2);
                                break;
                            default:
                                setSoftKeys(0);
                                break;
                        }
                        blinkCounter++;
                        boolean anyKey = keysDown != 0;
                        boolean backPressed = keyDown(8388608);
                        boolean selectPressed = keyDown(16777216) || keyDown(32768) || keyDown(16);
                        if (panelLayer != null) {
                            panelLayer.advance(elapsed);
                        }
                        nextScene = 0;
                        slideX = panelX;
                        slideY = panelY;
                        if (scene >= 100) {
                            if (keyHintHeight > 0 && (softKeyTimer += elapsed) > 500) {
                                softKeyTimer -= 500;
                                keyHintHeight--;
                            }
                            boolean quitRequested = keyDown(2097152);
                            boolean gameSelect = keyDown(16777216) || keyDown(32768) || keyDown(16);
                            int next = 0;
                            switch (scene) {
                                case 100:
                                    next = 101;
                                    break;
                                case 101:
                                    if (!quitRequested && !screenChanged) {
                                        next = screen.update(elapsed);
                                        break;
                                    }
                                    stopSound();
                                    pushScene();
                                    next = 32;
                                    if (softkeysReversed) {
                                        titleLayer.select(9, 0, false);
                                    } else {
                                        titleLayer.select(4, 0, false);
                                    }
                                    cursorLayer.select(5, 0, false);
                                    break;
                                case 104:
                                    if (gameSelect) {
                                        if (randomValue > highScores[1]) {
                                            typedWord = "";
                                            int letters = 2 + randomInt(0, 4);
                                            for (int i = 0; i < letters; i++) {
                                                typedWord = new StringBuffer().append(typedWord)
                                                        .append(String.valueOf((char) ('a' + randomInt(0, 26))))
                                                        .toString();
                                            }
                                            next = 31;
                                            break;
                                        }
                                        next = 22;
                                    }
                                    break;
                                case 105:
                                    next = 100;
                                    break;
                                case 106:
                                    if (BaseScreen.advanceMenu(elapsed)) {
                                        if (BaseScreen.stage == 0) {
                                            transition(3, 100);
                                            next = 46;
                                            break;
                                        }
                                        int score = BaseScreen.score;
                                        if (levelBest[levelIndex] < score) {
                                            levelBest[levelIndex] = score;
                                        }
                                        setTextMode(0);
                                        System.out.println("check record is better than last time");
                                        if (BaseScreen.score > storedScores[levelIndex]) {
                                            storedScores[levelIndex] = (byte) BaseScreen.score;
                                            saveScoresRecord();
                                        }
                                        transition(2, 51);
                                        next = 46;
                                    }
                                    break;
                                default:
                                    break;
                            }
                            nextScene = next;
                        } else {
                            if (backPressed && stackDepth > 0) {
                                nextScene = 1;
                                if (scene == 32 && soundOn) {
                                    playSound(788660518, true);
                                }
                            }
                            if (selectPressed) {
                                String selected = selectedText();
                                switch (scene) {
                                    case 22:
                                        if (!selected.equals(text(570360076)) && !selected.equals(text(570360091))) {
                                            if (selected.equals(text(570360123))) {
                                                nextScene = 35;
                                                break;
                                            }
                                            if (selected.equals(text(570360235))) {
                                                if (demoModeValue.equals("2")) {
                                                    choiceTarget = demoUrlValue;
                                                    nextScene = 41;
                                                    break;
                                                }
                                                nextScene = 34;
                                                break;
                                            }
                                            if (selected.equals(text(570360189))) {
                                                if (upSellValue.equals("2")) {
                                                    choiceTarget = upSellUrl;
                                                    nextScene = 41;
                                                    break;
                                                }
                                                nextScene = 39;
                                                break;
                                            }
                                            if (selected.equals(text(570360075))) {
                                                nextScene = 51;
                                                textVisible = false;
                                                break;
                                            }
                                            if (selected.equals(text(570360104))) {
                                                nextScene = 43;
                                                break;
                                            }
                                            if (selected.equals(text(570360228))) {
                                                nextScene = 24;
                                                break;
                                            }
                                            if (selected.equals(text(570360155))) {
                                                nextScene = 27;
                                                break;
                                            }
                                            if (selected.equals(text(570360079))) {
                                                nextScene = 28;
                                                break;
                                            }
                                            if (selected.equals(text(570360218))) {
                                                nextScene = 29;
                                                break;
                                            }
                                            if (selected.equals(text(0))) {
                                                nextScene = 40;
                                                break;
                                            }
                                            if (demoEnabled && selected.equals(demoMenuText)) {
                                                choiceExtra = 1;
                                                nextScene = 36;
                                                break;
                                            }
                                            if (selected.equals(text(570360216))) {
                                                nextScene = 38;
                                                break;
                                            }
                                            pushScene();
                                            choiceLabel = text(570360227);
                                            choiceSuccess = 42;
                                            nextScene = 33;
                                        }
                                        break;
                                    case 32: {
                                        if (!selected.equals(text(570360207)) && !selected.equals(text(570360252))) {
                                            if (selected.equals(text(570360292))) {
                                                nextScene = 101;
                                                playSound(TileTable.soundIds[TileTable.soundIndex], true);
                                                if (soundOn) {
                                                    playSound(788660518, true);
                                                } else {
                                                    stopSound();
                                                }
                                                keysDown = 0;
                                                textVisible = false;
                                            } else if (selected.equals(text(570360135))) {
                                                choiceLabel = text(570360201);
                                                choiceFail = 1;
                                                choiceSuccess = 46;
                                                pushScene();
                                                nextScene = 33;
                                            } else if (selected.equals(text(570360155))) {
                                                nextScene = 27;
                                            } else if (selected.equals(text(570360079))) {
                                                nextScene = 28;
                                            } else if (selected.equals(text(570360255))) {
                                                nextScene = 43;
                                            } else if (selected.equals(text(570360173))) {
                                                choiceLabel = text(570360081);
                                                choiceFail = 1;
                                                if (demoMode) {
                                                    choiceSuccess = 37;
                                                } else {
                                                    choiceSuccess = 22;
                                                }
                                                pushScene();
                                                nextScene = 33;
                                            } else if (selected.indexOf(text(570360252)) > -1) {
                                                if (soundOn = !soundOn) {
                                                    playSound(788660550, false);
                                                }
                                                nextScene = 32;
                                            } else if (selected.equals(text(570360216))) {
                                                nextScene = 38;
                                            } else {
                                                nextScene = 101;
                                            }
                                        }
                                        if (BaseScreen.sceneType == 7) {
                                            textLines = null;
                                            layoutText();
                                        } else {
                                            textLines = buildPauseMenu();
                                            layoutText();
                                        }
                                        keyEvents = 0;
                                        break;
                                    }
                                    case 35:
                                        levelIndex = 0;
                                        stopSound();
                                        nextScene = 46;
                                        BaseScreen.stage = 1;
                                        BaseScreen.load(levelIndex);
                                        break;
                                    case 37:
                                    case 38:
                                        if (demoModeValue.equals("2")) {
                                            choiceTarget = demoUrlValue;
                                            nextScene = 41;
                                        }
                                        break;
                                    default:
                                        break;
                                }
                                switch (scene) {
                                    case 24:
                                        nextScene = 22;
                                        break;
                                    case 27: {
                                        if (selectedIndex == 1) {
                                            if (!(soundOn = !soundOn)) {
                                                stopSound();
                                            } else {
                                                playSound(788660673, true);
                                            }
                                        } else if (selectedIndex == 3) {
                                            if (difficulty == 0) {
                                                difficulty = 1;
                                                settingsValue = 1;
                                            } else if (difficulty == 1) {
                                                difficulty = 2;
                                                settingsValue = 2;
                                            } else {
                                                difficulty = 0;
                                                settingsValue = 0;
                                            }
                                        }
                                        textLines = buildMenu();
                                        layoutText();
                                        break;
                                    }
                                    case 33:
                                        nextScene = (choiceMatched = text(570360237).equals(selectedText()))
                                                ? choiceSuccess : choiceFail;
                                        if (text(570360081).equals(choiceLabel) && choiceMatched) {
                                            textVisible = false;
                                            transition(2, 37);
                                        } else if (text(570360201).equals(choiceLabel) && choiceMatched) {
                                            if (BaseScreen.stage == 1) {
                                                nextScene = 51;
                                                textVisible = false;
                                                if (demoMode) {
                                                    transition(2, 22);
                                                } else {
                                                    transition(2, 51);
                                                }
                                            } else {
                                                transition(3, 100);
                                            }
                                        } else if ((!text(570360188).equals(choiceLabel) || !choiceMatched)
                                                && (text(570360188).equals(choiceLabel) || nextScene != 45)
                                                && (!text(570360302).equals(choiceLabel) || !choiceMatched)
                                                && text(570360145).equals(choiceLabel)) {
                                            if (choiceMatched) {
                                                soundOn = true;
                                            } else {
                                                soundOn = false;
                                            }
                                        }
                                        if (choiceMatched) {
                                            switch (choiceSuccess) {
                                                case 22:
                                                    transition(2, 22);
                                                    textVisible = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                        break;
                                    case 36:
                                        nextScene = 42;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            switch (scene) {
                                case 2:
                                    scene = 3;
                                    break;
                                case 3: {
                                    loadTables();
                                    resizeScreen(canvas.getWidth(), canvas.getHeight());
                                    loadLayout();
                                    appVersion = app.get("MIDlet-Version", "0.0.0");
                                    leftKeyCode = Integer.parseInt(app.get("Glu-Left-Key-Code", String.valueOf(-6)));
                                    rightKeyCode = Integer.parseInt(app.get("Glu-Right-Key-Code", String.valueOf(-7)));
                                    backKeyCode = Integer.parseInt(app.get("Glu-Back-Key-Code", String.valueOf(255)));
                                    softkeysReversed = parseBool(app.get("Glu-Softkey-Reverse", null));
                                    if (softkeysReversed) {
                                        rightPriority = 2;
                                        leftPriority = 1;
                                    } else {
                                        rightPriority = 1;
                                        leftPriority = 2;
                                    }
                                    keyHint = new Engine(loadBytes(570556690));
                                    loadGroup(70, 0);
                                    (leftKey = new LayerRenderer()).setGroup(70, 0);
                                    leftKey.select(0, 0, true);
                                    leftKey.resetBounds();
                                    leftKeyW = LayerRenderer.bounds[2] - LayerRenderer.bounds[0] + 1;
                                    leftKeyH = LayerRenderer.bounds[3] - LayerRenderer.bounds[1] + 1;
                                    (rightKey = new LayerRenderer()).setGroup(70, 0);
                                    rightKey.select(1, 0, true);
                                    rightKey.resetBounds();
                                    rightKeyW = LayerRenderer.bounds[2] - LayerRenderer.bounds[0] + 1;
                                    rightKeyH = LayerRenderer.bounds[3] - LayerRenderer.bounds[1] + 1;
                                    okLabel = "OK".toCharArray();
                                    cmdPlus = new Command("+", Command.SCREEN, rightPriority);
                                    cmdMinus = new Command("-", Command.SCREEN, leftPriority);
                                    if (demoEnabled = parseBool(app.get("Glu-Demo-Enabled", null))) {
                                        demoUrl = app.get("Glu-Demo-URL", null);
                                        app.get("Glu-Demo-Text", null);
                                        demoMenuText = app.get("Glu-Demo-Menu", null);
                                        demoPlayLimit = Integer.parseInt(app.get("Glu-Demo-Play-Limit", "0"));
                                        demoTimeLimit = Integer.parseInt(app.get("Glu-Demo-Time-Limit", "0"));
                                        Integer.parseInt(app.get("Glu-Demo-Game-Limit", "0"));
                                        // info text is split by '~' into play-limit and time-limit variants
                                        String info = app.get("Glu-Demo-Info-Text", "");
                                        int firstEnd = info.indexOf('~') + 1;
                                        int secondStart = info.indexOf('~', firstEnd);
                                        int lastMark = info.lastIndexOf('~');
                                        demoInfoText = info.substring(0, firstEnd - 1);
                                        if (demoPlayLimit != 0) {
                                            demoInfoText = new StringBuffer().append(demoInfoText)
                                                    .append(info.substring(firstEnd, secondStart)).toString();
                                        } else {
                                            demoInfoText = new StringBuffer().append(demoInfoText)
                                                    .append(info.substring(secondStart + 1, lastMark)).toString();
                                        }
                                        demoInfoText = new StringBuffer().append(demoInfoText)
                                                .append(info.substring(lastMark + 1)).toString();
                                        app.get("Glu-Demo-Play-Expired-Text", null);
                                        app.get("Glu-Demo-Time-Expired-Prompt-Text", null);
                                        app.get("Glu-Demo-Time-Expired-URL-Text", null);
                                        upgradePromptText = app.get("Glu-Demo-Upgrade-Prompt-Text", null);
                                        upgradeUrlText = app.get("Glu-Demo-Upgrade-URL-Text", null);
                                        app.get("Glu-Demo-Unavailable-Text", null);
                                    }
                                    ignoreNotify = parseBool(app.get("Glu-Ignore-Notify", null));
                                    upSellValue = app.get("ms-upSell", "0");
                                    if ((upSellUrl = app.get("ms-upSellUrl", null)) == null) {
                                        upSellValue = "0";
                                    }
                                    demoModeValue = app.get("ms-demoMode", "0");
                                    demoUrlValue = app.get("ms-demoUrl", null);
                                    if ((demoModeValue.equals("2") || demoModeValue.equals("1")) && demoUrlValue != null) {
                                        demoMode = true;
                                    }
                                    parseBool(app.get("Glu-No-Vibration", null));
                                    noSettings = parseBool(app.get("Glu-No-Settings", null));
                                    useDoubleBuffer = parseBool(app.get("Glu-Use-Double-Buffer", null));
                                    parseBool(app.get("Glu-Cheats-Enable", null));
                                    localeTest = parseBool(app.get("Glu-Test-Localisation", null));
                                    idleThreshold = Integer.parseInt(app.get("Glu-Idle-Threshold", "0"));
                                    setLocale(app.get("Glu-Locale", null));
                                    slotFlags = new byte[]{0, 0, 0, defaultFlag, defaultFlag, defaultFlag, defaultFlag,
                                            defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag,
                                            defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag, defaultFlag,
                                            defaultFlag, defaultFlag, defaultFlag, defaultFlag};
                                    if (recordExists(0)) {
                                        try {
                                            byte[] data = readRecord(0, 1);
                                            switch (difficulty = new DataInputStream(new ByteArrayInputStream(data))
                                                    .readInt()) {
                                                case 0:
                                                    settingsValue = 0;
                                                    break;
                                                case 1:
                                                    settingsValue = 1;
                                                    break;
                                                case 2:
                                                    settingsValue = 2;
                                                    break;
                                                default:
                                                    break;
                                            }
                                        } catch (IOException ex) {
                                            deleteRecord(0);
                                            throw new RuntimeException("Control:  Could not load settings");
                                        }
                                    } else {
                                        saveSettingsRecord();
                                    }
                                    if (recordExists(5)) {
                                        try {
                                            byte[] data = readRecord(5, 1);
                                            new DataInputStream(new ByteArrayInputStream(data)).read(storedScores);
                                        } catch (IOException ex) {
                                            deleteRecord(5);
                                            throw new RuntimeException("Control:  Could not load settings");
                                        }
                                    } else {
                                        saveScoresRecord();
                                    }
                                    setTextMode(0);
                                    localeIndex = 0;
                                    nextScene = 5;
                                    break;
                                }
                                case 5:
                                    advanceTransition();
                                    break;
                                case 7:
                                case 8:
                                    soundOn = choiceMatched;
                                    nextScene = 9;
                                    break;
                                case 9: {
                                    slideTicks += Math.min(elapsed, 200);
                                    if (anyKey) {
                                        nextScene = 12;
                                        break;
                                    }
                                    if (slideTicks > 1500) {
                                        nextScene = 10;
                                        break;
                                    }
                                    int phase = slideTicks % 500 - 250;
                                    slideY = wobbleAmp * (phase * phase) / 62500;
                                    slideX = screenWidth - slideSpan + slideSpan * (1500 - slideTicks) / 1500;
                                    currentImage = effectFrames[0];
                                    break;
                                }
                                case 10:
                                    if (anyKey) {
                                        nextScene = 12;
                                        break;
                                    }
                                    if (tickTimer(1, elapsed)) {
                                        slideTicks++;
                                    }
                                    if (slideTicks < effectFrames.length) {
                                        currentImage = effectFrames[slideTicks];
                                        break;
                                    }
                                    nextScene = 11;
                                    break;
                                case 11:
                                    if (anyKey || tickTimer(1, elapsed)) {
                                        nextScene = 12;
                                    }
                                    break;
                                case 12:
                                    if (!advanceTransition()) {
                                        progressPct = loadStep * 100 / 10;
                                    }
                                    break;
                                case 13:
                                    if (!anyKey && !tickTimer(1, elapsed)) {
                                        slideTicks += elapsed;
                                        break;
                                    }
                                    panelImage = null;
                                    currentImage = null;
                                    for (int i = 0; i < effectFrames.length; i++) {
                                        effectFrames[i] = null;
                                    }
                                    backdropHidden = false;
                                    transition(2, 14);
                                    break;
                                case 21:
                                    nextScene = 22;
                                    break;
                                case 30:
                                    nextScene = 100;
                                    break;
                                case 41:
                                    nextScene = 42;
                                    break;
                                case 46:
                                    advanceTransition();
                                    break;
                                case 51:
                                    if (titleBanner != null) {
                                        titleBanner.advance(elapsed);
                                    }
                                    if (!keyDown(128) && !keyDown(256)) {
                                        if (keyDown(32)) {
                                            levelIndex = (levelIndex + 1) % 2;
                                            break;
                                        }
                                        if (keyDown(64)) {
                                            levelIndex = (levelIndex + 1) % 2;
                                            break;
                                        }
                                        if (!keyDown(16) && !keyDown(32768) && !keyDown(16777216)) {
                                            break;
                                        }
                                        stopSound();
                                        nextScene = 46;
                                        BaseScreen.stage = 1;
                                        BaseScreen.load(levelIndex);
                                    }
                                    break;
                                case 55: {
                                    // hidden key codes switch demo and up-sell modes
                                    if (typedCode == 13791) {
                                        demoMode = true;
                                        demoModeValue = "1";
                                    } else if (typedCode == 13792) {
                                        demoMode = true;
                                        demoModeValue = "2";
                                    } else if (typedCode == 13793) {
                                        upSellValue = "1";
                                    } else if (typedCode == 13794) {
                                        upSellValue = "2";
                                    }
                                    if (keyDown(256)) {
                                        optionIndex = (2 + optionIndex - 1) % 2;
                                        break;
                                    }
                                    if (keyDown(128)) {
                                        optionIndex = (optionIndex + 1) % 2;
                                        break;
                                    }
                                    if (!keyDown(16) && !keyDown(16777216)) {
                                        break;
                                    }
                                    keyEvents = 0;
                                    if (optionIndex == 1) {
                                        soundOn = true;
                                        playSound(0, false);
                                    } else {
                                        soundOn = false;
                                    }
                                    choiceItems = new String[]{text(570360245), text(570360237)};
                                    nextScene = 9;
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        if (leftKey != null) {
                            leftKey.advance(elapsed);
                        }
                        if (rightKey != null) {
                            rightKey.advance(elapsed);
                        }
                        if (nextScene != 0) {
                            changeScene(nextScene);
                        }
                        if (textVisible) {
                            boolean keyPressed = keysDown != 0;
                            boolean up;
                            boolean down;
                            if (textMode != 2) {
                                up = keyDown(256);
                                down = keyDown(128);
                            } else {
                                up = keyTapped(256);
                                down = keyTapped(128);
                            }
                            switch (textMode) {
                                case 1:
                                    if (scene == 33) {
                                        cursorLayer.advance(elapsed);
                                    } else if (cursorLayer != null && titleLayer.isComplete()) {
                                        cursorLayer.advance(elapsed);
                                    }
                                    if (highlightLayer != null) {
                                        highlightLayer.advance(elapsed);
                                    }
                                    if (scene != 32 && (scene != 33 || !gameRunning)) {
                                        if (scene == 33 && !gameRunning) {
                                            titleLayer.advance(elapsed);
                                            if (up) {
                                                moveSelection(selectedIndex - 1);
                                                cursorLayer.select(23, 0, false);
                                                break;
                                            }
                                            if (down) {
                                                moveSelection(selectedIndex + 1);
                                                cursorLayer.select(23, 0, false);
                                            }
                                            break;
                                        }
                                        if (up) {
                                            if (scene == 27) {
                                                moveSelection(selectedIndex - 1);
                                            }
                                            moveSelection(selectedIndex - 1);
                                            cursorLayer.select(23, 0, false);
                                        } else if (down) {
                                            if (scene == 27) {
                                                moveSelection(selectedIndex + 1);
                                            }
                                            moveSelection(selectedIndex + 1);
                                            cursorLayer.select(23, 0, false);
                                        }
                                        if (titleLayer != null) {
                                            titleLayer.advance(elapsed);
                                        }
                                        idleTicks++;
                                        break;
                                    }
                                    if (titleLayer != null) {
                                        titleLayer.advance(elapsed);
                                    }
                                    if (titleLayer.isComplete()) {
                                        cursorLayer.advance(elapsed);
                                        if (up) {
                                            moveSelection(selectedIndex - 1);
                                            cursorLayer.select(5, 0, false);
                                            break;
                                        }
                                        if (down) {
                                            moveSelection(selectedIndex + 1);
                                            cursorLayer.select(5, 0, false);
                                        }
                                        break;
                                    }
                                    titleLayer.advance(elapsed);
                                    break;
                                case 2:
                                case 5:
                                    if (up) {
                                        scrollOffset = Math.max(0, scrollOffset - 1);
                                        break;
                                    }
                                    if (down) {
                                        scrollOffset = Math.min(scrollOffset + 1, scrollRange - 1);
                                    }
                                    break;
                                case 4:
                                    splashLayer.advance(elapsed);
                                    if (splashLayer.isComplete() && keyPressed) {
                                        nextScene = 21;
                                        changeScene(21);
                                        idleTicks = 0;
                                        break;
                                    }
                                    idleTicks++;
                                    nextScene = 4;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                    if (scene == 42) {
                        gameThread = null;
                        app.notifyDestroyed();
                    }
                }
                if (!paused) {
                    needsRepaint = true;
                    canvas.repaint();
                    canvas.serviceRepaints();
                }
                long spent = System.currentTimeMillis() - frameStart;
                long delay = 100L;
                if (frameLimit == 0) {
                    delay = Math.max(66L - spent, 0L);
                }
                elapsedTotal += frameDelta;
                if (delay > 0L) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException ex) {
                    }
                }
            } catch (Exception ex) {
                gameThread = null;
            }
        }
        runningThread = null;
    }

    public static void render(Graphics g) {
        if (!needsRepaint) {
            return;
        }
        try {
            Graphics target;
            if (useDoubleBuffer && backBuffer != null) {
                target = backBuffer.getGraphics();
            } else {
                target = g;
            }
            if (needsRedraw) {
                setClipFull(target);
                fillScreen(target, 6182262);
                needsRedraw = false;
            }
            synchronized (app) {
                if (scene < 100 && scene != 32 && (scene != 33 || !gameRunning)) {
                    switch (scene) {
                        case 2:
                        case 3:
                        case 5: {
                            setClipFull(target);
                            fillScreen(target, 6182262);
                            target.setColor(16777215);
                            String dots = ".";
                            for (int i = 0; i < loadStep; i++) {
                                dots = new StringBuffer().append(dots).append(".").toString();
                            }
                            target.drawString(dots, screenWidth / 2, screenHeight / 2, 17);
                            break;
                        }
                        case 9:
                        case 10:
                        case 11:
                            fillScreen(target, 6182262);
                            needsRedraw = true;
                            if (currentImage != null) {
                                currentImage.paintDefault(target, slideX, slideY);
                            }
                            break;
                        case 12:
                            fillScreen(target, 6182262);
                            needsRedraw = true;
                            panelImage.paintDefault(target, panelX, panelY);
                            break;
                        case 13: {
                            fillScreen(target, 6182262);
                            needsRedraw = true;
                            target.setColor(6182262);
                            panelImage.paintDefault(target, panelX, panelY);
                            // horizontal stripes that grow to wipe the panel away
                            int stripe = (panelImage.getHeight() * slideTicks << 2) / 1000 / 10 / 3 + 1;
                            for (int band = 0; band < 10; band++) {
                                int width = panelImage.getWidth();
                                int top = slideY + panelImage.getHeight() * band / 10;
                                for (int row = 0; row < stripe; row++) {
                                    target.drawLine(slideX, top + row, slideX + width, top + row);
                                }
                            }
                            break;
                        }
                        case 33:
                        case 48:
                        case 52:
                            if (scene != 33) {
                                scoreLayer.setOffset(0, 0);
                                scoreLayer.select(0, 0, true);
                                scoreLayer.draw(target);
                            }
                            break;
                        case 46:
                            drawLoading(target);
                            textVisible = false;
                            break;
                        case 51: {
                            target.setColor(7121591);
                            target.fillRect(0, 0, screenWidth, screenHeight);
                            backdrop.paintRotated(target, screenWidth >> 1, 0, 17, 0);
                            scoreLayer.setOffset(0, 0);
                            scoreLayer.select(25, 0, true);
                            scoreLayer.draw(target);
                            scoreLayer.resetBounds();
                            if (lockedSlot) {
                                titleBanner.setOffset(screenWidth / 2, 38);
                                titleBanner.draw(target);
                            }
                            levelLayer.setGroup(levelIconGroups[levelIndex], levelIconRegions[levelIndex]);
                            levelLayer.select(titleFrames[levelIndex], 0, true);
                            levelLayer.setOffset(screenWidth >> 1, 35);
                            levelLayer.draw(target);
                            String title = text(titleKeys[levelIndex]);
                            TextFont.MEDIUM.measureString(title);
                            TextFont.SMALL.drawStringClipped(target, title, screenWidth >> 1, 50, 0, 0, screenWidth,
                                    screenHeight, 17);
                            TextFont.MEDIUM.drawStringClipped(target, text(570360244), screenWidth >> 1, 70, 0, 0,
                                    screenWidth, screenHeight, 17);
                            TextFont.LARGE.drawStringClipped(target,
                                    new StringBuffer().append("").append(storedScores[levelIndex]).toString(),
                                    screenWidth >> 1, 110, 0, 0, screenWidth, screenHeight, 33);
                            break;
                        }
                        case 55:
                            drawChoice(target);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (scene) {
                        case 32:
                        case 33:
                        case 100:
                        case 101:
                            screen.render(target);
                            break;
                        case 106:
                            BaseScreen.paint(target);
                            break;
                        default:
                            break;
                    }
                }
                if (textVisible) {
                    if (!boxDirty) {
                        try {
                            Thread.sleep(85L);
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        int x = boxX;
                        int y = boxY;
                        int width = boxW;
                        int height = boxH;
                        int topY = y;
                        int bottomY = y;
                        int lineHeight = TextFont.MEDIUM.getHeight() + 2;
                        int maxWidth = width;
                        if (bottomLine != null) {
                            bottomY -= lineHeight;
                            maxWidth = Math.max(maxWidth, TextFont.MEDIUM.measureCharArray(bottomLine));
                        }
                        if (topLine != null) {
                            topY = bottomY - lineHeight;
                            Math.max(maxWidth, TextFont.MEDIUM.measureCharArray(topLine));
                        }
                        switch (textMode) {
                            case 1:
                                if (scene != 32 && scene != 33) {
                                    drawBackdrop(target, x, y, width, height);
                                    drawMenuItems(target, x, y, width, height);
                                    break;
                                }
                                if (scene == 32) {
                                    if (!titleLayer.isComplete()) {
                                        titleLayer.setOffset(0, 0);
                                        titleLayer.draw(target);
                                        break;
                                    }
                                    drawBackdrop(target, x, y, width, height);
                                    drawMenuItems(target, x, y, width, height);
                                    drawTextLines(target, topY, bottomY);
                                    break;
                                }
                                if (scene == 33 && !gameRunning) {
                                    if (!titleLayer.isComplete()) {
                                        drawBackdrop(target, x, y, width, height);
                                        break;
                                    }
                                    drawBackdrop(target, x, y, width, height);
                                    drawMenuItems(target, x, y, width, height);
                                    drawTextLines(target, topY, bottomY);
                                    break;
                                }
                                drawBackdrop(target, x, y, width, height);
                                drawMenuItems(target, x, y, width, height);
                                drawTextLines(target, topY, bottomY);
                                break;
                            case 2:
                            case 5:
                                if (!gameRunning) {
                                    drawBackdropFill(target);
                                } else {
                                    screen.render(target);
                                }
                                outroLayer.draw(target);
                                drawMenuItems(target, x, y, width, height);
                                break;
                            case 3:
                                target.setColor(15906560);
                                target.drawRect(x, y, width - 1, height - 1);
                                target.fillRect(x + 2, y + 2, (width - 4) * progressPct / 100, height - 4);
                                boxDirty = true;
                                break;
                            case 4:
                                drawBackdropFill(target);
                                if (demoMode) {
                                    TextFont.LARGE.drawStringClipped(target, text(570360174), screenWidth >> 1,
                                            screenHeight >> 1, 0, 0, screenWidth, screenHeight, 17);
                                }
                                if (splashLayer.isComplete() && blinkCounter / 5 % 2 == 0) {
                                    TextFont.SMALL.drawStringClipped(target, text(570360109), screenWidth / 2,
                                            screenHeight - (TextFont.SMALL.getHeight() << 1), 0, 0, screenWidth,
                                            screenHeight, 17);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                if (scene < 100) {
                    if (scene != 37 && scene != 38 && scene != 34) {
                        if (scene != 14 && scene != 21) {
                            if (scene != 46 && keyHintHeight > 0) {
                                setClipFull(target);
                                if ((softkeysReversed ? rightKeyShown : leftKeyShown) != -1) {
                                    LayerRenderer key = softkeysReversed ? rightKey : leftKey;
                                    key.setOffset(leftKeyW / 2, screenHeight - leftKeyH / 2);
                                    key.draw(target);
                                }
                                if ((softkeysReversed ? leftKeyShown : rightKeyShown) != -1) {
                                    LayerRenderer key = softkeysReversed ? leftKey : rightKey;
                                    key.setOffset(screenWidth - rightKeyW / 2, screenHeight - rightKeyH / 2);
                                    key.draw(target);
                                }
                            }
                        }
                    } else {
                        String leftText = "";
                        if (demoModeValue.equals("2")) {
                            leftText = text(570360170);
                        }
                        String rightText;
                        if (scene == 38) {
                            rightText = text(570360122);
                        } else {
                            rightText = text(570360077);
                        }
                        TextFont.MEDIUM.drawStringAligned(target, softkeysReversed ? rightText : leftText, 0,
                                screenHeight, 36);
                        TextFont.MEDIUM.drawStringAligned(target, softkeysReversed ? leftText : rightText, screenWidth,
                                screenHeight, 40);
                    }
                }
            }
            if (screenBlanked) {
                setClipFull(target);
                fillScreen(target, 16777215);
            } else if (useDoubleBuffer && backBuffer != null) {
                g.drawImage(backBuffer, 0, 0, 0);
            }
            needsRepaint = false;
        } catch (Exception ex) {
            gameThread = null;
        }
    }

    protected static void pauseGame(boolean stop) {
        if (!paused) {
            if (stop) {
                gameThread = null;
                paused = true;
                loadPaused = true;
            }
            if (soundLooping) {
                pendingSound = savedSoundId;
                stopSound();
            }
            screenChanged = true;
            keyEvents = 0;
            needsRedraw = true;
            boxDirty = true;
        }
        screenBlanked = true;
    }

    protected static void resumeGame() {
        boxDirty = true;
        if (paused) {
            paused = false;
            loadPaused = false;
            if (scene != 32 && pendingSound != -1) {
                playSound(pendingSound, true);
                pendingSound = -1;
            }
            lastFrameTime = System.currentTimeMillis();
            lastDelta = 1000L;
            (gameThread = new Thread(canvas)).start();
        }
    }

    private static Sound loadSound(int id) {
        Sound sound = null;
        int type;
        if ((id & 0x1f000000) == 218103808) {
            type = Sound.FORMAT_WAV;
        } else {
            type = Sound.FORMAT_TONE;
        }
        try {
            byte[] data = loadBytes(id);
            sound = new Sound(data, type);
        } catch (Exception ex) {
        }
        return sound;
    }

    private static void playSound(int id, boolean loop) {
        if (soundOn && id != 0) {
            savedSoundId = id;
            soundLooping = loop;
            if (soundOn && id != 0) {
                stopSound();
                currentSound = loadSound(id);
                try {
                    currentSound.play(loop ? 0 : 1);
                } catch (Exception ex) {
                }
            }
        }
    }

    public static void stopSound() {
        if (currentSound == null) {
            return;
        }
        currentSound.stop();
        currentSound = null;
    }

    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] data = new byte[length];
        stream.readFully(data);
        return data;
    }

    private static byte[] loadResource(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                // base resource patched with a second resource at offset 41
                int baseId = resourceIds[index];
                int patchId = resourceIds[index + 2];
                byte[] base = loadResource(baseId);
                byte[] patch = loadBytes(patchId);
                if (patch == null) {
                    return base;
                }
                byte[] merged = new byte[base.length];
                System.arraycopy(base, 0, merged, 0, base.length);
                System.arraycopy(patch, 0, merged, 41, patch.length);
                return merged;
            }
        }
        return loadBytes(id);
    }

    public static final int sinScaled(int degrees) {
        boolean mirrored = false;
        boolean negative = false;
        if (degrees < 0) {
            degrees = -degrees;
            negative = true;
        }
        for (; degrees >= 360; degrees -= 360) {
        }
        if (degrees > 180) {
            degrees = 360 - degrees;
            mirrored = true;
        }
        if (degrees > 90 && degrees <= 180) {
            degrees = 180 - degrees;
        }
        int value;
        if (degrees < 90) {
            if (sinTable == null) {
                sinTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87,
                        91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99,
                        -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42,
                        -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8,
                        -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
            }
            if ((value = sinTable[degrees]) < 0) {
                value += 256;
            }
        } else {
            value = 256;
        }
        if (mirrored) {
            value = -value;
        }
        if (negative) {
            value = -value;
        }
        return value << 2;
    }

    public static final int cosScaled(int degrees) {
        return sinScaled(degrees + 90);
    }

    public static final int acosDegrees(int value) {
        boolean negative = false;
        int clamped = value;
        if (value < -1024) {
            clamped = -1024;
        } else if (clamped > 1024) {
            clamped = 1024;
        }
        int magnitude = clamped;
        if (clamped < 0) {
            magnitude = -magnitude;
            negative = true;
        }
        if (acosTable == null) {
            acosTable = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 13, 15, 16, 17, 18, 19, 21, 22, 23, 24, 26,
                    27, 28, 30, 31, 32, 34, 35, 36, 38, 39, 41, 42, 44, 46, 47, 49, 51, 53, 55, 57, 59, 61, 64, 66, 70,
                    73, 78, 90};
        }
        int index = magnitude * (acosTable.length - 1) >> 10;
        int angle = acosTable[index];
        if (negative) {
            angle = -angle;
        }
        return 90 - angle;
    }

    public static final int isqrt(int value) {
        if (value < 0) {
            return 65535;
        }
        if (value == 0) {
            return 0;
        }
        // Newton iteration on 4 * value, halved at the end
        int scaled = value << 2;
        int guess = scaled;
        while (true) {
            int next = (guess + scaled / guess) / 2;
            if (guess <= next) {
                return next >>> 1;
            }
            guess = next;
        }
    }

    public static int randomInt(int min, int max) {
        if (max - min == 0) {
            return min;
        }
        return min + Math.abs(random.nextInt()) % (max - min);
    }

    private static String recordName(int slot) {
        return new StringBuffer().append("cook.1p").append("_").append(String.valueOf(slot)).toString();
    }

    private static void deleteRecord(int slot) {
        try {
            RecordStore.deleteRecordStore(recordName(slot));
        } catch (Exception ex) {
        }
    }

    private static boolean recordExists(int slot) {
        RecordStore store = null;
        int count = 0;
        try {
            count = (store = RecordStore.openRecordStore(recordName(slot), false)).getNumRecords();
        } catch (Exception ex) {
        }
        closeStore(store);
        return count != 0;
    }

    private static byte[] readRecord(int slot, int recordId) {
        RecordStore store = null;
        byte[] data = null;
        try {
            data = (store = RecordStore.openRecordStore(recordName(slot), false)).getRecord(1);
        } catch (Exception ex) {
        }
        closeStore(store);
        return data;
    }

    private static boolean writeRecord(int slot, int recordId, byte[] data) {
        boolean written = false;
        RecordStore store = null;
        String name = recordName(slot);
        try {
            try {
                store = RecordStore.openRecordStore(name, false);
            } catch (Exception ex) {
                closeStore(null);
                store = RecordStore.openRecordStore(name, true);
            }
            store.setRecord(1, data, 0, data.length);
            written = true;
        } catch (InvalidRecordIDException ex) {
            try {
                store.addRecord(data, 0, data.length);
                written = true;
            } catch (Exception ignored) {
            }
        } catch (Exception ex) {
        }
        closeStore(store);
        return written;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (Exception ex) {
            }
        }
    }

    private static String replaceTokens(String source, String[] values) {
        for (int i = 0; i < values.length; i++) {
            source = replaceAll(source, new StringBuffer().append("%").append(i).append("s").toString(), values[i]);
        }
        return replaceAll(source, "%s", "s");
    }

    private static String replaceAll(String source, String token, String replacement) {
        if (replacement == null) {
            replacement = "";
        }
        int index;
        for (; (index = source.indexOf(token)) != -1; source = new StringBuffer().append(source.substring(0, index))
                .append(replacement).append(source.substring(index + token.length())).toString()) {
        }
        return source;
    }

    private static String[] toArray(Vector items) {
        String[] result = new String[items.size()];
        items.copyInto(result);
        return result;
    }

    private static boolean parseBool(String value) {
        return "true".equals(value) || "1".equals(value);
    }

    private static void startTimer(int timer, int duration) {
        timerReload[1] = 0;
        timerRemain[1] = duration;
        timerActive[1] = true;
    }

    private static boolean tickTimer(int timer, int elapsed) {
        boolean fired = false;
        if (timerActive[1]) {
            timerRemain[1] -= elapsed;
            if (timerRemain[1] <= 0) {
                if (timerReload[1] > 0) {
                    timerRemain[1] += timerReload[1];
                } else {
                    timerActive[1] = false;
                }
                fired = true;
            }
        }
        return fired;
    }

    private static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    private static void setClipFull(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void handleKey(int keyCode, boolean pressed) {
        int flag = keyToFlag(keyCode);
        if (pressed) {
            int direction = 1;
            int otherDirection = -1;
            if (softkeysReversed) {
                direction = -1;
                otherDirection = 1;
            }
            boolean softKey = true;
            if (keyCode != leftKeyCode && keyCode != -leftKeyCode) {
                if (keyCode != rightKeyCode && keyCode != -rightKeyCode) {
                    softKey = false;
                } else {
                    direction = otherDirection;
                }
            }
            if (softKey) {
                Command command = cmdPlus;
                char[] label = leftLabel;
                if (direction == -1) {
                    command = cmdMinus;
                    label = rightLabel;
                }
                if (label != EMPTY_CHARS) {
                    onCommand(command, canvas);
                }
                return;
            }
            if (keyCode != backKeyCode) {
                if (flag != 4194304 && flag != 2097152) {
                    keyEvents |= flag;
                }
                recordKey(flag);
            }
        } else {
            // remember the last five digits typed
            typedCode = typedCode * 10 % 100000 + typedDigit;
            typedDigit = 0;
            keyEvents = 0;
        }
    }

    private static int keyToFlag(int keyCode) {
        switch (keyCode) {
            case 35:
                return 1024;
            case 42:
                return 512;
            case 48:
                typedDigit = 0;
                return 1048576;
            case 49:
                typedDigit = 1;
                return 524288;
            case 50:
                typedDigit = 2;
                return 262400;
            case 51:
                typedDigit = 3;
                return 131072;
            case 52:
                typedDigit = 4;
                return 65600;
            case 53:
                typedDigit = 5;
                return 32784;
            case 54:
                typedDigit = 6;
                return 16416;
            case 55:
                typedDigit = 7;
                return 8192;
            case 56:
                typedDigit = 8;
                return 4224;
            case 57:
                typedDigit = 9;
                return 2048;
            default: {
                int action = 0;
                try {
                    action = canvas.getGameAction(keyCode);
                } catch (Exception ex) {
                }
                switch (action) {
                    case Canvas.UP:
                        return 256;
                    case Canvas.LEFT:
                        return 64;
                    case Canvas.RIGHT:
                        return 32;
                    case Canvas.DOWN:
                        return 128;
                    case Canvas.FIRE:
                        return 16777232;
                    case Canvas.GAME_A:
                        return 8;
                    case Canvas.GAME_B:
                        return 4;
                    case Canvas.GAME_C:
                        return 2;
                    case Canvas.GAME_D:
                        return 1;
                    default:
                        return 0;
                }
            }
        }
    }

    public static boolean keyTapped(int mask) {
        return (keyEvents & mask) == mask;
    }

    public static boolean keyDown(int mask) {
        return (keysDown & mask) == mask;
    }

    static void recordKey(int flag) {
        keysPressed |= flag;
    }

    public static void clearKeys(int unused) {
        keyEvents = 0;
    }

    public static void onCommand(Command command, Displayable displayable) {
        if (command != null) {
            int priority;
            if ((priority = command.getPriority()) == rightPriority) {
                recordKey(20971520);
                return;
            }
            if (priority == leftPriority) {
                recordKey(10485760);
            }
        }
    }

    private static void setSoftKeys(int mask) {
        switch (mask & 5) {
            case 1:
                leftLabel = okLabel;
                leftKeyShown = 0;
                break;
            case 4:
                leftLabel = null;
                leftKeyShown = 0;
                break;
            default:
                leftLabel = EMPTY_CHARS;
                leftKeyShown = -1;
                break;
        }
        switch (mask & 2) {
            case 2:
                rightLabel = null;
                rightKeyShown = 1;
                break;
            default:
                rightLabel = EMPTY_CHARS;
                rightKeyShown = -1;
                break;
        }
        if (keyHint != null) {
            keyHintHeight = keyHint.getHeight();
        }
    }

    public static void transition(int kind, int target) {
        BaseScreen.reset();
        loadStep = 0;
        transitionKind = kind;
        transitionTarget = target;
        nextScene = 46;
    }

    private static boolean advanceTransition() {
        switch (transitionKind) {
            case 0:
                switch (loadStep) {
                    case 0:
                        loadBytesArray(loadIntArray(621412611));
                        panelImage = new Engine(loadResource(570556827));
                        unload(570556827);
                        break;
                    case 1:
                        TextFont.SMALL.configure(TextFont.FONTS[0], TextFont.TEXT_COLORS[0], TextFont.BASELINES[0]);
                        break;
                    case 2:
                        TextFont.MEDIUM.configure(TextFont.FONTS[1], TextFont.TEXT_COLORS[1], TextFont.BASELINES[1]);
                        break;
                    case 3:
                        TextFont.LARGE.configure(TextFont.FONTS[2], TextFont.TEXT_COLORS[2], TextFont.BASELINES[2]);
                        break;
                    case 5:
                        loadGroup(63, 0);
                        break;
                    case 6:
                        loadGroup(6, 0);
                        (introLayer = new LayerRenderer()).setGroup(6, 0);
                        introLayer.select(1, 0, false);
                        (outroLayer = new LayerRenderer()).setGroup(6, 0);
                        outroLayer.select(0, 0, false);
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (loadStep) {
                    case 0: {
                        int[] preloadIds = loadIntArray(621412610);
                        int[] frameIds = loadIntArray(621412614);
                        loadedCount = 0;
                        loadBytesArray(preloadIds);
                        skipCache = true;
                        effectFrames = new Engine[frameIds.length];
                        for (int i = 0; i < frameIds.length; i++) {
                            effectFrames[i] = new Engine(loadResource(frameIds[i]));
                            loadedCount++;
                        }
                        skipCache = false;
                        text(570360224);
                        break;
                    }
                    default:
                        break;
                }
                break;
            case 2:
                switch (loadStep) {
                    case 0:
                        loadGroup(5, 0);
                        break;
                    case 1:
                        loadGroup(0, 0);
                        break;
                    case 2:
                        loadGroup(menuSceneIds[0], 0);
                        break;
                    case 3:
                        loadGroup(menuSceneIds[1], 0);
                        break;
                    case 4:
                        loadGroup(menuSceneIds[2], 0);
                        break;
                    case 5:
                        loadGroup(67, 0);
                        break;
                    case 6:
                        loadGroup(64, 0);
                        break;
                    case 7:
                        loadGroup(65, 0);
                        break;
                    case 8:
                        loadGroup(66, 0);
                        break;
                    case 9:
                        (scoreLayer = new LayerRenderer()).setGroup(5, 0);
                        new LayerRenderer().setGroup(5, 0);
                        (titleBanner = new LayerRenderer()).setGroup(5, 0);
                        titleBanner.select(14, 0, true);
                        (panelLayer = new LayerRenderer()).setGroup(5, 0);
                        panelLayer.select(23, 0, false);
                        new LayerRenderer().setGroup(5, 0);
                        backdrop = new Engine(loadResource(570556770));
                        (splashLayer = new LayerRenderer()).setGroup(0, 0);
                        splashLayer.select(0, 0, false);
                        (titleLayer = new LayerRenderer()).setGroup(5, 0);
                        titleLayer.select(1, 0, false);
                        titleLayer.resetBounds();
                        menuWidth = LayerRenderer.bounds[2] - LayerRenderer.bounds[0] - 12;
                        (highlightLayer = new LayerRenderer()).setGroup(5, 0);
                        highlightLayer.select(2, 0, true);
                        (cursorLayer = new LayerRenderer()).setGroup(5, 0);
                        cursorLayer.select(23, 0, false);
                        break;
                    default:
                        break;
                }
                break;
            case 10: {
                switch (loadStep) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        BaseScreen.setMode(loadStep);
                        break;
                    case 5:
                        loadGroup(56, 1);
                        break;
                    case 6:
                        loadGroup(56, 2);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 12: {
                switch (loadStep) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        BaseScreen.setMode(loadStep);
                        break;
                    case 5:
                        loadGroup(47, 1);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 13: {
                switch (loadStep) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        BaseScreen.setMode(loadStep);
                        break;
                    case 5:
                        loadGroup(45, 0);
                        break;
                    case 6:
                        loadGroup(45, 1);
                        break;
                    default:
                        break;
                }
                break;
            }
            case 25: {
                switch (loadStep) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        BaseScreen.setMode(loadStep);
                        break;
                    case 5:
                        loadGroup(53, 0);
                        break;
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        if (++loadStep > 10) {
            loadStep = 10;
            keyEvents = 0;
            nextScene = transitionTarget;
            if (soundOn) {
                if (nextScene == 100) {
                    playSound(788660518, true);
                } else if (nextScene == 51) {
                    playSound(788660673, true);
                }
            }
            return true;
        }
        return false;
    }

    private static void swapBytes(byte[] data, byte[] patch) {
        for (int i = 0; i < patch.length; i++) {
            byte saved = data[i + 41];
            data[i + 41] = patch[i];
            patch[i] = saved;
        }
    }

    private static void loadLayout() {
        try {
            DataInputStream stream;
            resourceIds = new int[(stream = openStream(537526532)).readInt()];
            for (int i = 0; i < resourceIds.length; i++) {
                resourceIds[i] = stream.readInt();
            }
            int count;
            localeNames = new String[count = stream.readUnsignedByte()];
            localeValues = new String[count];
            localeIds = new int[count];
            for (int i = 0; i < count; i++) {
                localeNames[i] = stream.readUTF();
                localeValues[i] = stream.readUTF();
                localeIds[i] = stream.readInt();
            }
        } catch (IOException ex) {
        }
    }

    private static void setLocale(String locale) {
        localeIndex = 0;
        if (!"multi".equals(locale)) {
            for (int i = 0; i < localeNames.length; i++) {
                if (localeNames[i].equals(locale)) {
                    localeIndex = i;
                    break;
                }
            }
        } else {
            localeIndex = -1;
        }
        cache.clear();
    }

    private static byte[] loadBytes(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIds[id & 0x7fff];
        }
        byte[] data = null;
        Integer key = new Integer(id);
        if ((id & 0x1f000000) != 16777216) {
            data = (byte[]) cache.get(key);
        }
        DataInputStream stream;
        if (data == null && (stream = openStream(id)) != null) {
            try {
                if (lastLoaded != null) {
                    data = lastLoaded;
                } else if (loadSize >= 0) {
                    data = readBytes(stream, loadSize);
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    int read;
                    while ((read = stream.read(copyBuffer)) != -1) {
                        out.write(copyBuffer, 0, read);
                    }
                    stream.close();
                    data = out.toByteArray();
                }
                if (data != null) {
                    cache.put(key, data);
                }
            } catch (IOException ex) {
            }
        }
        if (skipCache) {
            cache.remove(key);
        }
        return data;
    }

    private static DataInputStream openStream(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIds[id & 0x7fff];
        }
        loadSize = -1;
        lastLoaded = null;
        try {
            Integer key = new Integer(id);
            byte[] cached = null;
            if ((id & 0x1f000000) != 16777216) {
                cached = (byte[]) cache.get(key);
            }
            if (skipCache) {
                cache.remove(key);
            }
            if (cached != null) {
                loadSize = cached.length;
                return new DataInputStream(new ByteArrayInputStream(cached));
            }
            if ((id & 0x20000000) != 0) {
                // entry inside a pack file
                int pack = id >>> 16 & 0xff;
                int fileId = id & 0x7fff;
                if (pack == 255) {
                    pack = localeIds[localeIndex] & 0x7fff;
                }
                if (pack != loadId) {
                    openPack(pack);
                }
                int index;
                for (index = 0; index < fileIds.length && (fileIds[index] & 0x7fff) != fileId; index++) {
                }
                int offset = fileOffsets[index];
                int length = fileOffsets[index + 1] - offset;
                if (offset < loadOffset) {
                    openPack(pack);
                }
                int skip;
                if ((skip = offset - loadOffset) > 0) {
                    dataStream.skip(skip);
                }
                lastLoaded = readBytes(dataStream, length);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(lastLoaded));
                loadOffset += skip + length;
                return stream;
            }
            String path;
            InputStream resource;
            if ((resource = (path = new StringBuffer().append("/").append(Integer.toHexString(id & 0x7fff))
                    .toString()).getClass().getResourceAsStream(path)) == null) {
                return null;
            }
            return new DataInputStream(resource);
        } catch (IOException ex) {
            return null;
        }
    }

    private static void openPack(int pack) {
        try {
            if (dataStream != null) {
                dataStream.close();
            }
            int header;
            boolean sequentialIds = ((header = (dataStream = openStream(loadId = pack & 0x7fff)).readUnsignedShort())
                    & 0x8000) != 0;
            boolean wideOffsets = (header & 0x4000) != 0;
            int count;
            fileIds = new int[count = dataStream.readUnsignedShort()];
            fileOffsets = new int[count + 1];
            loadOffset = 4 + (count << 1) + 4;
            if (wideOffsets) {
                loadOffset += count << 1;
            }
            int firstId = 0;
            if (sequentialIds) {
                firstId = dataStream.readUnsignedShort();
                loadOffset += 2;
            }
            for (int i = 0; i < count; i++) {
                if (sequentialIds) {
                    fileIds[i] = firstId + i;
                } else {
                    fileIds[i] = dataStream.readUnsignedShort();
                    loadOffset += 2;
                }
                fileIds[i] |= loadId << 16 | 0x20000000;
                fileOffsets[i] = wideOffsets ? dataStream.readInt() : dataStream.readUnsignedShort();
            }
            fileOffsets[count] = dataStream.readInt();
        } catch (IOException ex) {
        }
    }

    public static String text(int id) {
        if (localeTest && (id & 0x20000000) != 0 && (id >> 16 & 0xff) == 255) {
            return String.valueOf(id);
        }
        if (id != 0 && id != 32767) {
            try {
                Integer key = new Integer(id);
                Object cached;
                if ((cached = cache.get(key)) instanceof String) {
                    return (String) cached;
                }
                String value = new String(loadBytes(id), "UTF-8");
                if (skipCache) {
                    cache.remove(key);
                } else {
                    cache.put(key, value);
                }
                return value;
            } catch (Exception ex) {
                return null;
            }
        }
        return null;
    }

    private static int[] loadIntArray(int id) {
        if ((id & 0x1f000000) == 83886080) {
            try {
                DataInputStream stream;
                int[] values = new int[(stream = openStream(id)).readUnsignedShort()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = stream.readInt();
                }
                return values;
            } catch (IOException ex) {
            }
        }
        if ((id & 0x1f000000) == 134217728) {
            openPack(id);
            return fileIds;
        }
        return new int[]{id};
    }

    private static byte[][] loadBytesArray(int[] ids) {
        byte[][] result = new byte[ids.length][];
        loadIndex = 0;
        while (loadIndex < ids.length) {
            while (loadPaused) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException ex) {
                }
            }
            result[loadIndex] = loadBytes(ids[loadIndex]);
            loadIndex++;
        }
        return result;
    }

    private static void unloadAll(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if ((ids[i] & 0x40000000) == 0) {
                unload(ids[i]);
            }
        }
    }

    private static void unload(int id) {
        cache.remove(new Integer(id));
    }

    public static int[][] newBlock() {
        int[][] block;
        (block = new int[2][])[0] = new int[12];
        return block;
    }

    public static int[][] initBlock(int[][] block, int[] lengths, int unused1, int unused2, boolean loop) {
        int[] state = block[0];
        block[1] = lengths;
        state[7] = lengths.length;
        state[11] = 0;
        for (int i = 0; i < state[7]; i++) {
            state[11] += lengths[i];
        }
        state[1] = loop ? 1 : 0;
        state[0] = 1;
        state[2] = 0;
        resetBlock(block, 1);
        return block;
    }

    private static int[][] resetBlock(int[][] block, int direction) {
        int[] state = block[0];
        resetCursor(block, direction);
        state[4] = state[5];
        state[3] = direction;
        refreshBlock(block);
        return block;
    }

    public static int[][] advanceBlock(int[][] block, int index) {
        int[] state;
        int direction = (state = block[0])[3];
        int saved = state[2];
        state[2] = 0;
        resetBlock(block, direction);
        int total = 0;
        int start = direction > 0 ? 0 : state[7] - 1;
        for (int i = 0; i < direction * (index - start); i++) {
            total += block[1][direction * (i - start)];
        }
        moveBlock(block, total);
        state[2] = saved;
        return block;
    }

    public static void moveBlock(int[][] block, int amount) {
        int[] state;
        int direction = (state = block[0])[3];
        int delta;
        if ((delta = amount * (direction * state[0])) == 0) {
            return;
        }
        state[4] += delta;
        while (direction > 0 && state[4] >= state[6] || direction < 0 && state[4] <= state[6]) {
            if (state[8] != (direction > 0 ? state[7] - 1 : 0)) {
                state[8] += direction;
                state[5] = state[6];
                state[6] += direction * block[1][state[8]];
                continue;
            }
            if (state[1] != 1) {
                state[4] = direction > 0 ? state[11] : 0;
                state[0] = 0;
                break;
            }
            state[4] -= direction * state[11];
            resetCursor(block, direction);
        }
        refreshBlock(block);
    }

    private static void resetCursor(int[][] block, int direction) {
        int[] state = block[0];
        if (direction == 1) {
            state[8] = 0;
            state[5] = 0;
            state[6] = block[1][0];
            return;
        }
        state[8] = state[7] - 1;
        state[5] = state[11];
        state[6] = state[11] - block[1][state[7] - 1];
    }

    private static void refreshBlock(int[][] block) {
        int[] state;
        (state = block[0])[9] = state[3] > 0 ? state[4] - state[5] : state[4] - state[6];
        state[10] = block[1][state[8]];
    }

    private static void loadTables() {
        try {
            DataInputStream stream = new DataInputStream(openStream(50332148));
            palettes = new byte[1][];
            for (int i = 0; i < 1; i++) {
                palettes[0] = new byte[stream.readShort()];
                stream.read(palettes[0]);
            }
            packSizes = new short[7];
            for (int i = 0; i < 7; i++) {
                packSizes[i] = stream.readShort();
            }
            spritePalettes = new byte[40][];
            spriteTable = new Engine[40][];
            for (int i = 0; i < 40; i++) {
                byte count = stream.readByte();
                spritePalettes[i] = new byte[count];
                spriteTable[i] = new Engine[count];
                for (int j = 0; j < count; j++) {
                    spritePalettes[i][j] = stream.readByte();
                }
            }
            tileIds = new short[72];
            tileIndex = new byte[72];
            tileFlags = new byte[72];
            for (int i = 0; i < 72; i++) {
                tileIds[i] = stream.readShort();
                tileIndex[i] = stream.readByte();
                tileFlags[i] = stream.readByte();
            }
            skinColors = new int[27];
            skinWidths = new short[27];
            skinHeights = new short[27];
            for (int i = 0; i < 27; i++) {
                skinColors[i] = stream.readInt();
                skinWidths[i] = stream.readShort();
                skinHeights[i] = stream.readShort();
            }
            remapCounts = new short[15];
            remapFrom = new short[15][];
            remapTo = new short[15][];
            for (int i = 0; i < 15; i++) {
                short count = stream.readShort();
                remapCounts[i] = count;
                remapFrom[i] = new short[count];
                remapTo[i] = new short[count];
                for (int j = 0; j < count; j++) {
                    remapFrom[i][j] = stream.readShort();
                    remapTo[i][j] = stream.readShort();
                }
            }
            groupLoaded = new boolean[71];
            frameTotals = new short[71];
            framePartCounts = new byte[71][];
            frameTilesets = new short[71][][];
            frameOffsets = new int[71][][];
            tilesetTotals = new short[71];
            tilesetTileCounts = new byte[71][];
            tilesetTiles = new short[71][][];
            tilesetOffsets = new int[71][][];
            animTotals = new short[71];
            animFrameCounts = new short[71][];
            animFrames = new short[71][][];
            animDurations = new int[71][][];
            regionCount = new byte[71];
            regionActive = new boolean[71][];
            regionMask = new int[71][][];
            regionRemap = new byte[71][];
            stream.close();
        } catch (Exception ex) {
        }
    }

    public static void loadGroup(int group, int region) {
        try {
            if (!groupLoaded[group]) {
                groupLoaded[group] = true;
                DataInputStream stream = new DataInputStream(openStream(group + 50332149));
                short frameTotal = stream.readShort();
                frameTotals[group] = frameTotal;
                framePartCounts[group] = new byte[frameTotal];
                frameTilesets[group] = new short[frameTotal][];
                frameOffsets[group] = new int[frameTotal][];
                for (int i = 0; i < frameTotal; i++) {
                    byte count = stream.readByte();
                    framePartCounts[group][i] = count;
                    frameTilesets[group][i] = new short[count];
                    frameOffsets[group][i] = new int[count];
                    for (int j = 0; j < count; j++) {
                        frameTilesets[group][i][j] = stream.readShort();
                        frameOffsets[group][i][j] = stream.readShort() << 16 | 0xffff & stream.readShort();
                    }
                }
                short tilesetTotal = stream.readShort();
                tilesetTotals[group] = tilesetTotal;
                tilesetTileCounts[group] = new byte[tilesetTotal];
                tilesetTiles[group] = new short[tilesetTotal][];
                tilesetOffsets[group] = new int[tilesetTotal][];
                for (int i = 0; i < tilesetTotal; i++) {
                    byte count = stream.readByte();
                    tilesetTileCounts[group][i] = count;
                    tilesetTiles[group][i] = new short[count];
                    tilesetOffsets[group][i] = new int[count];
                    for (int j = 0; j < count; j++) {
                        tilesetTiles[group][i][j] = stream.readShort();
                        tilesetOffsets[group][i][j] = stream.readShort() << 16 | 0xffff & stream.readShort();
                    }
                }
                short animTotal = stream.readShort();
                animTotals[group] = animTotal;
                animFrameCounts[group] = new short[animTotal];
                animFrames[group] = new short[animTotal][];
                animDurations[group] = new int[animTotal][];
                for (int i = 0; i < animTotal; i++) {
                    byte count = stream.readByte();
                    animFrameCounts[group][i] = count;
                    animFrames[group][i] = new short[count];
                    animDurations[group][i] = new int[count];
                    for (int j = 0; j < count; j++) {
                        animFrames[group][i][j] = stream.readShort();
                        animDurations[group][i][j] = 10 * stream.readShort();
                    }
                }
                byte regions = stream.readByte();
                regionCount[group] = regions;
                regionActive[group] = new boolean[regions];
                regionMask[group] = new int[regions][];
                regionRemap[group] = new byte[regions];
                for (int i = 0; i < regions; i++) {
                    int[] mask = newBitSet(72);
                    for (int j = 0; j < 3; j++) {
                        mask[j] = stream.readInt();
                    }
                    regionMask[group][i] = mask;
                    regionRemap[group][i] = stream.readByte();
                }
                stream.close();
            }
            if (!regionActive[group][region]) {
                regionActive[group][region] = true;
                int[] neededSheets = newBitSet(40);
                int neededCount = 0;
                int[] neededIds = null;
                // first pass collects the sheets to preload, second pass decodes the images
                for (int pass = 0; pass < 2; pass++) {
                    for (int tile = 0; tile < 72; tile++) {
                        if (testBit(regionMask[group][region], tile)) {
                            short sheet = tileIds[tile];
                            byte index = tileIndex[tile];
                            byte paletteIndex = spritePalettes[sheet][index];
                            if (pass == 0 && spriteTable[sheet][index] == null) {
                                spriteTable[sheet][index] = new Engine();
                            }
                            Engine sprite = spriteTable[sheet][index];
                            byte slot = tileFlags[tile];
                            if ((sprite.packedSize & 1 << slot + 24) == 0) {
                                if (pass == 0) {
                                    if (sprite.pixels == null) {
                                        if (!testBit(neededSheets, sheet)) {
                                            neededCount++;
                                            neededSheets[sheet / 32] |= 1 << sheet % 32;
                                        }
                                    } else {
                                        sprite.loadImage(null, slot);
                                    }
                                } else {
                                    byte[] data = loadBytes(packId(sheet));
                                    if (paletteIndex != -1) {
                                        swapBytes(data, palettes[paletteIndex]);
                                    }
                                    sprite.loadImage(data, slot);
                                    if (paletteIndex != -1) {
                                        swapBytes(data, palettes[paletteIndex]);
                                    }
                                }
                            }
                        }
                    }
                    if (pass == 0) {
                        neededIds = new int[neededCount];
                        int n = 0;
                        for (int sheet = 0; sheet < 40; sheet++) {
                            if (testBit(neededSheets, sheet)) {
                                neededIds[n++] = packId(sheet);
                            }
                        }
                        loadBytesArray(neededIds);
                    } else {
                        unloadAll(neededIds);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    public static void unloadGroup(int group, int region) {
        if (groupLoaded[group] && regionActive[group][region]) {
            regionActive[group][region] = false;
            boolean anyActive = false;
            for (int i = 0; i < regionCount[group]; i++) {
                if (regionActive[group][i]) {
                    anyActive = true;
                    break;
                }
            }
            if (!anyActive) {
                groupLoaded[group] = false;
                framePartCounts[group] = null;
                frameTilesets[group] = null;
                frameOffsets[group] = null;
                tilesetTileCounts[group] = null;
                tilesetTiles[group] = null;
                tilesetOffsets[group] = null;
                animFrameCounts[group] = null;
                animFrames[group] = null;
                animDurations[group] = null;
                regionActive[group] = null;
                regionMask[group] = null;
                regionRemap[group] = null;
            }
            for (int tile = 0; tile < 72; tile++) {
                short sheet = tileIds[tile];
                Engine sprite;
                if ((sprite = spriteTable[sheet][tileIndex[tile]]) != null) {
                    boolean inUse = false;
                    for (int other = 0; other < 71 && !inUse; other++) {
                        if (groupLoaded[other]) {
                            for (int r = 0; r < regionCount[other]; r++) {
                                if (regionActive[other][r] && testBit(regionMask[other][r], tile)) {
                                    inUse = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (!inUse) {
                        byte slot = tileFlags[tile];
                        sprite.packedSize &= ~(1 << slot + 24);
                        if ((sprite.packedSize & ~0xffffff) == 0) {
                            spriteTable[sheet][tileIndex[tile]] = null;
                        }
                    }
                }
            }
        }
    }

    private static int packId(int sheet) {
        int pack = 0;
        for (int rest = sheet; rest >= packSizes[pack]; rest -= packSizes[pack], pack++) {
        }
        return 570622524 + (pack << 16) + sheet;
    }

    static int tileSize(int tile) {
        int width;
        int height;
        if (tile < 72) {
            short sheet = tileIds[tile];
            Engine sprite = spriteTable[sheet][tileIndex[tile]];
            if ((tileFlags[tile] & 4) == 0) {
                width = sprite.getWidth();
                height = sprite.getHeight();
            } else {
                width = sprite.getHeight();
                height = sprite.getWidth();
            }
        } else {
            int index = tile - 72;
            width = skinWidths[index];
            height = skinHeights[index];
        }
        return width << 16 | height;
    }

    private static void changeScene(int target) {
        switch (scene) {
            case 27:
                saveSettingsRecord();
                break;
            case 33:
                choiceLabel = null;
                choiceSuccess = 0;
                choiceFail = 1;
                break;
            default:
                break;
        }
        switch (target) {
            case 1: {
                int entry = sceneStack[--stackDepth];
                pendingSelect = stackSelection[stackDepth];
                nextScene = target = entry & 0xffff;
                break;
            }
            case 6:
                if (noSettings) {
                    soundOn = false;
                    target = 9;
                    break;
                }
                choiceItems = new String[]{text(570360245), text(570360237)};
                choiceSuccess = 7;
                choiceFail = 8;
                choiceLabel = text(570360145);
                target = 33;
                break;
            case 36:
                if ("2".equals(upSellValue)) {
                    choiceTarget = demoUrl;
                    choiceLabel = upgradePromptText;
                    choiceSuccess = 41;
                    choiceFail = choiceExtra;
                    target = 33;
                }
                break;
            case 40:
                if ("2".equals(upSellValue)) {
                    choiceTarget = upSellUrl;
                    choiceLabel = text(0);
                    choiceSuccess = 41;
                    target = 33;
                }
                break;
            default:
                break;
        }
        if (target >= 100) {
            stackDepth = 0;
            scene = target;
            screenChanged = false;
            switch (target) {
                case 100:
                    gameRunning = true;
                    switch (BaseScreen.sceneType) {
                        case 8:
                            screen = new GameScene();
                            break;
                        case 12:
                            screen = new GameScene();
                            break;
                        default:
                            System.err.println("WARNING..!!WARNING..!!  --  There is no such Game!!!");
                            break;
                    }
                    screen.init();
                    break;
                case 101:
                    screen.enter(target);
                    textVisible = false;
                    break;
                case 104:
                    randomValue = randomInt(0, 20000);
                    textVisible = true;
                    showMessage(new StringBuffer().append((String) null).append(" : ").append(randomValue).toString(),
                            null, null);
                    setBox(screenWidth / 2, screenHeight / 2, 0, 0, 432);
                    needsRedraw = true;
                    break;
                default:
                    break;
            }
        } else {
            switch (target) {
                case 5:
                    transition(0, 55);
                    break;
                case 9: {
                    textVisible = false;
                    int height = panelImage.getHeight();
                    (effectFrames = new Engine[3])[0] = new Engine(panelImage, 0, 0, 22, height);
                    effectFrames[1] = new Engine(panelImage, 0, 0, 28, height);
                    effectFrames[2] = panelImage;
                    slideTicks = 0;
                    slideSpan = screenWidth + panelImage.getWidth() >> 1;
                    wobbleAmp = (screenHeight - height) / 2;
                    panelX = (screenWidth - panelImage.getWidth()) / 2;
                    panelY = wobbleAmp;
                    break;
                }
                case 10:
                    slideTicks = 0;
                    slideX = panelX;
                    slideY = panelY;
                    startTimer(1, 250);
                    timerReload[1] = 250;
                    break;
                case 11:
                    currentImage = panelImage;
                    startTimer(1, 800);
                    break;
                case 12: {
                    String loading = text(570360241);
                    setTextMode(3);
                    setTexts(loading, null);
                    layoutText();
                    setBox(screenWidth / 2, panelY + panelImage.getHeight() + TextFont.SMALL.getHeight() + 10,
                            panelImage.getWidth(), 10, 16);
                    transition(1, 13);
                    break;
                }
                case 13:
                    slideTicks = 0;
                    textVisible = false;
                    startTimer(1, 1000);
                    break;
                case 14:
                    setTextMode(4);
                    layoutText();
                    setBox(screenWidth / 2, screenHeight / 2, 0, 0, 240);
                    break;
                case 21: {
                    stopSound();
                    menuItems = new Vector(20);
                    if (!demoMode) {
                        menuItems.addElement(text(570360075));
                    } else {
                        menuItems.addElement(text(570360235));
                        menuItems.addElement(text(570360123));
                    }
                    if (upSellValue.equals("2") || upSellValue.equals("1")) {
                        menuItems.addElement(text(570360189));
                    }
                    menuItems.addElement(text(570360155));
                    menuItems.addElement(text(570360079));
                    menuItems.addElement(text(570360218));
                    menuItems.addElement(text(570360122));
                    mainMenu = toArray(menuItems);
                    String[] unusedLabels = {text(0), text(0)};
                    (new String[1])[0] = "Scores";
                    (menuItems = new Vector(5)).addElement(text(570360292));
                    menuItems.addElement(text(570360135));
                    menuItems.addElement(new StringBuffer().append(text(570360252)).append("    ")
                            .append(soundOn ? text(570360230) : text(570360262)).toString());
                    menuItems.addElement(text(570360080));
                    menuItems.addElement(text(570360173));
                    toArray(menuItems);
                    (menuItems = new Vector(5)).addElement(text(570360292));
                    menuItems.addElement(text(570360207));
                    menuItems.addElement(new StringBuffer().append(text(570360252)).append("    ")
                            .append(soundOn ? text(570360230) : text(570360262)).toString());
                    menuItems.addElement(text(570360080));
                    menuItems.addElement(text(570360173));
                    pauseMenu = toArray(menuItems);
                    break;
                }
                case 22:
                    gameRunning = false;
                    showMenu(mainMenu, null, null);
                    setBox(screenWidth / 2, 82, 0, 0, 432);
                    choiceTarget = null;
                    stackDepth = 0;
                    if (soundOn && scene != 27 && scene != 51) {
                        playSound(788660673, true);
                    }
                    panelLayer.select(23, 0, false);
                    break;
                case 27:
                    stackDepth = 0;
                    pushValue(22);
                    showMenu(buildMenu(), null, null);
                    setBox(screenWidth / 2, 86, 0, 0, 432);
                    moveSelection(1);
                    break;
                case 28:
                    showMessage(text(570360121), null, null);
                    text(570360080).toUpperCase();
                    setBox(20, 12, 96, 105, 5);
                    if (gameRunning) {
                        pushValue(32);
                        break;
                    }
                    pushValue(22);
                    break;
                case 29:
                    showMessage(new StringBuffer().append("Get Cookin'\n\nv").append(appVersion)
                            .append("\n\nExample Studio\n\n").append(text(570360242)).append("\n")
                            .append(text(570360272)).append("\n").append(text(570360150)).toString(), null, null);
                    text(570360218).toUpperCase();
                    stackDepth = 0;
                    pushValue(22);
                    setBox(20, 12, 96, 105, 5);
                    break;
                case 30:
                    if (demoEnabled && demoPlayLimit > 0) {
                        demoPlaysLeft--;
                        writeRecord(2, 1, new byte[]{(byte) demoPlaysLeft});
                    }
                    stackDepth = 0;
                    keyEvents = 0;
                    break;
                case 32:
                    if (scene != 32) {
                        pendingSelect = 0;
                        showMenu(pauseMenu, null, null);
                        setBox(screenWidth / 2, 46, 0, 0, 432);
                        stopSound();
                        textLines = buildPauseMenu();
                        layoutText();
                    }
                    break;
                case 33: {
                    // a '|' in the label splits it into a top and a bottom line
                    String top = choiceLabel;
                    String bottom = null;
                    int split;
                    if (choiceLabel != null && (split = choiceLabel.indexOf('|')) != -1) {
                        top = choiceLabel.substring(0, split);
                        bottom = choiceLabel.substring(split + 1);
                    }
                    showMenu(choiceItems, top, bottom);
                    setBox(screenWidth / 2, 68, 0, 0, 432);
                    break;
                }
                case 34:
                case 37:
                case 38:
                    stackDepth = 0;
                    if (target == 38) {
                        pushValue(42);
                    } else {
                        pushValue(22);
                    }
                    gameRunning = false;
                    if (target == 34) {
                        text(570360235).toUpperCase();
                    } else {
                        text(570360098).toUpperCase();
                    }
                    if (demoModeValue.equals("2")) {
                        showMessage(text(570360073), null, null);
                        setBox(20, 12, 96, 105, 5);
                        break;
                    }
                    showMessage(text(570360269), null, null);
                    setBox(20, 12, 96, 105, 5);
                    break;
                case 35:
                    showMessage(text(570360276), null, null);
                    text(570360174).toUpperCase();
                    stackDepth = 0;
                    pushValue(22);
                    setBox(20, 12, 96, 105, 5);
                    break;
                case 36: {
                    String info = replaceAll(upgradeUrlText, "|", "\n");
                    showMessage(replaceTokens(info, new String[]{demoUrl}), null, null);
                    setBox(screenWidth / 2, screenHeight / 2, 0, 0, 240);
                    stackDepth = 0;
                    break;
                }
                case 39:
                    text(570360189).toUpperCase();
                    showMessage(text(570360179), null, null);
                    stackDepth = 0;
                    pushValue(22);
                    setBox(20, 12, 96, 105, 5);
                    break;
                case 40: {
                    String info = replaceAll(text(0), "|", "\n");
                    showMessage(replaceAll(info, "%0s", choiceTarget), null, null);
                    setBox(screenWidth / 2, screenHeight / 2, 0, 0, 240);
                    break;
                }
                case 41:
                case 42:
                    textVisible = false;
                    stackDepth = 0;
                    break;
                case 46:
                    stackDepth = 0;
                    stopSound();
                    break;
                case 51: {
                    textVisible = false;
                    stackDepth = 0;
                    pushValue(22);
                    lockedSlot = false;
                    int slot = 0;
                    while (slot < 4) {
                        if (slotFlags[slot * 5] == 0 && slot != 0) {
                            lockedSlot = true;
                            break;
                        }
                        slot++;
                    }
                    break;
                }
                default:
                    break;
            }
            boxDirty = true;
            needsRedraw = true;
        }
        scene = target;
    }

    private static void drawLoading(Graphics g) {
        if (levelLayer == null) {
            levelLayer = new LayerRenderer();
        }
        levelLayer.setGroup(63, 0);
        levelLayer.select(1, 0, false);
        levelLayer.resetBounds();
        int iconHeight = LayerRenderer.bounds[3] - LayerRenderer.bounds[1] + 1;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.fillRect(3, 3, screenWidth - 6, screenHeight - 6);
        for (int row = 10; row < screenHeight - 10; row++) {
            g.setColor(gradientTop[0] + (gradientBottom[0] - gradientTop[0]) * row / screenHeight,
                    gradientTop[1] + (gradientBottom[1] - gradientTop[1]) * row / screenHeight,
                    gradientTop[2] + (gradientBottom[2] - gradientTop[2]) * row / screenHeight);
            g.fillRect(10, row, screenWidth - 20, 1);
        }
        g.setColor(16777215);
        g.fillRect(3, 174 - iconHeight, screenWidth - 6, iconHeight << 1);
        int spacing = (screenWidth - 14) / 10;
        for (int i = 0; i < loadStep; i++) {
            levelLayer.setOffset(14 + spacing * i, 102);
            levelLayer.draw(g);
        }
        TextFont.MEDIUM.drawStringClipped(g, text(570360241), screenWidth / 2, 70, 0, 0, screenWidth, screenHeight, 17);
    }

    private static void pushScene() {
        sceneStack[stackDepth] = scene | selectedIndex << 16;
        stackSelection[stackDepth] = selectedIndex;
        stackDepth++;
    }

    private static void pushValue(int value) {
        sceneStack[stackDepth] = value;
        stackSelection[stackDepth] = selectedIndex;
        stackDepth++;
    }

    private static String[] buildMenu() {
        menuItems.removeAllElements();
        menuItems.addElement(text(570360181));
        menuItems.addElement(soundOn ? text(570360230) : text(570360262));
        String level = null;
        switch (difficulty) {
            case 0:
                level = text(570360148);
                break;
            case 1:
                level = text(570360146);
                break;
            case 2:
                level = text(570360085);
                break;
            default:
                break;
        }
        menuItems.addElement(text(570360248));
        menuItems.addElement(level);
        return toArray(menuItems);
    }

    private static String[] buildPauseMenu() {
        menuItems.removeAllElements();
        menuItems.addElement(text(570360292));
        menuItems.addElement(text(570360135));
        menuItems.addElement(new StringBuffer().append(text(570360252)).append("    ")
                .append(soundOn ? text(570360230) : text(570360262)).toString());
        menuItems.addElement(text(570360080));
        menuItems.addElement(text(570360173));
        return toArray(menuItems);
    }

    private static void drawChoice(Graphics g) {
        fillScreen(g, 6182262);
        int gap = screenHeight / 40;
        int total = 3 * TextFont.MEDIUM.getHeight() + (gap << 1);
        int top = screenHeight / 2 - total / 2;
        for (int i = 0; i < 3; i++) {
            int y = top + i * (gap + TextFont.MEDIUM.getHeight());
            switch (i) {
                case 0:
                    TextFont.MEDIUM.drawStringAligned(g, text(570360145), screenWidth / 2, y, 17);
                    break;
                case 1:
                    if (optionIndex == 0) {
                        g.setColor(-1);
                        g.fillRect(0, y, screenWidth, TextFont.MEDIUM.getHeight());
                    }
                    TextFont.MEDIUM.drawStringAligned(g, text(570360245), screenWidth / 2, y, 17);
                    break;
                default:
                    if (optionIndex == 1) {
                        g.setColor(-1);
                        g.fillRect(0, y, screenWidth, TextFont.MEDIUM.getHeight());
                    }
                    TextFont.MEDIUM.drawStringAligned(g, text(570360237), screenWidth / 2, y, 17);
                    break;
            }
        }
    }

    public static int xorMask(int unused, int mask) {
        return mask ^ (0 | 0 << (mask >> 2) & 2 | 0 >> (mask >> 2) & 1);
    }

    public static void setTextMode(int mode) {
        textMode = mode;
        textVisible = false;
        boxX = 0;
        boxY = 0;
        boxW = screenWidth;
        boxH = screenHeight;
        boxFlags = 0;
        textLines = null;
        wrappedText = null;
        setTexts(null, null);
    }

    private static void showMenu(String[] items, String top, String bottom) {
        setTextMode(1);
        textLines = items;
        selectedIndex = 0;
        setTexts(top, bottom);
        layoutText();
    }

    private static void setTexts(String top, String bottom) {
        topLine = null;
        bottomLine = null;
        if (top != null) {
            topLine = top.toCharArray();
        }
        if (bottom != null) {
            bottomLine = bottom.toCharArray();
        }
    }

    private static void showMessage(String message, String top, String bottom) {
        setTextMode(2);
        textLines = new String[]{message};
        setTexts(null, null);
        layoutText();
    }

    private static void layoutText() {
        String content = null;
        switch (textMode) {
            case 1: {
                // each menu entry is centred ('\u000b') and on its own line
                StringBuffer buffer = new StringBuffer(500);
                for (int i = 0; i < textLines.length; i++) {
                    buffer.append('\u000b').append(textLines[i]).append('\n');
                }
                content = buffer.toString();
                break;
            }
            case 2:
                content = textLines[0];
                break;
            case 3:
                setBoxSize(boxW, boxH);
                break;
            case 5:
                content = null;
                break;
            default:
                break;
        }
        if (content != null) {
            wrapAndSize(content);
        }
        textVisible = true;
    }

    private static void wrapAndSize(String content) {
        if (content != null) {
            int rows = (wrappedText = TextFont.SMALL.wrapText(content, boxW - 4 - 4))[1].length;
            if (nextScene == 27) {
                if (rows > 2) {
                    rows = 2;
                }
            } else if (nextScene == 32) {
                if (rows > 5) {
                    rows = 5;
                }
            } else if (nextScene != 28 && nextScene != 29 && nextScene != 35 && nextScene != 37 && nextScene != 38
                    && nextScene != 39 && nextScene != 34 && rows > 3) {
                rows = 3;
            }
            int space = boxH - 4;
            if (topLine != null) {
                space -= TextFont.MEDIUM.getHeight() + 2;
            }
            if (bottomLine != null) {
                space -= TextFont.MEDIUM.getHeight() + 2;
            }
            visibleRows = Math.min(rows, space / TextFont.SMALL.getHeight());
            scrollRange = rows - visibleRows + 1;
            if (scene == 27 && selectedIndex != 1) {
                if (nextScene != 27 && nextScene != 0) {
                    scrollOffset = 0;
                }
            } else {
                scrollOffset = 0;
            }
            int width = 0;
            if ((boxFlags & 0x40) != 0) {
                for (int i = 0; i < wrappedText[3].length; i++) {
                    width = Math.max(wrappedText[3][i], width);
                }
            } else {
                width = boxW;
            }
            setBoxSize(width + 4 + 4, visibleRows * TextFont.SMALL.getHeight() + 4);
        }
    }

    private static String selectedText() {
        String selected = null;
        if (textMode == 1) {
            selected = textLines[selectedIndex];
        }
        return selected;
    }

    private static void moveSelection(int index) {
        if (scene == 32) {
            cursorLayer.select(5, 0, false);
        }
        if (textMode == 1) {
            if (scene == 27) {
                if ((selectedIndex = (index + textLines.length) % textLines.length) < scrollOffset) {
                    scrollOffset = selectedIndex - 1;
                    return;
                }
                if (selectedIndex >= scrollOffset + visibleRows) {
                    scrollOffset = selectedIndex - visibleRows + 1;
                }
            } else {
                if ((selectedIndex = (index + textLines.length) % textLines.length) < scrollOffset) {
                    scrollOffset = selectedIndex;
                    return;
                }
                if (selectedIndex >= scrollOffset + visibleRows) {
                    scrollOffset = selectedIndex - visibleRows + 1;
                }
            }
        }
    }

    private static void drawTextLines(Graphics g, int topY, int bottomY) {
        if (topLine != null) {
            TextFont.MEDIUM.drawCharArray(g, topLine, screenWidth / 2, topY, 17);
        }
        if (bottomLine != null) {
            TextFont.MEDIUM.drawCharArray(g, bottomLine, screenWidth / 2, bottomY, 17);
        }
    }

    private static void drawBackdrop(Graphics g, int x, int y, int width, int height) {
        if (scene != 32 && scene != 100) {
            if (scene == 33) {
                if (!gameRunning) {
                    drawBackdropFill(g);
                }
                introLayer.draw(g);
                return;
            }
            drawBackdropFill(g);
            if (!titleLayer.isComplete()) {
                titleLayer.setOffset(0, 0);
                titleLayer.draw(g);
            } else if (scene == 33) {
                titleLayer.draw(g);
            } else {
                highlightLayer.draw(g);
            }
            g.setColor(15906560);
            return;
        }
        titleLayer.setOffset(0, 0);
        titleLayer.draw(g);
    }

    private static void drawBackdropFill(Graphics g) {
        if (!backdropHidden) {
            g.setColor(7121591);
            g.fillRect(0, 0, screenWidth, screenHeight);
            backdrop.paintRotated(g, screenWidth >> 1, 0, 17, 0);
        }
    }

    private static void drawMenuItems(Graphics g, int x, int y, int width, int height) {
        if (scene == 100) {
            return;
        }
        if (titleLayer != null && !titleLayer.isComplete() && (scene == 22 || scene == 33 && !gameRunning)) {
            return;
        }
        if (wrappedText == null) {
            return;
        }
        int lineY = y;
        int cursorY = 0;
        for (int row = scrollOffset; row < scrollOffset + visibleRows; row++) {
            int anchorFlags = 20;
            int skip = 0;
            int lineX = x;
            char[] chars = wrappedText[0];
            char[] starts = wrappedText[1];
            char[] lengths = wrappedText[2];
            switch (chars[starts[row]]) {
                case '\u000b':
                    anchorFlags = 17;
                    lineX = x + width / 2 - 2 * (width % 2);
                    skip = 1;
                    break;
                case '\f':
                    anchorFlags = 24;
                    lineX += boxW - 4 - 4;
                    skip = 1;
                    break;
                default:
                    break;
            }
            if (scene == 22 || scene == 32 || scene == 27 || scene == 33) {
                g.setColor(16777215);
                if (scene == 27) {
                    if (selectedIndex == row || selectedIndex == row - 1) {
                        g.fillRect(lineX - menuWidth / 2, lineY, menuWidth, TextFont.MEDIUM.getHeight());
                    }
                } else if (selectedIndex == row) {
                    g.fillRect(lineX - (menuWidth - menuWidth % 2) / 2, lineY, menuWidth - 1 - menuWidth % 2,
                            TextFont.MEDIUM.getHeight());
                }
                if (selectedIndex == row) {
                    cursorY = lineY + TextFont.MEDIUM.getHeight();
                }
            }
            if (textMode != 2) {
                TextFont.MEDIUM.drawCharsClipped(g, chars, starts[row] + skip, lengths[row] - skip, lineX, lineY, 0, 0,
                        screenWidth, screenHeight, anchorFlags);
                lineY += TextFont.MEDIUM.getHeight() + 2;
            } else {
                TextFont.SMALL.drawCharsClipped(g, chars, starts[row] + skip, lengths[row] - skip, lineX, lineY, 0, 0,
                        screenWidth, screenHeight, anchorFlags);
                lineY += TextFont.SMALL.getHeight();
            }
        }
        if (textMode == 1 && cursorLayer != null) {
            cursorLayer.setOffset(screenWidth / 2, cursorY);
            cursorLayer.draw(g);
        }
        if (textMode == 2) {
            // scroll bar
            int step = (42 << 10) / (scrollRange - 1 > 0 ? scrollRange - 1 : 1);
            if (scrollRange - 1 > 0) {
                g.setColor(12185830);
                g.fillRect(12, 13, 5, 104);
                g.setColor(4511933);
                g.fillRect(13, 14 + (step * scrollOffset >> 10), 3, 60);
            }
        }
    }

    private static void setBox(int x, int y, int width, int height, int flags) {
        boxX = x;
        boxY = y;
        boxW = width;
        boxH = height;
        boxFlags = flags;
        placeOnAxis(boxX, boxW, screenWidth, (boxFlags & 0x10) != 0, (boxFlags & 2) != 0, (boxFlags & 0x100) != 0,
                (boxFlags & 0x40) != 0);
        boxX = boxOut[0];
        boxW = boxOut[1];
        placeOnAxis(boxY, boxH, screenHeight, (boxFlags & 0x20) != 0, (boxFlags & 8) != 0, (boxFlags & 0x200) != 0,
                (boxFlags & 0x80) != 0);
        boxY = boxOut[0];
        boxH = boxOut[1];
        layoutText();
        if (pendingSelect != 0) {
            moveSelection(selectedIndex = pendingSelect);
            pendingSelect = 0;
        }
    }

    private static void setBoxSize(int width, int height) {
        resizeOnAxis(boxX, boxW, width, (boxFlags & 0x10) != 0, (boxFlags & 2) != 0, (boxFlags & 0x40) != 0);
        boxX = boxOut[0];
        boxW = boxOut[1];
        resizeOnAxis(boxY, boxH, height, (boxFlags & 0x20) != 0, (boxFlags & 8) != 0, (boxFlags & 0x80) != 0);
        boxY = boxOut[0];
        boxH = boxOut[1];
        boxFlags = 0;
    }

    private static void placeOnAxis(int position, int size, int screenSize, boolean centre, boolean end,
                                    boolean fill, boolean fit) {
        if (fill || fit) {
            if (centre) {
                size = screenSize;
            } else if (end) {
                size = position;
            } else {
                size = screenSize - position;
            }
        }
        if (centre) {
            position -= size / 2;
        } else if (end) {
            position -= size;
        }
        boxOut[0] = position;
        boxOut[1] = size;
    }

    private static void resizeOnAxis(int position, int size, int newSize, boolean centre, boolean end,
                                     boolean fit) {
        if (fit) {
            if (centre) {
                position += (size - newSize) / 2;
            } else if (end) {
                position = size - newSize;
            }
            size = newSize;
        }
        boxOut[0] = position;
        boxOut[1] = size;
    }

    public static void initTitle() {
        (titleLayer = new LayerRenderer()).setGroup(10, 0);
        if (softkeysReversed) {
            titleLayer.select(9, 0, false);
        } else {
            titleLayer.select(4, 0, false);
        }
        (cursorLayer = new LayerRenderer()).setGroup(10, 0);
        cursorLayer.select(5, 0, false);
    }
}
