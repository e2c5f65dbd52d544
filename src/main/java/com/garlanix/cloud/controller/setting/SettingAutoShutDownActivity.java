/*
 * Screen for the device's auto-shutdown delay: on open and on resume it reads the current delay
 * from the device and checks the matching radio button, and each user selection sends the chosen
 * delay back. Delays are in seconds (5 minutes = 300), and 0 means the feature is off, shown as
 * the never option. The isInitStatus flag keeps radio checks made while applying a read value from
 * being sent back as a new setting. Each command keeps its task, so a second read or write isn't
 * started while one is running.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.CommandTask;
import com.garlanix.cloud.disk.command.GetPowerStatusCommand;
import com.garlanix.cloud.disk.command.SetPowerStatusCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.utils.ToastUtils;

/**
 * 自动关机设置
 */
public class SettingAutoShutDownActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    RadioButton rbShut5Min;
    RadioButton rbShut10Min;
    RadioButton rbShut15Min;
    RadioButton rbShut30Min;
    RadioButton rbShutNever;
    RadioGroup mRadioGroup;

    /**
     * Delay values in seconds; 0 is both what the device reports and what is sent when shutdown is
     * off.
     */
    private final int TAG_CB_0 = 0;
    private final int TAG_CB_5_MIN = 5 * 60;
    private final int TAG_CB_10_MIN = 10 * 60;
    private final int TAG_CB_15_MIN = 15 * 60;
    private final int TAG_CB_30_MIN = 30 * 60;
    private final int TAG_CB_NEVER = 114 * 60;

    /**
     * Last selected delay, sent by onCheckedChanged; a checked id that matches no case resends
     * whatever this held before.
     */
    private int TAG_TIME = TAG_CB_0;
    private CommandTask<Void> mSetPowerTask;
    private CommandTask<Integer> mGetPowerTask;
    /**
     * True from the start of a read until its result or error, while radio changes come from the
     * device value rather than the user.
     */
    private boolean isInitStatus = false;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting_wifi_auto_shutdown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPowerOff();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while a read is applying its value; otherwise each resume re-reads the device,
        // and checkPowerOff drops the call if onCreate's read is still running.
        if (!isInitStatus) {
            checkPowerOff();
        }
    }

    @Override
    protected void initView() {
        toolbar = findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.setting_check_app_power_off));
        setSupportActionBar(toolbar.getToolbar());
        rbShut5Min = findViewById(R.id.rb_shut_5_min);
        rbShut10Min = findViewById(R.id.rb_shut_10_min);
        rbShut15Min = findViewById(R.id.rb_shut_15_min);
        rbShut30Min = findViewById(R.id.rb_shut_30_min);
        rbShutNever = findViewById(R.id.rb_shut_never);
        mRadioGroup = findViewById(R.id.rg_setting_encrypt);

        mRadioGroup.setOnCheckedChangeListener(this);

    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onDeviceStateChanged(DeviceState state, DeviceInfo deviceInfo) {
        super.onDeviceStateChanged(state, deviceInfo);
        switch (state) {
            default:
                break;
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingAutoShutDownActivity.class));
    }

    /**
     * 开始设置自动关机状态
     *
     * @param time
     */
    private void startSetPowerOff(final int time) {
        // While a write is still running, further selections do nothing until it finishes.
        if (mSetPowerTask != null && !mSetPowerTask.isDone()) {
            return;
        }
        DeviceManger deviceManger = getDeviceManger();
        if (null == deviceManger || !deviceManger.isConnected()) {
            // A selection made without a connected device only shows this dialog, and nothing is
            // sent.
            showWifiSettingDialog(getString(R.string.not_cloud_disk), TAG_CB_0);
            return;
        }
        // time is the delay in seconds, e.g. 15 minutes arrives as 900.
        SetPowerStatusCommand powerStatusCommand = new SetPowerStatusCommand(context, time);
        powerStatusCommand.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
                showLoading(getString(R.string.setting));
            }

            @Override
            public void onProgress(CommandProgress commandProgress) {

            }

            @Override
            public void onComplete() {


            }

            @Override
            public void onError(Exception e) {
                showErrorDialog(getString(R.string.setting_failed), TAG_CB_0);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(Void aVoid) {
                Log.d("WWW", "result--->" + aVoid);
                showSuccessDialog(getString(R.string.setting_powerOff_success), TAG_CB_0);
            }
        });
        mSetPowerTask = deviceManger.executeCommand(powerStatusCommand);
    }


    /**
     * 获取自动关机状态 --> init
     */
    private void checkPowerOff() {
        final DeviceManger deviceManger = getDeviceManger();
        // While uploading, the read is refused with a toast and the radios stay unchanged.
        if (deviceManger != null && deviceManger.isUploading()) {
            ToastUtils.showToast(R.string.uploading_data);
            return;
        }
        if (mGetPowerTask != null && !mGetPowerTask.isDone()) {
            return;
        }
        // Without a connection it returns quietly, and no radio is checked.
        if (null == deviceManger || !deviceManger.isConnected()) {
            return;
        }

        GetPowerStatusCommand getPowerStatusCommand = new GetPowerStatusCommand(context);
        getPowerStatusCommand.setCommandListener(new CommandListener<Integer>() {

            @Override
            public void onStart() {
                // Set before the value arrives so the checks made in onResult don't trigger a
                // write.
                isInitStatus = true;
            }

            @Override
            public void onProgress(CommandProgress commandProgress) {

            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Exception e) {
                // Cleared on error so that later user selections are sent again.
                isInitStatus = false;
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(Integer integer) {
                // Applied before the flag is cleared; in the reverse order, setChecked would fire
                // onCheckedChanged with the flag false and write the value back to the device.
                initPowerOffStatus(integer);
                isInitStatus = false;

            }
        });
        mGetPowerTask = deviceManger.executeCommand(getPowerStatusCommand);
    }

    /**
     * 设置自动关机时间选项
     *
     * @param time
     */
    private void initPowerOffStatus(int time) {
        // A value outside these five, such as 120 seconds, matches no case and leaves every radio
        // as it was.
        switch (time) {
            case TAG_CB_0:
                Log.d("WWW", "关闭自动关机功能 ");
                // A value of 0 from the device means auto-shutdown is off.
                rbShutNever.setChecked(true);
                break;
            case TAG_CB_5_MIN:
                rbShut5Min.setChecked(true);
                break;
            case TAG_CB_10_MIN:
                rbShut10Min.setChecked(true);
                break;
            case TAG_CB_15_MIN:
                rbShut15Min.setChecked(true);
                break;
            case TAG_CB_30_MIN:
                rbShut30Min.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_shut_5_min:
                rbShut5Min.toggle();
                TAG_TIME = TAG_CB_5_MIN;
                break;
            case R.id.rb_shut_10_min:
                rbShut10Min.toggle();
                TAG_TIME = TAG_CB_10_MIN;
                break;
            case R.id.rb_shut_15_min:
                rbShut15Min.toggle();
                TAG_TIME = TAG_CB_15_MIN;
                break;
            case R.id.rb_shut_30_min:
                rbShut30Min.toggle();
                TAG_TIME = TAG_CB_30_MIN;
                break;
            case R.id.rb_shut_never:
                rbShutNever.toggle();
                // Never is sent as 0, the same value the device reports when shutdown is off.
                TAG_TIME = TAG_CB_0;
                break;
        }
        // Only user changes reach the device; checks made while reading the current value are
        // filtered out here.
        if (!isInitStatus) {
            startSetPowerOff(TAG_TIME);
        }
    }
}
