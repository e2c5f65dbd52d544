/*
 * A modal dialog for firmware updates that shows a round progress bar, a status line, the current
 * version and one button that closes it. initView inflates firmware_update_layout and blocks
 * back-press and outside-touch cancelling, so the button is the only way out. Callers push state
 * through the setters. setCurrentVersion hides the button, and setQuitText shows or hides it and
 * sets its label.
 */
package com.garlanix.cloud.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.cloud.R;

public class FirmwareUpdateDialog extends Dialog implements View.OnClickListener {
    private static int flag = 0;
    /** 更新进度 */
    private RoundProgressBar mUpdateProgBar;
    /** 更新结果 */
    private TextView mUpdateStatusView;
    /** 当前版本 */
    private TextView mFirmwareVersionView;
    private TextView mTitle, mSubTitle;

    private Button mQuit;

    private Context mContext;

    public FirmwareUpdateDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initView();
    }

    private void initView() {
        setContentView(R.layout.firmware_update_layout);
        // The gravity is written into the window attributes and then reapplied through
        // setAttributes, so the window centres the dialog.
        getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        getWindow().setAttributes(p);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        mUpdateProgBar = (RoundProgressBar) findViewById(R.id.firmware_update_progress);
        mUpdateStatusView = (TextView) findViewById(R.id.firmware_update_status);
        mFirmwareVersionView = (TextView) findViewById(R.id.firmware_current_version);

        mTitle = (TextView) findViewById(R.id.firmware_update_title);
        mSubTitle = (TextView) findViewById(R.id.firmware_update_sub_title);

        mQuit = (Button) findViewById(R.id.firmware_current_version_bt);
        // This anonymous listener, not the class's own onClick, is the one attached to the button.
        mQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setStatus(String status) {
        if (mUpdateStatusView != null) {
            mUpdateStatusView.setText(status);
        }
    }

    public void setCurrentVersion(String version, boolean isBtVisible) {
        if (mFirmwareVersionView != null) {
            // The version is put into the firmware_current_version format string resource.
            mFirmwareVersionView.setText(String.format(mContext.getResources().getString(R.string.firmware_current_version), version));
            mQuit.setVisibility(View.GONE);
        }
    }

    public void setQuitText(int done, boolean isShow) {
        if (isShow) {
            mQuit.setVisibility(View.VISIBLE);
        } else {
            mQuit.setVisibility(View.GONE);
        }
        // setText(int) treats done as a string resource id.
        mQuit.setText(done);
    }

    public void setProgress(int max, int pos) {
        if (mUpdateProgBar != null) {
            // The max is set before the progress, so pos is measured against the new max; for
            // example, max 200 with pos 50 is a quarter full.
            mUpdateProgBar.setMax(max);
            mUpdateProgBar.setProgress(pos);
        }
    }

    public void setUpdateProBarMinWidth(int width){
        mUpdateProgBar.setWithinWidth(width);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.firmware_current_version_bt) {
            dismiss();
        }
    }
}
