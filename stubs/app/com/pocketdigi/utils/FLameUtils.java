package com.pocketdigi.utils;

import de.sciss.jump3r.Main;

import java.io.File;

/**
 * Stand-in for the native LAME wrapper FLameUtils: encodes a WAV file to MP3 with jump3r, the
 * pure-Java LAME port.
 */
public class FLameUtils {
    private final int channels;
    private final int sampleRate;
    private final int bitrate;

    public FLameUtils(int channels, int sampleRate, int bitrate) {
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.bitrate = bitrate;
    }

    /**
     * Encodes wavIn to mp3Out; true when the MP3 was written.
     */
    public boolean ak(String wavIn, String mp3Out) {
        try {
            int code = new Main().run(new String[]{"--silent", "-m", channels == 1 ? "m" : "j",
                    "--resample", String.valueOf(sampleRate / 1000f), "-b", String.valueOf(bitrate), wavIn, mp3Out});
            return code == 0 && new File(mp3Out).length() > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
