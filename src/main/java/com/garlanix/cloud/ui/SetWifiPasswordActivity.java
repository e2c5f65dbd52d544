/*
 * Lets the user set a new Wi-Fi password on the router of the current cloud disk. A click on OK
 * checks the two input fields, then runs the router call on a worker thread, which waits five
 * seconds and, on a zero result, clears the current disk, saves the password and reconnects to the
 * disk's name with it. The worker sends a message with what 4097 carrying the result code and the
 * reconnect flag to mHandler, which runs on the main thread, hides the progress dialog and shows
 * the outcome.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.widget.InputEditText;

public class SetWifiPasswordActivity extends BaseActivity implements DialogClickObserver{
	
	private Context mContext ;
	private RelativeLayout mHeaderLayout ;
	private ImageButton mBackButton ;
	private TextView mTitleView ;
	
	private TextView mDeviceNameView ;
	private TextView mDeviceSubNameView ;
	
	private RelativeLayout mDeviceNameLayout ;
	private InputEditText mNewInputView ;
	private InputEditText mReNewInputView ;
	
	private Button mOptOkButton ;
	private Button mOptCancelButton ;
	
	private String mNewPassword = "" ;
	private String mSSIDName = "" ;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = SetWifiPasswordActivity.this ;
        setContentView(R.layout.set_wifi_password_layout);
        initViews() ;
    }
    
    public void initViews() {
    	mHeaderLayout = (RelativeLayout) findViewById(R.id.set_wifi_password_header) ;
		mHeaderLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 112) ;
		
		mBackButton = (ImageButton) findViewById(R.id.header_return_home) ;
		mBackButton.getLayoutParams().width = UIHelper.computerScaleForHeight(mContext, 74) ;
		mBackButton.setBackgroundResource(R.drawable.back_selector);
		mTitleView = (TextView) findViewById(R.id.header_title) ;
		mTitleView.setText(R.string.main_more_menu_set_wifi_password) ;
		
		mDeviceNameView = (TextView) findViewById(R.id.set_wifi_password_device_name) ;
		mDeviceSubNameView = (TextView) findViewById(R.id.set_wifi_password_device_sub_name) ;
		
		mDeviceNameLayout = (RelativeLayout) findViewById(R.id.set_wifi_password_device_name_layout) ;
		mDeviceNameLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 110) ;
		
		mNewInputView = (InputEditText) findViewById(R.id.set_wifi_password_new_edit) ;
		mReNewInputView = (InputEditText) findViewById(R.id.set_wifi_password_renew_edit) ;
		
		mNewInputView.setHint(R.string.input_password);
		mReNewInputView.setHint(R.string.input_password);
		
		mOptOkButton = (Button) findViewById(R.id.set_wifi_password_set_ok) ;
		mOptCancelButton = (Button) findViewById(R.id.set_wifi_password_set_cancel) ;
		mOptOkButton.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 208) ;
		mOptOkButton.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 80) ;
		mOptCancelButton.getLayoutParams().width = UIHelper.computerBigScaleForHeight(mContext, 208) ;
		mOptCancelButton.getLayoutParams().height = UIHelper.computerBigScaleForHeight(mContext, 80) ;
		
		// Shows the current disk's name as the sub-title; with no current disk the view keeps its
		// layout text.
		DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
		if(disk != null) {
			mDeviceSubNameView.setText(disk.name);
		}
		
		mBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish() ;
			}
		}) ;
		
		mOptCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish() ;
			}
		});
		
		mOptOkButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String newPw = mNewInputView.getText().toString() ;
				String reNewPw = mReNewInputView.getText().toString() ;
				// Stays true only if every check below passes; each failed check replaces that
				// field's hint and colours it red.
				boolean flag = true ;
				
				if(newPw.equals("")) {
					mNewInputView.setHint(R.string.input_new_password_null_hint) ;
					mNewInputView.setHintColor(AppContext.getAppRes().getColor(R.color.doctor_detect_red)) ;
					flag = false ;
				}
				
				if(reNewPw.equals("")) {
					mReNewInputView.setHint(R.string.input_new_password_null_hint) ;
					mReNewInputView.setHintColor(AppContext.getAppRes().getColor(R.color.doctor_detect_red)) ;
					flag = false ;
				}
				// InputEditText.setHint also empties the field, so a mismatch wipes the re-entered
				// text and the user must type it again.
				if(!newPw.equals(reNewPw)) {
					mReNewInputView.setHint(R.string.input_renew_password_error_hint) ;
					mReNewInputView.setHintColor(AppContext.getAppRes().getColor(R.color.doctor_detect_red)) ;
					flag = false ;
				}else if(newPw.equals(reNewPw)) {
					if(newPw.equals("")) {
						mReNewInputView.setHint(R.string.input_new_password_null_hint) ;
						mReNewInputView.setHintColor(AppContext.getAppRes().getColor(R.color.doctor_detect_red)) ;
						flag = false ;
					}
				}
				
				if(flag) {
					// A further check on the new password; when it returns false the click ends
					// here with no request sent.
					boolean bFlag = UIHelper.inputIsCanUse(SetWifiPasswordActivity.this, newPw, "pass") ;
					if(bFlag) {
						
						// The disk is read again at click time; with no current disk only a toast
						// is shown and no dialog or thread starts.
						DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
						if(disk != null) {
							// The dialog stays up until mHandler receives message 4097, which the
							// worker always sends, whether or not the call succeeded.
							UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout, getString(R.string.setting), (DialogClickObserver)SetWifiPasswordActivity.this, false) ;
							
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									String mSSIDName = disk.name ;
									mNewPassword = newPw ;
									
									// The current cloud disk is cleared only after a successful
									// router call. disk.name was already read into a
									// local, so the reconnect below does not depend on it.
									boolean isReconnect = false ;
									// Blocking router call, kept off the main thread; only a
									// result of 0 is treated as success below.
									int result = CloudHelper.setRouterPassword(newPw) ;
									
									// give the router time to apply the new password
									try {
										// The pause runs whatever the result, so a failure also
										// takes at least five seconds to report; an interrupt only
										// cuts the pause short.
										Thread.sleep(5000) ;
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									
									// The disk is cleared only after success; the SSID was read
									// into a local first, so the reconnect still has it.
									if(result == 0) {
										AppContext.mDiskHelper.cleanCloudDisk() ;
										AppConfig.setWifiPass(mContext, newPw);
										Log.e("hcloud", " pass modify mSSIDName = " + mSSIDName ) ;
										isReconnect = AppContext.connect2WIFIEx(mSSIDName, newPw) ;
									}
									
									Message msg = new Message() ;
									msg.what = 4097 ;
									msg.arg1 = result ;
									// Boxed Boolean; handleMessage casts it back, so it must
									// always be set, even when no reconnect was tried.
									msg.obj = isReconnect ;
									mHandler.sendMessage(msg) ;
								}
							}).start() ;
						}else {
							Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show() ;
						}
					}
					
				}
			}
		});
		
    }
    
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 4097 is the only code handled; any other message is ignored.
			if(msg.what == 4097) {
				UIHelper.hideProgDialog() ;
				int result = msg.arg1 ;
				boolean isReconnect = (Boolean) msg.obj ;
				if(result == 0) {
					if(isReconnect) {
						Toast.makeText(mContext, R.string.set_password_successfully, Toast.LENGTH_SHORT).show() ;
					}else {
						Toast.makeText(mContext, R.string.set_password_successfully_not_reconnect, Toast.LENGTH_SHORT).show() ;
					}
					
					// The screen closes only on success; on failure it stays open with the fields
					// as they were, so the user can try again.
					finish() ;
				}else {
					Toast.makeText(mContext, R.string.set_password_failed, Toast.LENGTH_SHORT).show() ;
					
				}
			
			}
		}
	};
    
    public void reConnect2CloudDisk() {
    }

	/**
	 * The activity is passed as the observer of its progress dialog; clicks from that dialog are
	 * ignored.
	 */
	@Override
	public void onDialogClick(int operatorId, Object object) {
		
	}
    
}
