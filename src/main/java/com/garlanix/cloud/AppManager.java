/*
 * Keeps one process-wide stack of open activities so screens can be finished singly or all at
 * once; addActivity pushes, and finishActivity or AppExit remove and finish.
 */
package com.garlanix.cloud;

import android.app.Activity;
import android.content.Context;

import java.util.Stack;

/**
 * The V1 screens open now, to close them one by one or all at the exit.
 */
public class AppManager {

    public static Stack<Activity> activityStack = new Stack<>();
    private static final AppManager instance = new AppManager();

    public static AppManager getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void finishActivity(Activity activity) {
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    /**
     * Closes every screen that is open.
     */
    public void AppExit(Context context) {
        // Pops from the top, so the screen added last finishes first; an activity added twice is
        // finished twice.
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}
