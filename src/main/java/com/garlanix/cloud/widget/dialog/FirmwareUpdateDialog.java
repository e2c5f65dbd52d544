/*
 * A firmware-update dialog, centred and impossible to cancel by back press or outside tap, that
 * callers drive by pushing state into its views through the setters. The constructor inflates the
 * layout and caches the views once, so every setter writes straight to those cached views. The
 * quit button is the only way the dialog dismisses itself. The stored update listener is only kept
 * and handed back through its getter and setter.
 */
package com.garlanix.cloud.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.upgrade.FirmwareManger;

public class FirmwareUpdateDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context mContext;
	private RoundProgressBar mUpdateProgBar;
	private TextView mUpdateStatusView;
	private TextView mFirmwareVersionView;
	private TextView mTitle;
	private Button mQuit;
	private TextView mSubTitle;
	private FirmwareManger.FirmUpdateListener listener;

	public FirmwareUpdateDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.firmware_update_layout);
		// The gravity is written into the window's attributes, then the attributes are set back so
		// the window applies the change.
		this.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		this.getWindow().setAttributes(lp);
		// Both off, so the user cannot close the dialog mid-update; only the quit button's dismiss
		// does.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		mUpdateProgBar = (RoundProgressBar) findViewById(R.id.firmware_update_progress);
		mUpdateStatusView = (TextView) findViewById(R.id.firmware_update_status);
		mFirmwareVersionView = (TextView) findViewById(R.id.firmware_current_version);
		mTitle = (TextView) findViewById(R.id.firmware_update_title);
		mSubTitle = (TextView) findViewById(R.id.firmware_update_sub_title);
		mQuit = (Button) findViewById(R.id.firmware_current_version_bt);
		mQuit.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private static int flag=0;
	public FirmwareManger.FirmUpdateListener getListener() {
		return listener;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.firmware_current_version_bt:
			dismiss();
			break;
		}
	}

	/**
	 * Fills the current-version string resource with versionString as its format argument, and
	 * hides the quit button.
	 */
	public void setCurrentVersion(String versionString, boolean isShowFwUpdateDesc) {
		if (mFirmwareVersionView != null) {
			mFirmwareVersionView.setText(String.format(
					mContext.getResources().getString(
									R.string.firmware_current_version),
							versionString));
			mQuit.setVisibility(View.GONE);
		}
	}

	public void setListener(FirmwareManger.FirmUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * For example, setProgress(200, 50) shows 50 out of 200.
	 */
	public void setProgress(int max, int p) {
		if (mUpdateProgBar != null) {
			mUpdateProgBar.setMax(max);
			mUpdateProgBar.setProgress(p);
		}
	}

	/**
	 * The visibility follows isShow, but the label is set from resId either way, so a hidden
	 * button still gets its text.
	 */
	public void setQuitText(int resId, boolean isShow) {
		if (isShow) {
			mQuit.setVisibility(View.VISIBLE);
		} else {
			mQuit.setVisibility(View.GONE);
		}
		mQuit.setText(resId);
	}

	public void setStatus(int resId) {
		if (mUpdateStatusView != null) {
			mUpdateStatusView.setText(resId);
		}
	}

	public void setStatus(String str) {
		if (mUpdateStatusView != null) {
			mUpdateStatusView.setText(str);
		}
	}

	public void setUpdateProBarMinWidth(int minwidth) {
		mUpdateProgBar.setWithinWidth(minwidth);
	}
}
