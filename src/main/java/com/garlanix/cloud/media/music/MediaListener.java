/*
 * Callbacks through which MediaManager reports loading, start, once-a-second playback position,
 * stop and error.
 */
package com.garlanix.cloud.media.music;

import android.media.MediaPlayer;

public interface MediaListener {
    public void onMediaLoading();

    public void onMediaStarted(int totalDuration, int currentDuration);

    public void onMediaPlaying(int currentDuration);

    public void onMediaStopped();

    public void onMediaError(MediaPlayer mediaPlayer);
}
