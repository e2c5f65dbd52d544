/*
 * Resolves a theme attribute, following references, to the resource id it points to; the id is 0
 * when nothing resolves to a resource.
 */
package com.garlanix.cloud.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.AttrRes;
import android.util.TypedValue;

public class ResUtils {

    public static int getResourcedId(Context context, @AttrRes int attr) {
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        theme.resolveAttribute(attr, typedValue, true);
        return typedValue.resourceId;
    }
}
