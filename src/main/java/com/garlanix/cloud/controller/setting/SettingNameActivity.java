/*
 * Lets the user rename the device's Wi-Fi. onClick checks the typed name locally,
 * startModifyWifiName sends it with ModifyWifiNameCommand through the DeviceManger, and the screen
 * closes once the device reports success.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.ModifyWifiNameCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.toolbar.DToolbar;

public class SettingNameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Input for the new name; its hint doubles as the place where validation errors are shown.
     */
    EditText etxSetWifiName;
    Button btnSetWifiName;

    public SettingNameActivity() {
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingNameActivity.class));
    }

    /**
     * Left empty; views are looked up in initView.
     */
    @Override
    protected void bindView() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting_wifi_name;
    }

    @Override
    protected void initView() {
        toolbar = (DToolbar) this.findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.setting_set_wifi_name));
        setSupportActionBar(toolbar.getToolbar());
        etxSetWifiName = (EditText) this.findViewById(R.id.etx_set_wifi_name);
        btnSetWifiName = (Button) this.findViewById(R.id.btn_set_wifi_name);
        btnSetWifiName.setOnClickListener(this);
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Checks run in order: empty after trimming, the StringUtils.inputIsContainSpecialChar
        // check, then length. The first failure returns and shows the reason as a red hint, plus a
        // toast for the last two.
        switch (v.getId()) {
            case R.id.btn_set_wifi_name://设置WIFI名称
                // A name made only of spaces counts as empty; this branch sets the hint but shows
                // no toast.
                if (TextUtils.isEmpty(etxSetWifiName.getText().toString().trim())) {
                    etxSetWifiName.setHint(R.string.setting_hint_set_wifi_name_not_null);
                    etxSetWifiName.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                } else {
                    // A false result with mode "name" is what rejects the name, and the untrimmed
                    // text is the one tested.
                    if(!StringUtils.inputIsContainSpecialChar(etxSetWifiName.getText().toString(), "name")){
                        etxSetWifiName.setHint(R.string.setting_hint_set_not_special);
                        etxSetWifiName.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                        ToastUtils.showToast(getString(R.string.setting_hint_set_not_special));
                        return ;
                    }
                    // Length is counted on the untrimmed text: 31 characters pass and 32 fail. For
                    // example, "  MyWifi  " counts as 10 even though only "MyWifi" is sent.
                    if(etxSetWifiName.getText().toString().length()>31){
                        etxSetWifiName.setHint(R.string.setting_hint_set_wifi_name_length);
                        etxSetWifiName.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                        ToastUtils.showToast(getString(R.string.setting_hint_set_wifi_name_length));
                        return ;
                    }

                    // The trimmed name is what the device receives.
                    startModifyWifiName(etxSetWifiName.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }


    /**
     * Only a missing manager is caught here, shown as a dialog. Otherwise the command goes to
     * executeCommand and failures come back through onError.
     */
    private void startModifyWifiName(String wifiName) {
        DeviceManger deviceManger = getDeviceManger();

        if (deviceManger == null) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
        } else {
            ModifyWifiNameCommand modifyWifiNameCommand = new ModifyWifiNameCommand(this, wifiName);
            modifyWifiNameCommand.setCommandListener(new CommandListener<Void>() {

                @Override
                public void onStart() {
                    // The loading dialog is closed by dismissDialog in onError and onResult.
                    showLoading(getString(R.string.setting_hint_set_ing));
                }

                @Override
                public void onError(Exception e) {
                    dismissDialog();
                    showErrorDialog(getString(R.string.setting_hint_set_name_failed), 0);
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onResult(Void aVoid) {
                    dismissDialog();
                    // Success shows a toast, and finish() returns to the previous screen.
                    ToastUtils.showToast(getString(R.string.setting_hint_set_name_success), 1);
                    finish();
                }

                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onCancel() {

                }
            });
            deviceManger.executeCommand(modifyWifiNameCommand);
        }
    }

}
