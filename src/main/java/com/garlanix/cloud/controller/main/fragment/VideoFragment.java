/*
 * Shows one button that opens the display screen when a disk is connected, and otherwise offers
 * the Wi-Fi setting dialog.
 */
package com.garlanix.cloud.controller.main.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;

public class VideoFragment extends BaseFragment implements View.OnClickListener {
    private Button openFolder;

    /**
     * Stores the position in the arguments bundle, which Android restores when it re-creates the
     * fragment.
     */
    public static VideoFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);

        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindView() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_video;
    }

    @Override
    protected void initView() {
        openFolder = (Button) mRootView.findViewById(R.id.open_folder);
        openFolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == openFolder) {
            // The connection check runs at each click, so a disk that disconnects after the view
            // was built leads to the Wi-Fi dialog.
            if (getDeviceManger() != null && getDeviceManger().isConnected()) {
                // Arguments go to DisplayActivity.launch as given.
                DisplayActivity.launch(getContext(), null, false, 2);
            } else {
                showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            }
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManager, DeviceState state) {

    }
}
