/*
 * Renames the Wi-Fi network of the current cloud disk's router. OK checks that the new name is
 * non-empty and passes UIHelper.inputIsCanUse. A worker thread then calls
 * CloudHelper.setRouterName, updates the cached disk on success, waits five seconds and tries to
 * rejoin the network under its new name. The router's result code and the reconnect outcome go to
 * mHandler as message 0x1001, which reports one of three results.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.widget.InputEditText;

public class SetWifiNameActivity extends BaseActivity implements DialogClickObserver
{
    private ImageButton mBackButton;
    private TextView    mTitleView;
    
    private RelativeLayout mHeaderLayout;
    
    private TextView       mDeviceNameView;
    /**
     * Shows the current disk's name, read once in initViews; it keeps the layout's default text
     * when no disk is present.
     */
    private TextView       mDeviceSubNameView;
    private RelativeLayout mDeviceNameLayout;
    private InputEditText  mNewInputView;
    private Button         mOptOkButton;
    private Button         mOptCancelButton;
    
    private Context           mContext;
    private String            mNewPassword = "";
    private String            mSSIDName    = "";
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.set_wifi_name_layout);
        initViews();
    }
    
    public void initViews()
    {
        mHeaderLayout = (RelativeLayout)findViewById(R.id.set_wifi_name_header);
        mHeaderLayout.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 112);
        mBackButton = (ImageButton)findViewById(R.id.header_return_home);
        mBackButton.getLayoutParams().width =
                UIHelper.computerScaleForHeight(mContext, 74);
        mBackButton.setBackgroundResource(R.drawable.back_selector);
        mTitleView = (TextView)findViewById(R.id.header_title);
        mTitleView.setText(R.string.main_more_menu_set_wifi_name);
        
        mDeviceNameView = (TextView)findViewById(R.id.set_wifi_name_device_name);
        mDeviceSubNameView = (TextView)findViewById(R.id.set_wifi_name_device_sub_name);
        mDeviceNameLayout = (RelativeLayout)findViewById(R.id.set_wifi_name_device_name_layout);
        mDeviceNameLayout.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 110);
        mNewInputView = (InputEditText)findViewById(R.id.set_wifi_name_new_edit);
        
        mNewInputView.setHint(R.string.input_name);
        
        mOptOkButton = (Button)findViewById(R.id.set_wifi_name_set_ok);
        mOptCancelButton = (Button)findViewById(R.id.set_wifi_name_set_cancel);
        mOptOkButton.getLayoutParams().width =
                UIHelper.computerBigScaleForHeight(mContext, 208);
        mOptOkButton.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 80);
        mOptCancelButton.getLayoutParams().width =
                UIHelper.computerBigScaleForHeight(mContext, 208);
        mOptCancelButton.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 80);
        
        DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
        if (disk != null)
        {
            mDeviceSubNameView.setText(disk.name);
        }
        
        mBackButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mOptCancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        mOptOkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Final because the worker Runnable captures it and sends it to the router
                // unchanged.
                final String newName = mNewInputView.getText().toString();
                
                boolean isCheck = true;
                
                if (newName.equals(""))
                {
                    mNewInputView.setHint(R.string.input_new_name_null_hint);
                    mNewInputView.setHintColor(AppContext.getAppRes()
                            .getColor(R.color.doctor_detect_red));
                    isCheck = false;
                }
                
                if (isCheck)
                {
                    // When the helper rejects the name, the click simply returns here; any message
                    // to the user comes from the helper itself.
                    if(!UIHelper.inputIsCanUse(mContext, newName, "name"))
                    {
                        return;
                    }
                    
                    // The disk is read again at click time and is final so the worker can update
                    // it and later read its name and password.
                    final DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
                    if (disk != null)
                    {
                        UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout,
                                getString(R.string.setting),
                                SetWifiNameActivity.this, false);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                int code = CloudHelper.setRouterName(newName);
                                if (code == 0)
                                {
                                    // The cached disk takes the new name only once the router
                                    // has accepted it.
                                    disk.name = newName;
                                    // The cache is cleared after the rename, but the local disk
                                    // reference still holds the new name, which the reconnect
                                    // below uses.
                                    AppContext.mDiskHelper.cleanCloudDisk();
                                }
                                // Stays false unless the router accepted the name, so the
                                // handler's Boolean cast always finds a value in obj.
                                boolean isConnectSuccess = false;
                                try
                                {
                                    // The five-second wait runs on failure too, so a rejected name
                                    // is also reported only after the delay; an interrupt is only
                                    // logged and the thread carries on.
                                    Thread.sleep(5000);
                                }
                                catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                                if (code == 0)
                                {
                                    // disk.name now holds the new name, so this joins the renamed
                                    // network with the unchanged Wi-Fi password.
                                    isConnectSuccess = AppContext.connect2WIFIEx(disk.name, disk.wifiPassword);
                                }
                                // The router code goes in arg1 and the reconnect result in obj,
                                // and the handler reads both.
                                Message msg = new Message();
                                msg.what = 0x1001;
                                msg.arg1 = code;
                                msg.obj = isConnectSuccess;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                    else
                    {
                        Toast.makeText(mContext, R.string.not_cloud_disk,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        
    }
    
    @Override
    public void onDialogClick(int dialog, Object data)
    {
    }
    
    /**
     * Created on the main thread during field initialisation, so its messages are handled on the
     * UI thread.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    if (msg.what == 0x1001)
                                    {
                                        UIHelper.hideProgDialog();
                                        int flag = msg.arg1;
                                        boolean isConnectSuccess = (Boolean)msg.obj;
                                        // Code 0 with a reconnect shows the plain success toast;
                                        // code 0 without one shows the success-but-not-reconnected
                                        // toast. Both close the screen, while any other code shows
                                        // the failure toast and stays open.
                                        if (flag == 0)
                                        {
                                            if (isConnectSuccess)
                                            {
                                                Toast.makeText(mContext, R.string.set_wifi_ssid_successfully,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            else
                                            {
                                                Toast.makeText(mContext, R.string.set_password_successfully_not_reconnect,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                            finish();
                                        }
                                        else
                                        {
                                            Toast.makeText(mContext, R.string.set_wifi_ssid_failed,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            };
                            
    public void reConnect2CloudDisk()
    {
    }
}
