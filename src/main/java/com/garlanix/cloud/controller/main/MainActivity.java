/*
 * Runs the main screen: MainFragment sits under a toolbar whose button opens settings. On
 * creation, and again on each Connected event, it schedules at most one auto-backup run per
 * instance 2 s later. That run clears the adapter's canceled flag and starts contact, SMS and
 * photo backups, each only if its stored preference is true. It also requests runtime permissions
 * on creation and makes the back key exit the app when pressed twice within 800 ms.
 */
package com.garlanix.cloud.controller.main;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.main.fragment.MainFragment;
import com.garlanix.cloud.controller.setting.SettingActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.disk.DeviceServiceDelegate;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.upgrade.UpgradeService;
import com.garlanix.cloud.utils.SPUtils;
import com.garlanix.cloud.widget.toolbar.DToolbar;

public class MainActivity extends BaseActivity {

    private static final int MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE = 0;
    /**
     * Set as soon as the auto-backup runnable is posted, whether that happens in onCreate or on a
     * Connected event, so it is posted at most once per instance.
     */
    private boolean isUploaded = false;
    private Handler handler;
    /**
     * 0 means no recent back press; 1 means a first back press happened within the last 800 ms.
     */
    private int mKeyBack = 0;

    private View getRootView() {
        return findViewById(android.R.id.content);
    }

    private void requestAllPermissions(){
        Log.i("xiang","MainActivity requestAllPermission");
        // Runtime permission prompts exist from API 23. Older versions grant these permissions at
        // install, so nothing is requested there.
        if (Build.VERSION.SDK_INT >= 23) {
            ActivityCompat.requestPermissions(getContext(),
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                            android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.WRITE_CONTACTS,
                            android.Manifest.permission.READ_SMS, android.Manifest.permission.READ_PHONE_STATE},
                    1);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) findViewById(R.id.main_toolbar);
        // The toolbar's back action is overridden in onBackClick to open settings instead of going
        // back.
        setToolbar(true, R.drawable.setting_click, getString(R.string.backup_title));
        // MainFragment is created by class name with no arguments and added to the main container.
        addFragment(R.id.main_container, Fragment.instantiate(context, MainFragment.class.getName()));
    }

    @Override
    protected void onBackClick() {
        SettingActivity.launch(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("xiang", "MainActitiy onCreate");
        handler = new Handler(Looper.getMainLooper());
        UpgradeService.checkAppVersion(context , false);

        // 请求权限
        requestAllPermissions();

        DeviceManger deviceManger = getDeviceManger();
        // Schedules only when nothing has been scheduled yet and no upload is running. If the
        // manager is null here, a later Connected event can still schedule the run.
        if (!isUploaded && deviceManger != null && !deviceManger.isUploading()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The canceled flag is cleared before any sync starts. Each sync runs only if
                    // its preference is true, and a missing preference counts as false.
                    HMIAdapter.getInstance().setCanceled(false);
                    if(SPUtils.getBoolean("IS_AUTO_BACKUP_PB", false)){
                        DeviceService.autoSyncContacts(context);
                    }
                    if(SPUtils.getBoolean("IS_AUTO_BACKUP_SMS", false)){
                        Log.i("denglin"," SyncSmsFragment.IS_AUTO_BACKUP ");
                        DeviceService.autoSyncSms(context);
                    }
                    if(SPUtils.getBoolean("IS_BACK_PIC_AUTO", false)){
                        Log.i("denglin"," SyncCameraFragment.IS_AUTO_BACKUP ");
                        Bundle bundle = new Bundle();
                        bundle.putString("dirId", "$0$1");
                        bundle.putInt("fileType", FileType.Photo.getCode());
                        DeviceService.startUploadFileCommand(context);
                    }
                }
            }, 2000L);
            // Set when the runnable is posted rather than when it runs, so a Connected event
            // inside the 2 s window does not post a second run.
            isUploaded = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("xiang", "MainActitiy onDestroy");
        // The adapter's service is unbound when the activity is destroyed.
        HMIAdapter.getInstance().unbindService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any dialog still showing is dismissed each time the screen returns to the foreground.
        dismissDialog();
    }

    @Override
    public void onDeviceStateChanged(final DeviceState state, DeviceInfo info) {
        super.onDeviceStateChanged(state, info);
        switch (state) {
            case Disconnected:
                break;
            case Connected:
                UpgradeService.checkAppVersion(context , false);
                DeviceManger deviceManger = getDeviceManger();
                // Same conditions as in onCreate, so whichever path meets them first schedules the
                // run, and every later one sees isUploaded already true.
                if (!isUploaded && deviceManger != null && !deviceManger.isUploading()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HMIAdapter.getInstance().setCanceled(false);
                            if(SPUtils.getBoolean("IS_AUTO_BACKUP_PB", false)){
                                DeviceService.autoSyncContacts(context);
                            }
                            if(SPUtils.getBoolean("IS_AUTO_BACKUP_SMS", false)){
                                Log.i("denglin"," SyncSmsFragment.IS_AUTO_BACKUP ");
                                DeviceService.autoSyncSms(context);
                            }
                            if(SPUtils.getBoolean("IS_BACK_PIC_AUTO", false)){
                                Log.i("denglin"," SyncCameraFragment.IS_AUTO_BACKUP ");
                                Bundle bundle = new Bundle();
                                bundle.putString("dirId", "$0$1");
                                bundle.putInt("fileType", FileType.Photo.getCode());
                                DeviceService.startUploadFileCommand(context);
                            }
                        }
                    }, 2000L);
                    isUploaded = true;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While connected, each key press asks the service to check upload status. While
        // isStartUploadVideo is set, the method returns before the exit logic below.
        if(mDeviceManger != null && mDeviceManger.isConnected()){
            DeviceService.startCheckUploadStatus(context , "");
            if(DeviceServiceDelegate.isStartUploadVideo){
                return false;
            }
        }
        // Example: a first back press sets mKeyBack to 1 and shows a toast, and a thread resets it
        // to 0 after 800 ms. Any key pressed inside that window reaches the else branch and exits.
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyBack == 0) {
            // Double click to exit
            mKeyBack = 1;
            Toast.makeText(context, R.string.click_next_exit, Toast.LENGTH_SHORT).show();
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mKeyBack = 0;
                }
            }.start();
        } else if (mKeyBack == 1) {
            // onDestroy is called directly so the service is unbound before System.exit ends the
            // process.
            onDestroy();
            System.exit(0);
        }
        // False is returned in every branch, so the key event is never reported as consumed.
        return false;
    }
}
