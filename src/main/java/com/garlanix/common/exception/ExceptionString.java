/*
 * Maps a numeric error code string to a localized message from the app resources.
 */
package com.garlanix.common.exception;

import android.content.Context;

import com.garlanix.cloud.R;

public class ExceptionString {

    public static String getErrorMessage(Context context, String errorCode) {
        String error = "";
        // A null or non-numeric code makes Integer.parseInt throw NumberFormatException instead of
        // reaching the default branch.
        switch (Integer.parseInt(errorCode)) {
            case -6:
                error = context.getString(R.string.pass_invalid);
                break;
            case -12:
                error = context.getString(R.string.file_not_exist);
                break;
            case -18:
                error = context.getString(R.string.already_exist);
                break;
            case -61:
                error = context.getString(R.string.directory_error);
                break;
            case -56:
                error = context.getString(R.string.file_format_invalid);
                break;
            case -99:
                error = context.getString(R.string.space_not_enough);
                break;
            // Code 0 yields an empty message, and any code not listed, such as "-7", comes back
            // unchanged as its own text.
            case 0:
                error = "";
                break;
            default:
                error = errorCode + "";
                break;
        }
        return error;
    }
}
