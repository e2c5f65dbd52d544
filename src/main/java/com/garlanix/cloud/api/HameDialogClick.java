/*
 * Click callbacks for a dialog's confirm and cancel buttons, each given the clicked view.
 */
package com.garlanix.cloud.api;

import android.view.View;

public interface HameDialogClick {

    /**
     * 确定按钮被点击
     */
    void onPositive(View view);

    /**
     * 取消按钮被点击
     */

    void onCancel(View view);

}
