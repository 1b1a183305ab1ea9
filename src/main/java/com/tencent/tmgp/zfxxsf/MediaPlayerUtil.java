/*
 * Holds a background music player and stops it on request. Stopping releases the player and clears
 * the reference, but only while it is actually playing; a paused player is left as is.
 */
package com.tencent.tmgp.zfxxsf;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 背景音乐播放
 */
public class MediaPlayerUtil {
    private Context context;
    private MediaPlayer mediaPlayer;

    public MediaPlayerUtil(Context context) {
        this.context = context;
    }

    public void stopMediaPlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
