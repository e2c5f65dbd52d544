/*
 * Lets the user change the access password of one phone entry on the current cloud disk. initViews
 * scales the header, inputs and buttons through UIHelper and wires every listener. The phone
 * starts as the disk's current phone and can be switched from a drop-down listing disk.phoneList.
 * OK validates the three inputs, then a worker thread calls CloudHelper.modifyPhoneAccessPerm,
 * stores the new password locally on success and posts message 0x1001 to mHandler, which hides the
 * progress dialog and reports the result. mPhoneInfo is shared by the drop-down, the OK handler
 * and the worker thread.
 */
package com.garlanix.cloud.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.adapter.PhoneListAdapter;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.helper.CloudHelper;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.widget.InputEditText;

public class SetAccessPermissionsActivity extends BaseActivity implements DialogClickObserver
{
    private ImageButton mBackButton;
    private TextView    mTitleView;
    
    private RelativeLayout mHeaderLayout;
    
    private TextView mDeviceName;
    private RelativeLayout mPhoneListLayout;
    private InputEditText  mOldInputView;
    private InputEditText  mNewInputView;
    private InputEditText  mReNewInputView;
    private ImageView      mPhoneMoreView;
    private Button         mOptOkButton;
    private Button         mOptCancelButton;
    
    private Context mContext;
    /**
     * Stays null when no current cloud disk exists at start-up, in which case OK only shows the
     * not_cloud_disk toast; the worker thread reads whichever phone was selected when OK was
     * tapped.
     */
    private PhoneInfo mPhoneInfo = null;
    /**
     * A new popup is built on every tap of the phone row, and the item listener dismisses
     * whichever popup this field last held.
     */
    private PopupWindow mPopupWindow;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.set_access_premission_layout);
        initViews();
    }
    
    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    public void initViews()
    {
        mHeaderLayout = (RelativeLayout)findViewById(R.id.set_access_prem_header);
        mHeaderLayout.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 112);
        mBackButton = (ImageButton)findViewById(R.id.header_return_home);
        mBackButton.getLayoutParams().width =
                UIHelper.computerScaleForHeight(mContext, 74);
        mBackButton.setBackgroundResource(R.drawable.back_selector);
        mTitleView = (TextView)findViewById(R.id.header_title);
        mTitleView.setText(R.string.main_more_menu_set_permissions);
        mDeviceName = (TextView)findViewById(R.id.set_access_pre_device_name);
        mPhoneListLayout = (RelativeLayout)findViewById(R.id.set_access_pre_phone_list_layout);
        mPhoneListLayout.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 110);
        mOldInputView = (InputEditText)findViewById(R.id.set_access_pre_modify_old_edit);
        mNewInputView = (InputEditText)findViewById(R.id.set_access_pre_modify_new_edit);
        mReNewInputView = (InputEditText)findViewById(R.id.set_access_pre_modify_renew_edit);
        mOldInputView.setHint(R.string.input_password);
        mNewInputView.setHint(R.string.input_password);
        mReNewInputView.setHint(R.string.input_password);
        mPhoneMoreView = (ImageView)findViewById(R.id.set_access_pre_phone_list_more);
        mOptOkButton = (Button)findViewById(R.id.set_access_pre_set_ok);
        mOptCancelButton = (Button)findViewById(R.id.set_access_pre_set_cancel);
        mOptOkButton.getLayoutParams().width =
                UIHelper.computerBigScaleForHeight(mContext, 208);
        mOptOkButton.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 80);
        mOptCancelButton.getLayoutParams().width =
                UIHelper.computerBigScaleForHeight(mContext, 208);
        mOptCancelButton.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 80);
        mPhoneMoreView.getLayoutParams().height =
                UIHelper.computerBigScaleForHeight(mContext, 33);
        mPhoneMoreView.getLayoutParams().width =
                UIHelper.computerBigScaleForHeight(mContext, 33);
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
                // Both are final because the worker Runnable captures them; the repeat entry is
                // only compared here and never sent.
                final String oldPW = mOldInputView.getText().toString();
                final String newPW = mNewInputView.getText().toString();
                String rnewPW = mReNewInputView.getText().toString();
                
                // Every check below runs even after one fails, so all bad fields are flagged at
                // once instead of one per tap.
                boolean isCheck = true;
                
                if (oldPW.equals(""))
                {
                    mOldInputView.setHint(R.string.input_old_password_null_hint);
                    mOldInputView.setHintColor(AppContext.getAppRes()
                            .getColor(R.color.doctor_detect_red));
                    isCheck = false;
                }
                
                if (newPW.equals(""))
                {
                    mNewInputView.setHint(R.string.input_new_password_null_hint);
                    mNewInputView.setHintColor(AppContext.getAppRes()
                            .getColor(R.color.doctor_detect_red));
                    isCheck = false;
                }
                
                if (rnewPW.equals(""))
                {
                    mReNewInputView.setHint(R.string.input_new_password_null_hint);
                    mReNewInputView.setHintColor(AppContext.getAppRes()
                            .getColor(R.color.doctor_detect_red));
                    isCheck = false;
                }
                
                // Runs after the empty checks, so it can replace the hint set above: new "abc"
                // with an empty repeat first gets the empty-field hint, then the mismatch hint.
                if (!newPW.equals(rnewPW))
                {
                    mReNewInputView.setHint(R.string.input_renew_password_error_hint);
                    mReNewInputView.setHintColor(AppContext.getAppRes()
                            .getColor(R.color.doctor_detect_red));
                    isCheck = false;
                }
                else if (newPW.equals(rnewPW) && newPW.equals(""))
                {
                    mReNewInputView.setHint(R.string.input_new_password_null_hint);
                    mReNewInputView.setHintColor(AppContext.getAppRes()
                            .getColor(R.color.doctor_detect_red));
                    isCheck = false;
                }

                // Beyond being non-empty and matching, the passwords get no length or content
                // check before being sent.
                if (isCheck)
                {
                    if (mPhoneInfo != null)
                    {
                        // The progress dialog is shown before the thread starts and is hidden only
                        // when mHandler receives 0x1001, so every worker path must post that
                        // message.
                        UIHelper.showProgDialog(mContext, R.layout.progress_dialog_layout,
                                getString(R.string.setting),
                                SetAccessPermissionsActivity.this,
                                true);
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Runs off the UI thread; a code of 0 is treated as success both
                                // here and in mHandler.
                                int code =
                                        CloudHelper.modifyPhoneAccessPerm(mPhoneInfo.moid,
                                                newPW, oldPW);
                                Log.e("cloud_debug", "修改访问密码 code = " + code);
                                if (code == 0)
                                {
                                    // The password is saved against the phone's mac only on
                                    // success, and before the message is posted, so it is already
                                    // stored when the success toast appears.
                                    AppConfig.setUserPassForDevice(mContext, mPhoneInfo.mac,
                                            newPW);
                                }
                                // The code travels boxed in obj, and mHandler unboxes it with an
                                // Integer cast, so obj must never be left null.
                                Message msg = new Message();
                                msg.what = 0x1001;
                                msg.obj = code;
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
        
        // Sets the initial selection; a non-null disk is expected to have a non-null curPhoneInfo,
        // since its name is read at once.
        DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
        if (disk != null)
        {
            mPhoneInfo = disk.curPhoneInfo;
            mDeviceName.setText(disk.curPhoneInfo.name);
        }
        
        mPhoneListLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                
                DiskInfo disk = AppContext.mDiskHelper.getCurCloudDisk();
                // The disk is read again at tap time; with zero or one phone the tap does nothing,
                // as there is nothing to switch to.
                if (disk != null && disk.phoneList.size() > 1)
                {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    View disk_device_list_layout =
                            inflater.inflate(R.layout.disk_device_list_layout, null);
                    ListView disk_device_list =
                            (ListView)disk_device_list_layout
                                    .findViewById(R.id.disk_device_list);
                    PhoneListAdapter adapter = new PhoneListAdapter(mContext, disk.phoneList);
                    adapter.notifyDataSetChanged();
                    disk_device_list.setAdapter(adapter);
                    disk_device_list.setVerticalScrollBarEnabled(false);
                    disk_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id)
                        {
                            // Rows without a tag are ignored; the cast expects the adapter to have
                            // tagged each row's menu_title view with its PhoneInfo.
                            if (view.getTag() != null)
                            {
                                View deviceNameView = view.findViewById(R.id.menu_title);
                                mPhoneInfo = (PhoneInfo)deviceNameView.getTag();
                                mDeviceName.setText(mPhoneInfo.name);
                                mPopupWindow.dismiss();
                            }
                        }
                    });
                    mPopupWindow =
                            new PopupWindow(disk_device_list_layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A focusable popup that takes outside touches, with a background drawable
                    // set, closes when the user taps outside it; the drop-down is anchored under
                    // the tapped row.
                    mPopupWindow.setFocusable(true);
                    mPopupWindow.setOutsideTouchable(true);
                    mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    mPopupWindow.showAsDropDown(v);
                }
            }
        });
    }
    
    /**
     * Dialog clicks are ignored; the activity implements the observer only so it can be passed to
     * showProgDialog.
     */
    @Override
    public void onDialogClick(int dialog, Object data)
    {
    }
    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread, where the worker cannot touch views itself.
     */
    public Handler mHandler = new Handler()
                            {
                                @Override
                                public void handleMessage(Message msg)
                                {
                                    if (msg.what == 0x1001)
                                    {
                                        UIHelper.hideProgDialog();
                                        int flag = (Integer) msg.obj;
                                        // Success closes the screen; failure keeps it open with
                                        // the inputs intact so the user can retry.
                                        if (flag == 0)
                                        {
                                            Toast.makeText(mContext, R.string.modify_password_successfully,
                                                    Toast.LENGTH_SHORT).show();
                                            finish();
                                        }
                                        else
                                        {
                                            Toast.makeText(mContext, R.string.modify_password_failed,
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            };
}
