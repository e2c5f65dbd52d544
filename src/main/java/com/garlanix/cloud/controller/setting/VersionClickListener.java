/*
 * Hidden developer-mode switch: ten quick taps on the settings version image turn developer mode
 * off at once, or, if it is off, ask for confirmation before turning it on. Taps must come less
 * than 900 ms apart, because the reset task posted after each tap zeroes the count.
 */
package com.garlanix.cloud.controller.setting;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.utils.AppConfig;

class VersionClickListener implements View.OnClickListener {

    final SettingActivity activity;

    VersionClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.mIconClickCount++;
        // Cancels the pending reset so the count survives this tap.
        activity.mMainHandler.removeCallbacks(activity.mCleaIconClickTask);

        Log.i("morn","点击了" + activity.mIconClickCount + "次");
        if(activity.mIconClickCount >= 10){
            // Reset before acting, so the next toggle needs another ten taps.
            activity.mIconClickCount = 0;
            if(AppConfig.isDevelopMode(activity.context)){
                AppConfig.setDevelopMode(activity.context,false);
                activity.mDevelopTextView.setVisibility(View.GONE);
            }else {

                new AlertDialog.Builder(activity.context).setTitle("注意")
                        .setCancelable(false)
                        .setMessage("App进入开发模式可能会影响您的正常使用!退出开发者模式请再次点击10次!")
                        .setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> dialog.dismiss())
                        .setPositiveButton("进入开发模式", (DialogInterface dialog, int which) -> {
                            AppConfig.setDevelopMode(activity.context, true);
                            activity.mDevelopTextView.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }).show();
            }
        }else {
            // Reschedules the reset; e.g. a one-second pause after six taps starts the count over.
            activity.mMainHandler.postDelayed(activity.mCleaIconClickTask,900);
        }
    }
}
