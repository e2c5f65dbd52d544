/*
 * Checks a new hotspot password typed twice. If it passes, the password is sent to the connected
 * device as a ModifyWifiPasswordCommand. onClick validates the input and hands off to
 * startModifyWifiPassword. The command's listener then drives the loading dialog, the error
 * dialog, and on success a toast and the closing of the screen.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.ModifyWifiPasswordCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * 设置U盘热点密码: 8 to 63 letters, digits or _+-, typed twice.
 */
public class SettingWifiPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText etxWifiPwd;
    private EditText etxWifiPwdConfirm;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingWifiPasswordActivity.class));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting_wifi_password;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) this.findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.setting_set_wifi_pwd));
        setSupportActionBar(toolbar.getToolbar());
        etxWifiPwd = (EditText) findViewById(R.id.etx_set_wifi_pwd);
        etxWifiPwdConfirm = (EditText) findViewById(R.id.etx_set_wifi_pwd_confirm);
        ((Button) findViewById(R.id.btn_set_wifi_pwd)).setOnClickListener(this);
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    private void refuse(int messageRes) {
        // Only the first field is cleared. The message goes into its hint, shown in the error
        // colour, and into a toast.
        etxWifiPwd.getText().clear();
        etxWifiPwd.setHint(messageRes);
        etxWifiPwd.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
        ToastUtils.showToast(getString(messageRes));
    }

    @Override
    public void onClick(View v) {
        // Both fields are trimmed before the checks, so surrounding spaces neither count toward
        // the length nor break the match.
        String password = etxWifiPwd.getText().toString().trim();
        if (password.isEmpty()) {
            refuse(R.string.setting_hint_set_wifi_pwd_not_empty);
        } else if (password.length() < 8 || password.length() > 63 || !StringUtils.inputIsWifiPass(password)) {
            refuse(R.string.setting_hint_set_wifi_pwd_format_not_currect);
        } else if (!password.equals(etxWifiPwdConfirm.getText().toString().trim())) {
            refuse(R.string.setting_hint_set_wifi_pwd_not_confirm);
        } else {
            startModifyWifiPassword(password);
        }
    }

    private void startModifyWifiPassword(String password) {
        DeviceManger deviceManger = getDeviceManger();
        // The connection is checked only after the form passes, so input errors are shown even
        // with no device.
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        ModifyWifiPasswordCommand command = new ModifyWifiPasswordCommand(this, password);
        command.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {
                showLoading(getString(R.string.setting_hint_set_ing));
            }

            @Override
            public void onError(Exception e) {
                // Closes the loading dialog opened in onStart before the error dialog is shown.
                dismissDialog();
                showErrorDialog(getString(R.string.setting_hint_set_pwd_failed), 0);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(Void aVoid) {
                dismissDialog();
                ToastUtils.showToast(getString(R.string.setting_hint_set_pwd_success), 1);
                // The screen closes only after the device accepts the change. On error it stays
                // open, with the fields as typed.
                finish();
            }

            @Override
            public void onProgress(CommandProgress progress) {
            }

            @Override
            public void onCancel() {
            }
        });
        deviceManger.executeCommand(command);
    }
}
