/*
 * Shows a single button that opens the file browser filtered to images. A click first checks that
 * the device manager exists and is connected. If not, it calls showWifiSettingDialog with the
 * not_cloud_disk message and returns. If it is, it launches DisplayActivity with a null source,
 * false, and type 1.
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

public class PhotoFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stores the pager index in the arguments under "position", matching the other pages built by
     * MainFragment.
     */
    public static PhotoFragment newInstance(int position){
        Bundle args = new Bundle();
        args.putInt("position", position);
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Button openFolder;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_photo;
    }

    @Override
    protected void initView() {
        // The lookup is scoped to this page's root view; the music page uses the same open_folder
        // id in its own layout.
        openFolder = (Button) mRootView.findViewById(R.id.open_folder);
        openFolder.setOnClickListener(this);
    }

    @Override
    protected void bindView() {

    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState state) {

    }

    @Override
    public void onClick(View v) {
        // The click is matched by reference to the bound button rather than by id.
        if(v == openFolder) {
            // A null manager short-circuits before isConnected is called, and getDeviceManger is
            // called a second time for the connection check.
            if(getDeviceManger() == null || !getDeviceManger().isConnected()) {
                showWifiSettingDialog(getString(R.string.not_cloud_disk),0);
                return;
            }
            // 1 selects the image file type
            DisplayActivity.launch(getContext(),null,false,1);

        }
    }
}
