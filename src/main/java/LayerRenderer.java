/*
 * Paints one animated layer whose frames, parts and tiles are all looked up in Engine tables by
 * group, and measures how far it extends. setGroup and setOffset configure an instance, select
 * picks an animation of the group and builds its timing block through Engine.initBlock, and
 * advance or setFrame move that block on. draw then walks the current frame through paintLayer,
 * and resetBounds walks it to measure it. The Graphics, bounds, hit and scratch arrays are static
 * and shared by every instance, while the animation block in state belongs to one instance.
 */
import javax.microedition.lcdui.Graphics;

public final class LayerRenderer {
    /**
     * Set only for the length of draw so that pass 0 of paintLayer has a target; it is null at all
     * other times.
     */
    private static Graphics graphics;
    private static int[] hitData;
    /**
     * Filled by resetBounds as min x, min y, max right edge and max bottom edge, in layer
     * coordinates that leave out offsetX and offsetY.
     */
    static int[] bounds;
    /**
     * One row holding a tile value and two zeroed offsets, refilled for each tile before it is
     * read.
     */
    private static short[][] scratch;
    private int group;
    private int offsetX;
    private int offsetY;
    private int region;
    private int[][] state;
    /**
     * Index of the selected animation in the group, or -1 when none is selected; in that case
     * advance and every pass of paintLayer do nothing.
     */
    int current = -1;

    public LayerRenderer() {
        // These static arrays are replaced on every construction, so creating a new instance
        // resets the ones seen by all instances.
        scratch = new short[1][3];
        hitData = new int[4];
        bounds = new int[4];
        this.state = Engine.newBlock();
    }

    /**
     * group and region index the Engine tables in select and paintLayer, so they must be set
     * before select, which reads animDurations by group.
     */
    public final LayerRenderer setGroup(int group, int region) {
        this.group = group;
        this.region = region;
        return this;
    }

    public final LayerRenderer setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        return this;
    }

    /**
     * Passing -1 clears the selection and leaves state as it was; any other value rebuilds state
     * from the group's entry in animDurations, with reset passed through.
     */
    public final LayerRenderer select(int current, int layer, boolean reset) {
        this.current = current;
        if (current != -1) {
            Engine.initBlock(this.state, Engine.animDurations[this.group][this.current], 1, 1, reset);
        }
        return this;
    }

    /**
     * delta is handed to Engine.moveBlock only while an animation is selected.
     */
    public final void advance(int delta) {
        if (this.current != -1) {
            Engine.moveBlock(this.state, delta);
        }
    }

    public final void draw(Graphics graphics) {
        LayerRenderer.graphics = graphics;
        // The translation is undone after painting so later drawing on the same Graphics is not
        // shifted by this layer's offset.
        graphics.translate(this.offsetX, this.offsetY);
        paintLayer(0);
        graphics.translate(-this.offsetX, -this.offsetY);
        // Clearing the static reference means no Graphics is kept between draws.
        LayerRenderer.graphics = null;
    }

    /**
     * Does not check current, so with nothing selected it reports on the block as it was last
     * built.
     */
    public final boolean isComplete() {
        // Reads animation fields of the state built by Engine.newBlock; the frame index at
        // [0][8] must be last, one below the count at [0][7].
        return this.state[0][1] == 0 && this.state[0][8] == this.state[0][7] - 1 && this.state[0][10] == this.state[0][9];
    }

    // pass 0 paints, pass 1 hit-tests against hitData, pass 2 grows bounds
    private void paintLayer(int pass) {
        if (this.current != -1) {
            // state[0][8] is the frame index within the animation, mapped here to a frame id of
            // the group.
            short frame = Engine.animFrames[this.group][this.current][this.state[0][8]];
            // Parts and tiles are walked from last to first, so for pass 0 the lowest index is
            // drawn last, on top.
            for (int part = Engine.framePartCounts[this.group][frame] - 1; part >= 0; part--) {
                short tileset = Engine.frameTilesets[this.group][frame][part];
                // offsets are packed as x << 16 | (y & 0xffff)
                int baseX = Engine.frameOffsets[this.group][frame][part] >> 16;
                int baseY = (short) Engine.frameOffsets[this.group][frame][part];
                for (int tile = Engine.tilesetTileCounts[this.group][tileset] - 1; tile >= 0; tile--) {
                    int tileId = Engine.tilesetTiles[this.group][tileset][tile];
                    short[][] expanded;
                    // The remap depends on group and region, not on the tile, so it is the same for
                    // every tile in the loop; -1 means tiles are used as they are.
                    byte remap = Engine.regionRemap[this.group][this.region];
                    if (remap != -1) {
                        // binary search of the sorted source ids
                        short[] ids = Engine.remapFrom[remap];
                        int lo = 0;
                        int hi = ids.length - 1;
                        int found = -1;
                        // Example with ids {3, 7, 9} and tileId 9: mid 1 reads 7, so lo becomes 2;
                        // then mid 2 matches and found is 2.
                        while (lo <= hi) {
                            int mid = (lo + hi) >> 1;
                            int v = ids[mid];
                            if (v == tileId) {
                                found = mid;
                                break;
                            }
                            if (tileId < v) {
                                hi = mid - 1;
                            } else if (tileId > v) {
                                lo = mid + 1;
                            }
                        }
                        // A tile id missing from the table is drawn unchanged, and a match is
                        // replaced by the entry at the same index in remapTo.
                        if (found == -1) {
                            fillScratch(scratch[0], (short) tileId, (short) 0, (short) 0);
                            expanded = scratch;
                        } else {
                            fillScratch(scratch[0], Engine.remapTo[remap][found], (short) 0, (short) 0);
                            expanded = scratch;
                        }
                    } else {
                        fillScratch(scratch[0], (short) tileId, (short) 0, (short) 0);
                        expanded = scratch;
                    }
                    for (int i = 0; i < expanded.length; i++) {
                        short skin = expanded[i][0];
                        // Tile offsets use the same packing as part offsets, and the scratch
                        // offsets add zero to them.
                        int off = Engine.tilesetOffsets[this.group][tileset][tile];
                        int px = baseX + (off >> 16) + expanded[i][1];
                        int py = baseY + (short) off + expanded[i][2];
                        int size = Engine.tileSize(skin);
                        // Width and height are unpacked unsigned from the high and low 16 bits, so
                        // 0x00100008 gives 16 by 8.
                        int w = size >>> 16;
                        int h = size & 65535;
                        if (pass == 0) {
                            // Skins below 72 are sprite frames. From 72 on, they index skinColors,
                            // where -1 paints nothing.
                            if (skin < 72) {
                                Engine.spriteTable[Engine.tileIds[skin]][Engine.tileIndex[skin]].paintAnchored(graphics, px, py, Engine.xorMask(0, Engine.tileFlags[skin]));
                            } else {
                                // Example: skin 75 reads skinColors[3] and fills a w by h
                                // rectangle at the tile position.
                                int color = Engine.skinColors[skin - 72];
                                if (color != -1) {
                                    graphics.setColor(color);
                                    graphics.fillRect(px, py, w, h);
                                }
                            }
                        } else if (pass == 1) {
                            int r = hitData[2];
                            int cx = hitData[0];
                            int cy = hitData[1];
                            if (cx + r >= px && cx - r < px + w && cy + r >= py && cy - r < py + h) {
                                hitData[3] = skin;
                            }
                        } else {
                            // Each tile can only lower the minimums and raise the maximums, so
                            // after a full pass bounds enclose every tile; the right and bottom
                            // values are the edges at x + w and y + h.
                            bounds[0] = px < bounds[0] ? px : bounds[0];
                            bounds[2] = px + w < bounds[2] ? bounds[2] : px + w;
                            bounds[1] = py < bounds[1] ? py : bounds[1];
                            bounds[3] = py + h < bounds[3] ? bounds[3] : py + h;
                        }
                    }
                }
            }
        }
    }

    public final void resetBounds() {
        // Starting at the extreme values lets the first tile replace all four; if nothing is
        // selected or there are no tiles, the bounds stay at these extremes.
        bounds[0] = Integer.MAX_VALUE;
        bounds[1] = Integer.MAX_VALUE;
        bounds[2] = Integer.MIN_VALUE;
        bounds[3] = Integer.MIN_VALUE;
        paintLayer(2);
    }

    /**
     * Passes frame straight to Engine.advanceBlock without checking current.
     */
    public final LayerRenderer setFrame(int frame) {
        Engine.advanceBlock(this.state, frame);
        return this;
    }

    /**
     * Writes value to slot 0 and zero to slots 1 and 2, so the expanded tile keeps the position
     * given by the tile tables.
     */
    private static void fillScratch(short[] output, short value, short x, short y) {
        output[0] = value;
        output[1] = 0;
        output[2] = 0;
    }
}
