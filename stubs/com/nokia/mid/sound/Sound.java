package com.nokia.mid.sound;

/**
 * Stand-in for the phone's tone player from the Nokia sound API, which no registry serves. It
 * decodes and plays nothing, and only tracks whether a tune is playing.
 */
public class Sound {
    public static final int SOUND_PLAYING = 0;
    public static final int SOUND_STOPPED = 1;

    private int state = SOUND_STOPPED;

    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
        // The state stays playing until stop(), unlike Nokia's Sound, which stops when the tune
        // ends.
        state = SOUND_PLAYING;
    }

    public void stop() {
        state = SOUND_STOPPED;
    }

    public int getState() {
        return state;
    }
}
