/*
 * Extends GameScreen with a public table of four sound ids, a selected index that starts at 1, and
 * a private counter that tick raises by one on each call. isFinished and getWidth return fixed
 * values, false and 101.
 */
import javax.microedition.lcdui.Graphics;

public final class TileTable extends GameScreen {
    public static final int[] soundIds = new int[]{0, 0, 788660518, 0};
    public static int soundIndex = 1;
    private static int tickCount;

    static {
        int[][] firstCodes = {new int[]{570360304, 570360259, 570360195}, new int[]{570360129, 570360196, 570360254}, new int[]{570360221, 570360151, 570360093}, new int[]{570360200, 570360192, 570360132}};
        int[][] secondCodes = {new int[]{570360279, 570360206, 570360140}, new int[]{570360268, 570360208, 570360249}, new int[]{570360260, 570360282, 570360125}, new int[]{570360116, 570360171, 570360147}};
        int[][] thirdCodes = {new int[]{570360223, 570360290, 570360111}, new int[]{570360149, 570360090, 570360120}, new int[]{570360190, 570360131, 570360202}, new int[]{570360300, 570360253, 570360187}};
        int[] startStates = {0, -1, -1, -1};
        int[] tripleZeros = {0, 0, 0};
        int[] baseCounts = {3, 3, 3, 3};
        int[] extendedCounts = {3, 3, 4, 4};
        int[] slotValues = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] slotTimers = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] slotXs = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] slotYs = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] slotSpeeds = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] slotTypes = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        boolean[] slotActive = {false, false, false, false, false, false, false, false, false, false, false, false, false, false, false, false};
        int[] itemXs = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] itemYs = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] itemTypes = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] itemStates = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] itemTimers = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] limits = {6, 6, 6, 6};
        int[] anchorXs = {23, 68, 118, 161, 103, 147};
        int[] anchorYs = {186, 163, 136, 115, 225, 204};
        int[] lineYs = {186, 191, 196, 201, 206};
        int[] lineXs = {49, 49, 44, 44, 39};
        int[] markerXs = {23, 68, 118, 161, 103, 147, 36, 55};
        int[] markerYs = {186, 163, 136, 115, 225, 204, 85, 93};
        int[] markerOffsetsX = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] markerOffsetsY = {0, 0, 0, 0, 0, 0, 0, 0};
        int[] targetXs = {23, 68, 118, 161, 103, 147, 147, 147};
        int[] targetYs = {186, 163, 136, 115, 225, 204, 204, 204};
        int[][] hiddenPositions = {new int[]{-100, -100}, new int[]{-100, -100}, new int[]{-100, -100}, new int[]{-100, -100}};
        int[][] defaultPositions = {new int[]{85, 93}, new int[]{85, 93}, new int[]{85, 93}, new int[]{85, 93}};
        int[] directions = {1, 2, 0, 3, 1, 0, 0, 1};
        boolean[] enabledFlags = {true, true, true, true, true, true};
        boolean[] visibleFlags = {true, true, false, true, true, true};
        int[] assignedIds = {-1, -1, -1, -1, -1, -1, -1, -1};
        int[] leftPadding = {0, 0, 11, 0, 0, 0, 11, 11};
        int[] rightPadding = {0, 0, 11, 0, 0, 0, 11, 11};
        int[] extraOffsets = {0, 0, 0, 0, 0, 0, 0, 0};
        int[][] frameSets = {new int[]{1, 6, 4, 14, 15}, new int[]{2, 11, 13, 14, 16}, new int[]{8, 5, 12, 10, 9}, new int[]{19, 17, 18, 20, 21}};
        int[][] tierSteps = {new int[]{0, 2, 4}, new int[]{0, 3, 5}, new int[]{0, 3, 5}, new int[]{0, 2, 4}};
        int[][] tierScores = {new int[]{0, 1800, 5000}, new int[]{0, 6000, 10000}, new int[]{0, 3500, 8000}, new int[]{0, 2000, 5000}};
        int[][] tierProgress = {new int[]{0, 0, 0}, new int[]{0, 0, 0}, new int[]{0, 0, 0}, new int[]{0, 0, 0}};
        int[][] tierSizes = {new int[]{9, 12, 16}, new int[]{12, 16, 20}, new int[]{12, 16, 20}, new int[]{9, 12, 16}};
        int[][] tierLevels = {new int[]{1, 2, 3}, new int[]{1, 2, 3}, new int[]{1, 3, 3}, new int[]{1, 2, 3}};
        int[][] tierRows = {new int[]{3, 4, 5}, new int[]{3, 4, 5}, new int[]{3, 4, 5}, new int[]{3, 4, 5}};
        int[][] tierColumns = {new int[]{3, 4, 5}, new int[]{3, 4, 5}, new int[]{3, 4, 5}, new int[]{3, 4, 5}};
        int[][][] tierSequences = {
                new int[][]{new int[]{3, 1, 2, 3, 2, 3, 2, 1, 2}, new int[]{4, 2, 4, 3, 2, 4, 4, 2, 3, 4, 2, 3},
                        new int[]{5, 3, 5, 5, 4, 3, 5, 4, 5, 3, 4, 4, 5, 3, 5, 4}},
                new int[][]{new int[]{3, 1, 2, 3, 2, 3, 3, 1, 2, 3, 3, 2}, new int[]{4, 2, 4, 3, 4, 4, 3, 2, 3, 4, 4, 3, 4, 3, 4, 3},
                        new int[]{5, 3, 5, 5, 4, 3, 5, 4, 5, 3, 5, 4, 5, 3, 5, 4, 5, 3, 5, 4}},
                new int[][]{new int[]{3, 1, 2, 3, 2, 3, 3, 1, 2, 3, 3, 2}, new int[]{4, 2, 4, 3, 4, 4, 3, 2, 3, 4, 4, 3, 4, 3, 4, 3},
                        new int[]{5, 3, 5, 5, 4, 3, 5, 4, 5, 3, 5, 4, 5, 3, 5, 4, 5, 3, 5, 4}},
                new int[][]{new int[]{3, 1, 2, 3, 2, 3, 2, 1, 2}, new int[]{4, 2, 4, 3, 2, 4, 4, 2, 3, 4, 2, 3},
                        new int[]{5, 3, 5, 5, 4, 3, 5, 4, 5, 3, 5, 4, 5, 3, 5, 4}}};
        int[] counters = {0, 0, 0, 0, 0, 0};
        int[] keyCodes = {37, 38, 35, 36};
        int[] altKeyCodes = {64, 67, 66, 65};
        int[] sideOffsets = {0, 0, 0, 0};
        int[] sideSpeeds = {0, 0, 0, 0};
        int[] sideTimers = {0, 0, 0, 0};
        int[] sideLimits = {19, 19, 19, 19};
        int[] sideStates = {0, 0, 0, 0};
        int[] iconsNormal = {23, 28, 34};
        int[] iconsSelected = {24, 29, 35};
        int[] iconsPressed = {25, 30, 35};
        int[] iconsDisabled = {27, 32, 37};
        int[] iconsLocked = {26, 31, 36};
        int[] multipliers = {1, 1, 1, 2};
        int[] rewardAmounts = {1, 3, 5, 8, 4, 8, 4, 1};
        int[] rewardTypes = {0, 0, 0, 3, 3, 3, 3, 0};
        int[] rewardIcons = {12, 12, 32, 37, 27, 37, 27, 12};
        int[] stepValues = {3, 7, 11, 15, 19};
        int[] stepPositions = {87, 96, 105, 115, 125};
    }

    public final void init() {
    }

    /**
     * The counter is static, so it is shared across instances, and this is the only place in the
     * class that changes it.
     */
    public static void tick() {
        tickCount++;
    }

    /**
     * Always reports false.
     */
    public final boolean isFinished() {
        return false;
    }

    public final void setMode(int i) {
    }

    public final void paint(Graphics graphics) {
    }

    /**
     * Returns 101 for any argument.
     */
    public final int getWidth(int i) {
        return 101;
    }
}
