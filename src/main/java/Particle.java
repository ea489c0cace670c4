/**
 * One slot of a SpritePool: where it bursts, how its points move and the renderer that draws them.
 */
public final class Particle {
    static int maxFrame;
    int group;
    int region;
    int spriteId;
    LayerRenderer sprite;
    boolean active;
    /**
     * Each point row holds: 0 x offset, 1 y offset, 2 alive flag, 3 frame, 4 remaining life.
     */
    int[][] points;
    int x;
    int y;
    /**
     * 0 spreads the points on an arc of radius and span, 1 on a box of minRange by maxRange.
     */
    int mode;
    int radius;
    int span;
    int minRange;
    int maxRange;
    boolean looping;
}
