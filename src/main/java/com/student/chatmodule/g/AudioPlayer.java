/*
 * Plays a file from a path with a single MediaPlayer, releasing the previous player before each
 * new play. Position and duration read 0 until the first play.
 */
package com.student.chatmodule.g;

import android.media.MediaPlayer;
import android.util.Log;

/**
 * Plays one voice message at a time.
 */
public class AudioPlayer {
    private MediaPlayer player;

    public void play(String path) {
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // prepare() is synchronous, so play blocks until the source is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e("AudioPlayer", "cannot play " + path, e);
        }
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public int getDuration() {
        return player == null ? 0 : player.getDuration();
    }
}
