/*
 * Shows a page with a photo button and a video button that open the capture screens. onClick runs
 * three checks in a fixed order before launching anything: the device manager must exist and be
 * connected, it must not be uploading, and the phone must have a camera. Either button goes
 * through the same checks, and the view id then picks the activity. The two dialog overloads that
 * take a callback show a dialog only while this page is visible. The plain success overload always
 * shows one.
 */
package com.garlanix.cloud.controller.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.camera.CameraCaptureActivity;
import com.garlanix.cloud.controller.camera.CameraHelper;
import com.garlanix.cloud.controller.camera.VideoCaptureActivity;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

public class CameraFragment extends BaseFragment implements View.OnClickListener {
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    private static final int MY_PERMISSIONS_REQUEST_READ_WRITE_EXTERNAL_STORAGE = 0;

    /**
     * Keeps the pager index in the arguments bundle under "position" rather than in a constructor,
     * so the framework can restore it when it re-creates the fragment.
     */
    public static CameraFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        CameraFragment fragment = new CameraFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private TextView text;
    private Button cameraAction;
    private Button videoAction;

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState state) {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_camera;
    }

    @Override
    protected void initView() {
        // The casts expect the layout's views with these ids to be a TextView and Buttons; any
        // other view type there throws ClassCastException.
        text = (TextView) mRootView.findViewById(R.id.text1);
        cameraAction = (Button) mRootView.findViewById(R.id.camera_action);
        videoAction = (Button) mRootView.findViewById(R.id.video_action);
        // Both buttons share this fragment as their listener, so onClick has to tell them apart by
        // view id.
        cameraAction.setOnClickListener(this);
        videoAction.setOnClickListener(this);
    }

    @Override
    protected void bindView() {

    }

    @Override
    public void onClick(View v) {

        // A null manager counts as disconnected. Each failed check shows its own message and
        // returns before any launch. For example, a connected manager that is uploading shows
        // device_is_uploading even on a phone with no camera.
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        if (deviceManger.isUploading()) {
            showErrorDialog(getString(R.string.device_is_uploading), 0);
            return;
        }
        // This hardware check runs for either button, so a device without a camera blocks video
        // capture as well; the toast is shown with duration argument 1.
        if (!CameraHelper.hasCamera(getContext())) {
            ToastUtils.showToast(R.string.camera_no_hardware, 1);
            return;
        }

        // Ids other than the two buttons fall through, and nothing is launched.
        switch (v.getId()) {
            case R.id.camera_action:
                CameraCaptureActivity.launch(getContext());
                break;
            case R.id.video_action:
                VideoCaptureActivity.launch(getContext());
                break;
        }
    }

    @Override
    public void showErrorDialog(String msg, final int state, final String text, final LoadingDialog.SingleButtonCallback singleButtonCallback) {
        // Pages kept alive off-screen by the pager have a false hint, so they do not raise dialogs
        // over the page the user is looking at.
        if (isVisible() && getUserVisibleHint()) {
            loadingDialogDelegate.showErrorCallback(msg, state, text, singleButtonCallback);
        }
    }

    @Override
    public void showSuccessDialog(String msg, final int state, final String text, final LoadingDialog.SingleButtonCallback singleButtonCallback) {
        if (isVisible() && getUserVisibleHint()) {
            loadingDialogDelegate.showSuccessCallback(msg, state, text, singleButtonCallback);
        }
    }

    @Override
    public void showSuccessDialog(String msg, int state) {
        loadingDialogDelegate.showSuccess(msg, state);
    }
}
