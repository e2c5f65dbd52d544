/*
 * Builds and drives a modal dialog for firmware and app updates, either the install-progress or
 * the download layout. createDialog makes a new instance each call and stores it and its views in
 * static fields. The setters therefore always act on the views from the most recent createDialog
 * call, whichever instance they are called on. Resources are looked up by name at runtime through
 * UIResource. The download layout's button clears the saved update info for both ANDROID and FW,
 * allows a new update check, and dismisses the dialog.
 */
package com.garlanix.cloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.api.UIResource;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.helper.UpdateHelper;
import com.garlanix.cloud.widget.dialog.RoundProgressBar;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FirmwareUpdateDialog extends Dialog implements View.OnClickListener
{
	private static Context       mContext;
	private static FirmwareUpdateDialog mInstance   = null;
	private static TextView    mDownloadTitleView;
	private static TextView    mUpdateStatusView;
	private static TextView    mFirmwareVersionView;
	private static Button      mFirmwareVersionBt;
	private static RoundProgressBar mUpdateProgBar;
	private static int flag = 0;
	protected static ImageLoader imageLoader = ImageLoader.getInstance();
	public FirmwareUpdateDialog(Context context)
	{
		super(context);
		mContext = context;
	}

	public FirmwareUpdateDialog(Context context, int theme)
	{
		super(context, theme);
		mContext = context;
	}

	/**
	 * layout must name one of the two handled layouts so that mUpdateProgBar is found before it is
	 * sized at the end. task selects the download title: "ANDROID", "FW", or any other value for
	 * the combined text.
	 */
	public static FirmwareUpdateDialog createDialog(Context context, String layout,String task)
	{
		mContext = context;
		flag = 0;
		
		mInstance = new FirmwareUpdateDialog(context, UIResource.getIdByName(context,
				"style", "FirmwareUpdateDialog"));
		mInstance.setContentView(UIResource.getIdByName(context, "layout", layout));
		// Setting gravity on the window attributes and then passing them back to setAttributes
		// makes the window apply the centering.
		mInstance.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams p = mInstance.getWindow().getAttributes();
		mInstance.getWindow().setAttributes(p);
		// With both flags off, neither an outside touch nor back can close the dialog; only
		// dismiss() in onClick or the caller can.
		mInstance.setCanceledOnTouchOutside(false);
		mInstance.setCancelable(false);
		if (layout.equals("firmware_update_layout"))
		{
			mUpdateProgBar = (RoundProgressBar)mInstance.findViewById(UIResource.getIdByName(context, "id", "firmware_update_progress"));
			mUpdateStatusView = (TextView)mInstance.findViewById(UIResource.getIdByName(context, "id", "firmware_update_status"));
			mFirmwareVersionView = (TextView)mInstance.findViewById(UIResource.getIdByName(context, "id", "firmware_current_version"));
		}else if (layout.equals("firmware_download_layout")){
		    mDownloadTitleView = (TextView)mInstance.findViewById(UIResource.getIdByName(context, "id", "firmware_download_title"));
		    mUpdateProgBar = (RoundProgressBar)mInstance.findViewById(UIResource.getIdByName(context, "id", "firmware_download_progress"));
		    mUpdateStatusView = (TextView)mInstance.findViewById(UIResource.getIdByName(context, "id", "firmware_download_status"));
		    mFirmwareVersionBt = (Button)mInstance.findViewById(UIResource.getIdByName(context, "id", "firmware_current_version_bt"));
		    if (task.equals("ANDROID"))
		    {
		        // getIdByName returns a string resource id here, so setText(int) loads the
		        // localized text.
		        mDownloadTitleView.setText(UIResource.getIdByName(context, "string", "download_app"));
            }else if (task.equals("FW")){
                mDownloadTitleView.setText(UIResource.getIdByName(context, "string", "download_fw"));
            }else {
                mDownloadTitleView.setText(UIResource.getIdByName(context, "string", "download_fw_app"));
            }
		    mFirmwareVersionBt.setOnClickListener(mInstance);
		}
		
		// The ring is drawn at a scaled size of 315, with a stroke of 4 and an inner width of 273
		// on the same scale.
		mUpdateProgBar.getLayoutParams().width = UIHelper.computerBigScaleForHeight(context, 315);
		mUpdateProgBar.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 315);
		mUpdateProgBar.setRoundWidth(UIHelper.computerBigScaleForHeight(context, 4));
		mUpdateProgBar.setWithinWidth(UIHelper.computerBigScaleForHeight(context, 273));
		return mInstance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		
		if (mInstance == null)
		{
			return;
		}

	}
	
	/**
	 * status is a string resource id, not a number to show.
	 */
	public void setStatus(int status) {
		if (null != mUpdateStatusView) {
			mUpdateStatusView.setText(status);
		}
	}

	public void setDownloadDone(String done){
	    if (null != mFirmwareVersionBt){
	        mFirmwareVersionBt.setText(done);
	    }
	}
	
	public void setCurrentVersion(String done){
	    if (null != mFirmwareVersionView){
	        mFirmwareVersionView.setText(done);
	    }
	}
	
	/**
	 * The max is set before the progress, so the value is read against the new max; for example,
	 * (200, 50) shows a quarter.
	 */
	public void setProgress(int max, int progress) {
		if (null != mUpdateProgBar) {
			mUpdateProgBar.setMax(max);
			mUpdateProgBar.setProgress(progress);
		}
	}
	
	@Override
	public void onClick(View v)
	{
	    if (v.getId() == UIResource.getIdByName(mContext, "id", "firmware_current_version_bt"))
        {
	        if (mFirmwareVersionBt.getText().equals(mContext.getString(UIResource.getIdByName(mContext, "string", "already_done")))){
	            
	        }
	        // Empty strings clear the saved update info for both targets, and clearing
	        // mCheckRunning lets UpdateHelper run another check.
	        AppConfig.setUpdateInfo(mContext, "ANDROID", "");
	        AppConfig.setUpdateInfo(mContext, "FW", "");
	        UpdateHelper.mCheckRunning = false;
	        // Dismisses the most recently created dialog, which is the static instance rather than
	        // necessarily this one.
	        mInstance.dismiss();
        }
	    
	}
}
