/*
 * Resolves a string resource id through AppContext, for callers that hold no Context.
 */
package com.garlanix.cloud.api;

import com.garlanix.cloud.AppContext;

/**
 * The app's strings for V1's code that holds no context.
 */
public class AppRes {

    public static String getString(int id) {
        return AppContext.getAppRes().getString(id);
    }
}
