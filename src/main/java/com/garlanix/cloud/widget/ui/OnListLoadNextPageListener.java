/*
 * Declares one callback, onLoadNextPage, that receives a View.
 */
package com.garlanix.cloud.widget.ui;

import android.view.View;

public interface OnListLoadNextPageListener {

    void onLoadNextPage(View view);
}
