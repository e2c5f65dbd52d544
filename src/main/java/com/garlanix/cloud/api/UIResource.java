/*
 * Looks up a resource id by name in the app's own package; 0 means none was found.
 */
package com.garlanix.cloud.api;

import android.content.Context;

/**
 * A resource's id by its type and name.
 */
public class UIResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
