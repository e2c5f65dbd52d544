/*
 * Resolves a color resource through the material dialogs library's helper.
 */
package com.garlanix.cloud.widget.dialog;

import android.content.Context;
import android.support.annotation.ColorRes;

/**
 * 对话框颜色工具
 */
public class DialogUtils {

    public static int getColor(Context context, @ColorRes int colorRes) {
        return com.afollestad.materialdialogs.util.DialogUtils.getColor(context, colorRes);
    }
}
