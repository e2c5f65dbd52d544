/*
 * Makes MediaRecorder produce a growing output file while recording. start opens the file at the
 * recorder's output path and hands it to a background thread that appends 4096 zero bytes and
 * flushes every 100 ms; stop interrupts that thread and joins it before Robolectric's own stop
 * runs.
 */
package com.garlanix.cloud;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The phone's recorder while it records: its output file is made when it starts, then grows, a block
 * of data every tenth of a second, until it stops, as the camera's encoder would write it.
 */
@Implements(MediaRecorder.class)
public class ShadowRecordingMediaRecorder extends ShadowMediaRecorder {

    private Thread encoder;

    @Override
    @Implementation
    protected void start() {
        super.start();
        // The stream is opened on the caller's thread, so a bad output path makes start itself
        // throw IllegalStateException instead of failing inside the thread.
        final FileOutputStream out;
        try {
            out = new FileOutputStream(getOutputPath());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        encoder = new Thread() {
            @Override
            public void run() {
                // An interrupt ends the loop either at the check or by waking sleep; the
                // try-with-resources closes the file in both cases.
                try (FileOutputStream file = out) {
                    byte[] block = new byte[4096];
                    while (!isInterrupted()) {
                        file.write(block);
                        file.flush();
                        Thread.sleep(100);
                    }
                } catch (IOException | InterruptedException e) {
                    // stopped
                }
            }
        };
        encoder.start();
    }

    @Override
    @Implementation
    protected void stop() {
        if (encoder != null) {
            encoder.interrupt();
            try {
                // After the join the file is closed and no longer growing when super.stop runs.
                encoder.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        super.stop();
    }
}
