/*
 * A menu with two buttons, each opening one copy screen. Both first check that a device is
 * connected, and open nothing if it is not.
 */
package com.garlanix.cloud.controller.operate;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 文件传输: copy from the phone to the U-disk, or from the U-disk to the phone.
 */
public class OperateActivity extends BaseActivity implements View.OnClickListener {

    public static Intent getCallingIntent(Context context) {
        return new Intent(context, OperateActivity.class);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_operate;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.copy));
        setSupportActionBar(toolbar.getToolbar());
        findViewById(R.id.operate_local_to_disk).setOnClickListener(this);
        findViewById(R.id.operate_disk_to_local).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        DeviceManger deviceManger = getDeviceManger();
        // A missing manager and a disconnected one get the same dialog, and neither copy screen is
        // opened.
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        if (v.getId() == R.id.operate_local_to_disk) {
            startActivity(LocalCopyActivity.getCallingIntent(this));
        } else {
            startActivity(DiskCopyActivity.getCallingIntent(this));
        }
    }
}
