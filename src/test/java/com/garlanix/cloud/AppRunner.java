package com.garlanix.cloud;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher as Android would: the main thread runs in time, and each
 * activity the app starts comes to the front while the one before pauses and stops, or ends when
 * it finished itself.
 */
public class AppRunner {

    private ActivityController<? extends Activity> current;

    public Activity current() {
        return current.get();
    }

    public AppRunner launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        show(launcher);
        return this;
    }

    private void show(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (current != null) {
                current.pause().stop();
                if (current.get().isFinishing()) {
                    current.destroy();
                }
            }
            current = Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the app run for the given time, following the activities it starts.
     */
    public AppRunner run(long millis) {
        for (long done = 0; done < millis; done += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                show(next);
            }
        }
        return this;
    }

    /**
     * Runs until the given screen is in front, at most for the given time.
     */
    public AppRunner runUntil(Class<? extends Activity> screen, long millis) {
        for (long done = 0; done < millis && !screen.isInstance(current()); done += 100) {
            run(100);
        }
        return this;
    }

    public AppRunner click(int viewId) {
        current().findViewById(viewId).performClick();
        return this;
    }

    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
