/*
 * Robolectric test helper that drives the app screen by screen. It keeps a stack of activity
 * controllers and a parallel stack of the requests that started them. show pauses the front screen
 * and pushes a new one. run advances the main looper in 100 ms steps, pops finished screens and
 * passes back their results, gives surface views their surface and follows activities the app
 * starts. The click and find helpers locate views by id, text, type or list position, looking in a
 * showing dialog first, tap them and then run 300 ms so the effect is in place before the next
 * check.
 */
package com.garlanix.cloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app from its launcher as Android would: the main thread runs in time, and each
 * activity the app starts comes to the front while the one before pauses and stops, or ends when
 * it finished itself.
 */
public class AppRunner {

    /**
     * The screens from the front back, each with the request code it was started for (-1 when
     * no result was asked).
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Parallel to screens: the n-th request started the n-th screen, so both are always pushed and
     * popped together.
     */
    private final Deque<IntentForResult> requests = new ArrayDeque<>();
    /**
     * What the app handed to other apps (share, view, install), newest last.
     */
    public final List<Intent> handedOut = new ArrayList<>();
    /**
     * Weak keys let views of destroyed screens be collected, and membership makes each surface
     * view get its callbacks only once.
     */
    private final Set<View> surfaced = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public Activity current() {
        // Throws NullPointerException before launch, while the stack is empty.
        return screens.peek().get();
    }

    public AppRunner launch() {
        // Robolectric builds the launcher intent from the manifest's launcher activity.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Request code -1 means no result goes back to anyone.
        show(new IntentForResult(launcher, -1, null));
        return this;
    }

    /**
     * Starts a screen as its manifest entry lets Android start it.
     */
    public AppRunner start(Intent intent) {
        show(new IntentForResult(intent, -1, null));
        return this;
    }

    private void show(IntentForResult next) {
        try {
            // The screen class comes from the intent's explicit component; an intent without one
            // throws NullPointerException here.
            Class<? extends Activity> type = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!screens.isEmpty()) {
                // The front screen is stopped but stays on the stack so it can come back; only a
                // screen that is already finishing is destroyed and dropped with its request.
                screens.peek().pause().stop();
                if (current().isFinishing()) {
                    screens.pop().destroy();
                    requests.pop();
                }
            }
            // setup runs create, start, post-create, resume and visible, so the new screen is in
            // front and ready.
            screens.push(Robolectric.buildActivity(type, next.intent).setup());
            requests.push(next);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ends the screens that finished themselves; the one below comes back and gets the result
     * when it asked for one.
     */
    private void dropFinished() {
        // Loops while the front screen is finishing but never pops the last one, so current()
        // always has a screen; a chain of finished screens unwinds one per pass.
        for (Activity top = current(); top.isFinishing() && screens.size() > 1; top = current()) {
            screens.pop().pause().stop().destroy();
            IntentForResult request = requests.pop();
            // restart brings the screen below from stopped back to started; it gets the result
            // before resume, in Android's order.
            screens.peek().restart();
            // Only a request code of 0 or more was started for a result.
            if (request.requestCode >= 0) {
                shadowOf(current()).receiveResult(request.intent, shadowOf(top).getResultCode(),
                        shadowOf(top).getResultIntent());
            }
            screens.peek().resume();
        }
    }

    /**
     * Lets the app run for the given time, following the activities it starts.
     */
    public AppRunner run(long millis) {
        // Each step sleeps 10 ms of real time, letting other threads run, then advances the looper
        // by 100 ms, so 1000 ms runs ten steps.
        for (long done = 0; done < millis; done += 100) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            // Runs the main-thread tasks that fall due within the next 100 ms of the paused clock.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            ((TestCloudApplication) RuntimeEnvironment.getApplication()).startServices();
            dropFinished();
            createSurfaces(current().getWindow().getDecorView());
            // The return value is thrown away; what to follow is read from the front activity
            // below.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            IntentForResult next = shadowOf(current()).getNextStartedActivityForResult();
            // A start within the app's own package becomes a new screen; another package's start,
            // or an intent without a component, is recorded in handedOut. At most one start is
            // followed per step.
            if (next != null && next.intent.getComponent() != null
                    && next.intent.getComponent().getPackageName().equals(current().getPackageName())) {
                show(next);
            } else if (next != null) {
                handedOut.add(next.intent);
            }
        }
        return this;
    }

    /**
     * Gives each surface view shown its surface, as the window does on a phone; this host has no
     * OpenGL for the GL ones.
     */
    private void createSurfaces(View view) {
        // Each shown, non-GL surface view gets surfaceCreated then surfaceChanged with its current
        // size, once. The callback list is copied first, since a callback may add or remove
        // callbacks.
        if (view instanceof SurfaceView && !(view instanceof GLSurfaceView) && view.isShown() && surfaced.add(view)) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        }
        // Walks the whole tree depth-first.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * Runs until the given screen is in front, at most for the given time.
     */
    public AppRunner runUntil(Class<? extends Activity> screen, long millis) {
        // The check comes before each step, so it returns at once if the screen is already in
        // front; otherwise it stops after millis, counted in 100 ms steps.
        for (long done = 0; done < millis && !screen.isInstance(current()); done += 100) {
            run(100);
        }
        return this;
    }

    /**
     * Runs until the text is shown, at most for the given time.
     */
    public AppRunner runUntilShown(String text, long millis) {
        // As with runUntil, the text is checked before each 100 ms step.
        for (long done = 0; done < millis && !shows(text); done += 100) {
            run(100);
        }
        return this;
    }

    public AppRunner click(int viewId) {
        current().findViewById(viewId).performClick();
        // Throws NullPointerException when the id is not in the front screen.
        return run(300);
    }

    /**
     * Taps the shown view that carries the given text (a row, a button, a bottom-bar cell),
     * or the nearest clickable view that holds it.
     */
    public AppRunner click(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        // Climbs from the text view to its first clickable ancestor, such as a row layout,
        // stopping at the root if none is clickable.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        return run(300);
    }

    /**
     * Taps the toolbar's navigation button.
     */
    public AppRunner clickHome() {
        Toolbar toolbar = find(current().getWindow().getDecorView(), Toolbar.class);
        // The first ImageButton inside the first Toolbar is taken as the navigation button.
        find(toolbar, ImageButton.class).performClick();
        return run(300);
    }

    /**
     * Depth-first, a parent before its children, and the first match in child order wins.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the row or cell at the adapter position of the list shown that has it.
     */
    public AppRunner clickItem(int position) {
        // Takes the first shown RecyclerView whose adapter has more than position items; with
        // items 0..4, clickItem(5) finds none.
        RecyclerView list = list(current().getWindow().getDecorView(), position);
        if (list == null) {
            throw new AssertionError("no list shows item " + position);
        }
        // Holders exist only for laid-out rows, so a position outside the visible range gives a
        // null holder here.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Clicks the item itself when it has a click listener, else its first descendant that has
        // one.
        tapped(item).performClick();
        return run(300);
    }

    private static RecyclerView list(View view, int position) {
        // Hidden subtrees are skipped entirely.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null
                && ((RecyclerView) view).getAdapter().getItemCount() > position) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) view).getChildAt(i), position);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The view of an item that listens for taps: the item or the first of its views that does.
     */
    private static View tapped(View view) {
        if (view.hasOnClickListeners()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tapped(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public boolean shows(String text) {
        return find(text) != null;
    }

    /**
     * Looks in the dialog shown over the screen first, then in the screen.
     */
    private View find(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts only while it is showing, since getLatestDialog may return one that was
        // already dismissed.
        View found = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        return found != null ? found : find(current().getWindow().getDecorView(), text);
    }

    /**
     * The last view in drawing order that shows the text: the bottom bar's before the toolbar's.
     */
    private static View find(View view, String text) {
        // Hidden views and everything under them are skipped.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            // Children are tried from last to first, before the group itself, so later-drawn views
            // win: a bottom bar laid out after the content is found before a toolbar label with
            // the same text.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Exact match; contentEquals compares only the characters, so styled text still matches.
        return view instanceof TextView && text.contentEquals(((TextView) view).getText()) ? view : null;
    }

    public void screenshot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        // Sizes are raised to 1 because createBitmap rejects 0, as happens before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The result of mkdirs is not checked; a missing folder shows up when the stream opens.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
