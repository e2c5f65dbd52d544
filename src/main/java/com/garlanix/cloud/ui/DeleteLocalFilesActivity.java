/*
 * Hosts the screen that deletes chosen kinds of local data (SMS, photos, video) from the device. A
 * click on the delete button opens a confirm dialog with this activity as its observer. Confirming
 * starts LocalFileHelper.deleteLocalData with mMsgHandler, and the helper reports back through the
 * numbered messages. Those messages drive the shared progress dialog in UIHelper. On completion
 * the activity refreshes the local disk and broadcasts a storage update.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.AppManager;
import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.helper.LocalFileHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;

public class DeleteLocalFilesActivity extends BaseActivity implements DialogClickObserver
{
	
   
	/**
	 * Only the top, done and delete-frame layouts are looked up; the select and search fields are
	 * never assigned here.
	 */
	private RelativeLayout mTopLayout,mSelectLayout,mSearchLayout,mDeleteDoneLayout;
	private FrameLayout mDeleteFrameLayout;
	private Button mDeleteLocalButton,mBackButton;
	private Context mContext;
	private ImageView mDoneIv2;
	private Resources mResources;
	/**
	 * Set on confirm, cleared on cancel, on the empty-selection path and on completion (4103).
	 */
	private boolean mDeleting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppManager.activityStack.add(this);
		mContext = this;
		setContentView(R.layout.delete_local_file_layout);
		initViews();
	}
	
	private void initViews(){
		mTopLayout = (RelativeLayout)findViewById(R.id.delete_local_top_layout);
		mSelectLayout = (RelativeLayout)findViewById(R.id.delete_local_search_view);
		mDeleteDoneLayout = (RelativeLayout)findViewById(R.id.delete_local_select_done_layout_sub);
		mDeleteFrameLayout = (FrameLayout)findViewById(R.id.delete_local_center_framelayout);
		mDeleteLocalButton = (Button)findViewById(R.id.delete_local_select_done_button);
		mBackButton = (Button)findViewById(R.id.delete_local_done_button);
		mDoneIv2 = (ImageView)findViewById(R.id.delete_local_center_logo_2);
		
		mTopLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 140);
		// The frame is a square a quarter of the screen height on each side; on a 1920-pixel-tall
		// screen that is 480, so the logo on the next line is 240.
		mDeleteFrameLayout.getLayoutParams().height = mDeleteFrameLayout.getLayoutParams().width = (UIHelper.getScreenHeight(mContext)/2)/2;
		mDoneIv2.getLayoutParams().height = mDoneIv2.getLayoutParams().width = mDeleteFrameLayout.getLayoutParams().height / 2;
		mDeleteDoneLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 110);
		
		mDeleteLocalButton.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 600);
		mBackButton.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 600);
		mBackButton.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 100);
		
		RelativeLayout.LayoutParams delete_button_params = (RelativeLayout.LayoutParams) mDeleteLocalButton.getLayoutParams();
		// The RelativeLayout cast holds only while the button's parent in delete_local_file_layout
		// is a RelativeLayout.
		delete_button_params.bottomMargin = delete_button_params.topMargin = UIHelper.computerBigScaleForHeight(mContext, 10);
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		mDeleteLocalButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Passing this activity as the observer routes the dialog's enter and cancel
				// buttons to onDialogClick.
				UIHelper.showProgDialog(mContext, R.layout.delete_localfile_dialog, getString(R.string.delete_local_files), DeleteLocalFilesActivity.this, false);
			}
		});
	}
	
	
	/**
	 * Asks any receiver of this action to reload local device storage info after data has been
	 * removed.
	 */
	public void getLocalStorageInfo(){
		Intent mIntent = new Intent();
		mIntent.setAction("com.garlanix.cloud.update.local.device.info");
		AppContext.sendHameBroadcast(mIntent);
	}
	
	
	
	// 4101: progress max, 4102: progress step, 4103: finished, 4104: deletion starting, 4113: nothing selected
	@SuppressLint("HandlerLeak")
	private Handler       mMsgHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 4101)
			{
				// msg.obj must be a boxed Integer here, or the cast throws.
				int prog_max = (Integer) msg.obj;
				UIHelper.setProgDialogProMax(prog_max);
				UIHelper.setProgDialogPro(0);
			}else if (msg.what == 4102)
			{
				// Each step adds one and stops at the max; with max 3, a fourth step leaves the
				// bar at 3.
				int cur_pos = UIHelper.getProgDialogPro() + 1;
				if (cur_pos <= UIHelper.getProgDialogProMax())
				{
					UIHelper.setProgDialogPro(cur_pos);
				}
			}else if (msg.what == 4103)
			{
			    mDeleting  = false;
				UIHelper.hideProgDialog();
				getLocalStorageInfo();
				DiskInfo mLocalDiskInfo = AppContext.mDiskHelper.getLocalDisk();
				if (mLocalDiskInfo != null)
				{
				    // Resets the disk type before initDevice re-reads it, so the disk is
				    // re-initialised after the delete.
				    mLocalDiskInfo.type = 0;
					mLocalDiskInfo.initDevice(mContext); 
				}
				UIHelper.ToastMessage(mContext, R.string.data_delete_done);
			}else if (msg.what == 4104)
			{   
			    // Replaces the confirm dialog with a plain progress dialog before the helper's
			    // progress messages are handled.
			    UIHelper.hideProgDialog();
			    UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout,
			            getString(R.string.delete_data_ing), DeleteLocalFilesActivity.this ,false);
			}else if (msg.what == 4113){
			    UIHelper.ToastMessage(mContext, R.string.not_select);
			}
		}

	};

	private void deleteData(boolean enter)
	{
		AppContext.mDiskHelper.getLocalDisk();
		if (enter)
		{
		    // This message is queued before the helper is called, so the handler swaps in the
		    // progress dialog ahead of any progress messages the helper queues afterwards.
		    mMsgHandler.sendEmptyMessage(4104);
		    LocalFileHelper.deleteLocalData(mContext, mMsgHandler, UIHelper.mSmsChecked, 
		            UIHelper.mPhotoChecked, UIHelper.mVideoChecked);
		}
	    
	}
	
	@Override
	protected void onDestroy()
	{
		// Drops any queued progress or completion messages so none touch the dialog or context
		// after destruction.
		mMsgHandler.removeCallbacksAndMessages(null);
		UIHelper.hideProgDialog();
		super.onDestroy();
	}
	
	
	@Override
	public void onDialogClick(int what, Object obj)
	{
		if (what == R.id.dialog_enter)
		{
		    mDeleting = true;
		    // With no category checked nothing is deleted; the handler only shows a toast.
		    if (!UIHelper.mSmsChecked && !UIHelper.mPhotoChecked && !UIHelper.mVideoChecked){
		        mMsgHandler.sendEmptyMessage(4113);
		        mDeleting = false;
		    }else{
		        deleteData(mDeleting);
		    }
		}else if (what == R.id.dialog_cancle)
		{
		    mDeleting = false;
		}
	}
}
