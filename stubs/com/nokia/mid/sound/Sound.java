package com.nokia.mid.sound;

/**
 * Stand-in for Nokia's sound API and the phone's speaker, which no registry serves: it keeps the
 * tune and whether it plays, and plays nothing.
 */
public class Sound {
    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    private final byte[] data;
    private final int type;
    private boolean playing;

    public Sound(byte[] data, int type) {
        this.data = data;
        this.type = type;
    }

    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
