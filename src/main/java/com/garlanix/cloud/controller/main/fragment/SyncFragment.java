/*
 * Starts a one-key photo backup to the disk and keeps the backup button in step with the upload
 * state. A click checks five storage, contact and SMS permissions and asks only for the missing
 * ones under request code 2. sync runs directly when none are missing, or from
 * onRequestPermissionsResult once every requested one is granted. sync needs a connected device
 * manager and starts the upload through DeviceService only when none is running. The button's
 * label, background and clickability are refreshed on resume and through setUploadstatus and
 * cancelUpload.
 */
package com.garlanix.cloud.controller.main.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class SyncFragment extends BaseFragment {
    Button button;
    TextView text;
    private boolean isUploading = false;

    public static SyncFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);

        SyncFragment fragment = new SyncFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindView() {

    }

    @Override
    public void cancelUpload(boolean refresh) {
        if (refresh) {
            setUploadstatus(false);
        }
    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_sync;
    }

    @Override
    protected void initView() {
        text = (TextView) mRootView.findViewById(R.id.text1);
        button = (Button) mRootView.findViewById(R.id.sync_action);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndRequestPermissions();
            }
        });
        DeviceManger manger = getDeviceManger();
        // An upload already running when the view is built shows the uploading look at once;
        // onResume repeats this check later.
        if (manger != null && manger.isConnected() && manger.isUploading()) {
            button.setText(getString(R.string.uploading_data));
            button.setBackgroundResource(R.drawable.shape_radius_red_light);
            button.setClickable(false);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManager, DeviceState state) {
    }

    private void checkAndRequestPermissions() {
        String[] permissions = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_CONTACTS,
                android.Manifest.permission.WRITE_CONTACTS,
                android.Manifest.permission.READ_SMS
        };
        List<String> permissionList = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are collected, so the system dialog asks just for
            // those.
            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList != null && permissionList.size() > 0) {
            // Request code 2 is the one onRequestPermissionsResult checks before calling sync.
            requestPermissions(permissionList.toArray(new String[permissionList.size()]), 2);
        } else {
            sync();
        }
    }

    private void sync() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        // With an upload already running, the click does nothing and the button is left unchanged
        // here.
        if (!deviceManger.isUploading()) {
            // The button switches to the uploading look before the service call starts the upload.
            setUploadstatus(true);
            Bundle bundle = new Bundle();
            // The directory id and the photo type code reach DeviceService through this bundle,
            // with the values as given.
            bundle.putString("dirId", "$0$1");
            bundle.putInt("fileType",
                    FileType.Photo.getCode());
            DeviceService.startOneKeyUploadCommand(mContext,
                    bundle);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            Log.i("xiang","SyncFragment onRequestPermissionsResult"+grantResults.length);
            // An empty result array, as when the request is interrupted, does nothing; a single
            // denial returns without syncing or any message.
            if (grantResults.length > 0) {
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        Log.i("xiang","SyncFragment onRequestPermissionsResult result = "+result);
                        return;
                    }
                }
                sync();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        DeviceManger deviceManger = getDeviceManger();
        // Without a device manager the button keeps its current look.
        if (deviceManger != null) {
            if (deviceManger.isUploading()) {
                setUploadstatus(true);
            } else {
                setUploadstatus(false);
            }
        }
    }

    @Override
    public void setUploadstatus(boolean isUploading) {
        this.isUploading = isUploading;
        // Views are touched only once the button exists and the fragment is attached, since
        // getString throws on a detached fragment.
        if (button != null && isAdded()) {
            if (isUploading) {
                button.setText(getString(R.string.uploading_data));
                button.setBackgroundResource(R.drawable
                        .shape_radius_red_light);
                this.isUploading = false;
            } else {
                button.setText(getString(R.string.backup));
                button.setBackgroundResource(R.drawable
                        .shape_radius_red);
            }
            // Uses the parameter rather than the field, so the button is disabled while uploading
            // and enabled otherwise.
            button.setClickable(!isUploading);
        }
    }

    @Override
    public void showSuccessDialog(String text, int tipId) {
        // Unlike the callback overloads below, this one shows without a visibility check.
        loadingDialogDelegate.showSuccess(text, tipId);
    }

    @Override
    public void showSuccessDialog(String errorTit, int resID, String cancelText, LoadingDialog.SingleButtonCallback singleButtonCallback) {
        // Dialogs requested while the fragment is hidden or not the user-visible page are dropped
        // without being shown.
        if (!isVisible() || !getUserVisibleHint()) return;
        loadingDialogDelegate.showSuccessCallback(errorTit, resID, cancelText, singleButtonCallback);
    }

    @Override
    public void showErrorDialog(String errorTit, int tipId, String cancelText, LoadingDialog.SingleButtonCallback singleButtonCallback) {
        if (!isVisible() || !getUserVisibleHint()) return;
        loadingDialogDelegate.showErrorCallback(errorTit, tipId, cancelText, singleButtonCallback);
    }
}
