package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Stand-in for Nokia's UI API, which no registry serves: reads and draws ARGB 4444 pixels through
 * MIDP 2.0 getRGB and drawRGB. Only the 4444 format is handled.
 */
public final class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 8192;
    public static final int FLIP_VERTICAL = 16384;
    public static final int ROTATE_90 = 90;
    public static final int ROTATE_180 = 180;
    public static final int ROTATE_270 = 270;
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /**
     * Reads the image behind the Graphics: MicroEmulator's Graphics (org.microemu.device.DisplayGraphics)
     * hand it out by getImage(). Called by reflection, since the MIDlet's class loader keeps a copy of
     * that interface of its own.
     */
    public void getPixels(short[] pixels, int offset, int scanlength, int x, int y, int width, int height, int format) {
        Image image;
        try {
            image = (Image) graphics.getClass().getMethod("getImage").invoke(graphics);
        } catch (Exception e) {
            throw new IllegalArgumentException("not the Graphics of an image");
        }
        int[] rgb = new int[width * height];
        image.getRGB(rgb, 0, width, x, y, width, height);
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int argb = rgb[row * width + column];
                pixels[offset + row * scanlength + column] = (short) ((argb >>> 28) << 12 | (argb >> 20 & 15) << 8
                        | (argb >> 12 & 15) << 4 | (argb >> 4 & 15));
            }
        }
    }

    /**
     * Flips first, then turns counter-clockwise by the rotation that the manipulation holds.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width,
                           int height, int manipulation, int format) {
        int rotation = manipulation & ~(FLIP_HORIZONTAL | FLIP_VERTICAL);
        boolean turned = rotation == ROTATE_90 || rotation == ROTATE_270;
        int outWidth = turned ? height : width;
        int outHeight = turned ? width : height;
        int[] rgb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int pixel = pixels[offset + row * scanlength + column];
                int alpha = transparency ? (pixel >> 12 & 15) * 17 : 255;
                int argb = alpha << 24 | (pixel >> 8 & 15) * 17 << 16 | (pixel >> 4 & 15) * 17 << 8 | (pixel & 15) * 17;
                int fx = (manipulation & FLIP_HORIZONTAL) != 0 ? width - 1 - column : column;
                int fy = (manipulation & FLIP_VERTICAL) != 0 ? height - 1 - row : row;
                int tx = fx;
                int ty = fy;
                if (rotation == ROTATE_90) {
                    tx = fy;
                    ty = width - 1 - fx;
                } else if (rotation == ROTATE_180) {
                    tx = width - 1 - fx;
                    ty = height - 1 - fy;
                } else if (rotation == ROTATE_270) {
                    tx = height - 1 - fy;
                    ty = fx;
                }
                rgb[ty * outWidth + tx] = argb;
            }
        }
        // MicroEmulator's drawRGB does not clip, so only the part inside the clip is handed on.
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int left = Math.max(x, clipX);
        int top = Math.max(y, clipY);
        int right = Math.min(x + outWidth, clipX + graphics.getClipWidth());
        int bottom = Math.min(y + outHeight, clipY + graphics.getClipHeight());
        if (left < right && top < bottom) {
            graphics.drawRGB(rgb, (top - y) * outWidth + left - x, outWidth, left, top, right - left, bottom - top,
                    transparency);
        }
    }
}
