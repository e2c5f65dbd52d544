/*
 * Shows storage usage for the local device and for the wireless disk, each as a round progress bar
 * with a name label and a space-left label. The local figures come from the HMIAdapter singleton.
 * The disk figures come from the CloudDiskInfo cached on the device manager's DeviceInfo. initView
 * draws from cached data only. searchUdiskInfo re-reads the local figures and sends a
 * GetTypeListCommand; its result is written back into DeviceInfo and drawn. onDeviceStateChanged
 * redraws the disk figures from that cache. The commandTask field keeps at most one request in
 * flight at a time.
 */
package com.garlanix.cloud.controller.main.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.GetTypeListCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.LocalDiskInfo;
import com.garlanix.cloud.utils.StorageUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.dialog.RoundProgressBar;

public class DataScreenFragment extends BaseFragment {
    /**
     * These views are bound in initView and stay null before it runs, which is why every update
     * path below checks them for null.
     */
    RoundProgressBar roundLocal;
    RoundProgressBar roundCloud;
    TextView localDevice;
    TextView localDeviceLeft;
    TextView cloudDevice;
    TextView cloudDeviceLeft;

    public static DataScreenFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        DataScreenFragment fragment = new DataScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The last request sent for disk info. A new request is sent only when this is null or reports
     * done.
     */
    private CommandTask<CloudDiskInfo> commandTask = null;

    /**
     * Draws the disk figures from cached data and never sends a request. A null or disconnected
     * manager gives the not_cloud_disk label, a 0 ring with "used" plus the size text for 0 bytes,
     * and an empty space-left label. A connected manager with no DeviceInfo or no CloudDiskInfo
     * leaves the views as they were.
     */
    private void setUdiskMessage(DeviceManger deviceManger) {
        CloudDiskInfo staticInfo = null;
        if (deviceManger == null || !deviceManger.isConnected()) {
            if (cloudDevice != null && cloudDeviceLeft != null) {
                cloudDevice.setText(getString(R.string.not_cloud_disk));
                showCloudProgress(0, getString(R.string.used) + StorageUtils.translateSize(0L));
                cloudDeviceLeft.setText("");
            }
        } else {
            DeviceInfo info = deviceManger.getDeviceInfo();
            if (info != null) {
                staticInfo = info.getCloudDiskInfo();
            }
            if (staticInfo != null) {
                if (cloudDevice != null && cloudDeviceLeft != null) {
                    cloudDevice.setText(getString(R.string.wireless_udisk));
                    // The percent goes straight to the ring. The caption is the "used" string
                    // followed by the translated byte count. space_left is a format string that
                    // takes one argument, the translated available size.
                    showCloudProgress(staticInfo.getPercent(), getString(R.string.used) + StorageUtils.translateSize(staticInfo.getUsed()));
                    cloudDeviceLeft.setText(String.format(getString(R.string.space_left), StorageUtils.translateSize(staticInfo.getAvailable())));
                }
            }
        }

    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_data_screen;
    }


    @Override
    protected void initView() {
        roundLocal = (RoundProgressBar) ButterKnife.findById(mRootView, R.id.data_progress_local);
        roundCloud = (RoundProgressBar) ButterKnife.findById(mRootView, R.id.data_progress_cloud);
        localDevice = (TextView) ButterKnife.findById(mRootView, R.id.local_device_name);
        localDeviceLeft = (TextView) ButterKnife.findById(mRootView, R.id.local_device_valuable);
        cloudDevice = (TextView) ButterKnife.findById(mRootView, R.id.cloud_device_name);
        cloudDeviceLeft = (TextView) ButterKnife.findById(mRootView, R.id.cloud_device_valuable);
        // If the adapter has no local info yet, the local views keep whatever the layout defines.
        LocalDiskInfo localDiskInfo = HMIAdapter.getInstance().getLocalDiskInfo();
        if (localDiskInfo != null) {
            localDevice.setText(localDiskInfo.getDeviceName());
            showLocalProgress(localDiskInfo.getPercent(), getString(R.string.used) + StorageUtils.translateSize(localDiskInfo.getUsed()));
            localDeviceLeft.setText(String.format(getString(R.string.space_left), StorageUtils.translateSize(localDiskInfo.getAvailable())));
        }
        DeviceManger deviceManger = getDeviceManger();
        // At start-up the disk is drawn only when connected. The disconnected text set by
        // setUdiskMessage is not applied here, so the layout defaults remain until a state change
        // arrives.
        if (deviceManger != null && deviceManger.isConnected()) {
            setUdiskMessage(deviceManger);
        }
    }

    /**
     * No refresh happens on resume. MainFragment calls searchUdiskInfo when the pager selects this
     * page.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    public void searchUdiskInfo() {
        // The local part is refreshed on every call, including when the disk is disconnected or a
        // request is already pending.
        LocalDiskInfo localDiskInfo = HMIAdapter.getInstance().getLocalDiskInfo();
        if (localDiskInfo != null) {
            if (localDevice != null && localDeviceLeft != null) {
                localDevice.setText(localDiskInfo.getDeviceName());
                showLocalProgress(localDiskInfo.getPercent(), getString(R.string.used) + StorageUtils.translateSize(localDiskInfo.getUsed()));
                localDeviceLeft.setText(String.format(getString(R.string.space_left), StorageUtils.translateSize(localDiskInfo.getAvailable())));
            }
        }

        // This guard stops duplicate requests. If the page is selected twice before the first
        // result comes back, the second call only refreshes the local figures.
        if (commandTask == null || commandTask.isDone()) {
            final DeviceManger deviceManger = getDeviceManger();
            // When disconnected, the disk views are left untouched; setUdiskMessage is not called
            // on this path.
            if (deviceManger == null || !deviceManger.isConnected()) {
                return;
            }
            GetTypeListCommand getTypeListCommand = new GetTypeListCommand(mContext);
            // Only onResult acts. On an error or a cancel the disk views keep their previous
            // values, and nothing retries until the next call once the task is done.
            getTypeListCommand.setCommandListener(new CommandListener<CloudDiskInfo>() {
                @Override
                public void onError(Exception e) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(CommandProgress progress) {
                }

                @Override
                public void onResult(CloudDiskInfo result) {
                    // A null result changes nothing. A non-null one is first stored on the
                    // DeviceInfo that the captured manager returns, so later setUdiskMessage calls
                    // redraw the fresh figures.
                    if (result != null) {
                        DeviceInfo deviceInfo = deviceManger.getDeviceInfo();
                        if (deviceInfo != null) {
                            deviceInfo.setCloudDiskInfo(result);
                        }
                        // The result can arrive after the fragment is detached. getString throws
                        // IllegalStateException on a detached fragment, so drawing is skipped
                        // then, but the cache update above still happens.
                        if (isAdded() && cloudDevice != null && cloudDeviceLeft != null) {
                            cloudDevice.setText(getString(R.string.wireless_udisk));
                            showCloudProgress(result.getPercent(), getString(R.string.used) + StorageUtils.translateSize(result.getUsed()));
                            cloudDeviceLeft.setText(String.format(getString(R.string.space_left), StorageUtils.translateSize(result.getAvailable())));
                        }
                    }
                }

                @Override
                public void onCancel() {
                }

                @Override
                public void onComplete() {
                }
            });
            // The returned task is kept so that the guard above can ask whether it is done.
            commandTask = deviceManger.executeCommand(getTypeListCommand);
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState state) {
        // setUdiskMessage calls getString, which needs an attached fragment. Any state change
        // received while detached is dropped.
        if (!isAdded()) {
            return;
        }
        setUdiskMessage(deviceManger);
    }

    @Override
    protected void bindView() {

    }

    /**
     * This is public and can be called before initView binds the rings, so a null ring makes it a
     * no-op.
     */
    public void showCloudProgress(int progress, String info) {
        if (roundCloud != null) {
            roundCloud.setProgress(progress, info);
        }

    }

    public void showLocalProgress(int progress, String info) {
        if (roundLocal != null) {
            roundLocal.setProgress(progress, info);
        }
    }


    @Override
    public void showErrorDialog(String msg, final int state, final String text, final LoadingDialog.SingleButtonCallback singleButtonCallback) {
        // Same visibility gate as on the camera page: off-screen pages do not raise callback
        // dialogs.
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
