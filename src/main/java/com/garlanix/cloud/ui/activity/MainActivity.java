/*
 * Runs the app's main screen. It shows the phone's storage and the connected cloud disk's storage,
 * runs a full data sync with live progress, and offers a navigation drawer whose entries send
 * commands to the device: change the Wi‑Fi name or password, change the encryption control
 * password, set a power-off timer, clear the device cache, and check for upgrades. Every device
 * action follows the same path. It rechecks the DeviceManger connection, builds a command,
 * attaches a CommandListener that drives the loading dialog and toasts, and passes the command to
 * executeCommand. onDeviceStateChanged shows or hides the drawer entries and refreshes the cloud
 * panel. It also makes mUploadListener the only upload listener, so sync events reach the progress
 * bar. modifyDialog always points to the most recently opened dialog, and later callbacks dismiss
 * it through that reference.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.BindServiceApdater;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.camera.CameraHelper;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.device.DeviceService;
import com.garlanix.cloud.device.DeviceState;
import com.garlanix.cloud.device.command.ClearCacheCommand;
import com.garlanix.cloud.device.command.CommandListener;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.device.command.CommandTask;
import com.garlanix.cloud.device.command.DeviceCommand;
import com.garlanix.cloud.device.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.device.command.GetPowerStatusCommand;
import com.garlanix.cloud.device.command.ModifyEncryptControlPassCommand;
import com.garlanix.cloud.device.command.ModifyWifiNameCommand;
import com.garlanix.cloud.device.command.ModifyWifiPasswordCommand;
import com.garlanix.cloud.device.command.SetFastChannelCommand;
import com.garlanix.cloud.device.command.SetPowerStatusCommand;
import com.garlanix.cloud.device.command.SyncAllCommand;
import com.garlanix.cloud.device.command.UploadCommandListener;
import com.garlanix.cloud.model.CaptureType;
import com.garlanix.cloud.model.CloudDiskInfo;
import com.garlanix.cloud.model.ContactsInfo;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.model.LocalDiskInfo;
import com.garlanix.cloud.model.QualityType;
import com.garlanix.cloud.controller.sync.model.SMSInfo;
import com.garlanix.cloud.model.StatusInfo;
import com.garlanix.cloud.model.UdiskType;
import com.garlanix.cloud.ui.adapter.CommomAdaper;
import com.garlanix.cloud.ui.widget.PopCustomDialog;
import com.garlanix.cloud.ui.widget.SyncProgressBar;
import com.garlanix.cloud.upgrade.FirmwareManger;
import com.garlanix.cloud.upgrade.UpgradeService;
import com.garlanix.cloud.utils.AppConfig;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.exception.ExceptionString;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.utils.PhoneUtils;
import com.garlanix.common.utils.StorageUtils;
import com.garlanix.common.utils.StringUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final boolean DEBUG = false;
    private static final String TAG = MainActivity.class.getSimpleName();
    private HMLog log = new HMLog("exception");
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    private ImageView mLocalIconImageView;
    private ImageView mCloudIconImageView;

    private TextView mLocalInfoTextView;
    private TextView mCloudInfoTextView;
    private TextView mAppVersionTextView;
    private TextView mFirmVersionTextView;
    private TextView mLocalPhone;
    private TextView mCloudDisk;

    private ProgressBar mLocalProgressBar;
    private ProgressBar mCloudProgressBar;

    private View mSyncButton;
    private SyncProgressBar mSyncProgressView;
    private ActionBarDrawerToggle mToggle;
    private LocalBroadcastManager mLocalBroadcastManager;
    private Animation mAlbumRotate;
    /**
     * Holds whichever dialog was opened most recently: Wi‑Fi name or password, cache, power
     * options, video quality, fast channel, or sync result. Opening a new one replaces the
     * reference, and command callbacks such as startSetPowerOff dismiss the dialog through it.
     */
    private Dialog modifyDialog;
    /**
     * Refers to this activity and is set first in onCreate. Anonymous listeners and helper calls
     * use it as their Context long after onCreate returns.
     */
    private Activity context;

    /**
     * Each flag tracks whether its password field currently shows plain text. Every tap on the
     * matching show/hide label flips it, and the flag picks the transformation method.
     */
    private boolean isClicked1 = false;
    private boolean isClicked2 = false;

    /**
     * Set only after the Wi‑Fi password dialog has been shown, because its custom view exists only
     * then. The dialog's positive callback reads both fields later.
     */
    private EditText newPassText;
    private EditText reNewPassText;

    /**
     * Receives the events of the full "upload all" sync. It drives the rotating sync button and
     * the SyncProgressBar. onDeviceStateChanged and the sync button both make it the only upload
     * listener on the DeviceManger, and onDestroy removes it.
     */
    private UploadCommandListener mUploadListener = new UploadCommandListener() {

        @Override
        public void onFailed(DeviceCommand<Void> command) {
            // A null command is ignored. Otherwise the command is cast to SyncAllCommand, so only
            // that command type may report failures here. The bar is marked finished with the
            // current time, and the per-category failure counts go to startSyncFailedData.
            if (command != null) {
                SyncAllCommand resultCommand = (SyncAllCommand) command;
                mSyncButton.clearAnimation();
                mSyncProgressView.setSyncSuccess(new Date());
                startSyncFailedData(resultCommand);
            }

        }

        @Override
        public void onStart() {
            // mAlbumRotate is the linear rotation built in initView. clearAnimation in the other
            // callbacks is what stops it.
            mSyncButton.startAnimation(mAlbumRotate);
            mSyncProgressView.setSyncStart();
        }

        @Override
        public void onResult(Void nResult) {
            // On full success the spinner stops, the bar records the current time as the finish
            // time, and SyncFinishActivity opens on top of this screen.
            mSyncButton.clearAnimation();
            mSyncProgressView.setSyncSuccess(new Date());
            SyncFinishActivity.launch(MainActivity.this);
        }

        @Override
        public void onError(Exception e) {
            log.i("denglin", "同步失败！ onError ");
            mSyncButton.clearAnimation();
            // The error text is shown only when the exception has a cause with a localized
            // message, which ExceptionString turns into user text. Otherwise only the spinner
            // stops and the bar keeps its last state.
            if (e.getCause() != null && e.getCause().getLocalizedMessage() != null)
                mSyncProgressView.setSyncError(getString(R.string.sync_interrupted)
                    + ExceptionString.getErrorMessage(context, e.getCause().getLocalizedMessage()));
        }

        @Override
        public void onCancel() {
            mSyncButton.clearAnimation();
        }

        @Override
        public void onProgress(CommandProgress progress) {
            // Progress events may arrive with a null payload. Those are skipped so the bar keeps
            // its last value.
            if (progress != null) {
                mSyncProgressView.setProgress(progress);
            }
            mSyncButton.getAnimation();
        }

        @Override
        public void onComplete() {

        }

    };

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be assigned before initView, which reads the last sync date through context, and
        // before the version check below.
        context = this;
        initView();
        // The false argument marks this as the automatic startup check. The drawer's upgrade entry
        // calls the same method with true for a check the user asked for.
        UpgradeService.checkAppVersion(context, false);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Binds every view, sets up the toolbar and drawer toggle, and routes drawer item taps to the
     * device actions. It fills the header's version lines and the phone model, and the cloud panel
     * stays hidden here until initData finds a connected device.
     */
    private void initView() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.file_video_icon);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The linear interpolator keeps the sync button's rotation at a constant speed instead of
        // easing in and out on each turn.
        mAlbumRotate = AnimationUtils.loadAnimation(this, R.anim.sync_rotate);
        mAlbumRotate.setInterpolator(new LinearInterpolator());

        mSyncButton = findViewById(R.id.syncButton);
        mSyncProgressView = (SyncProgressBar) findViewById(R.id.syncProgressView);

        mLocalProgressBar = (ProgressBar) findViewById(R.id.localProgressBar);
        mCloudProgressBar = (ProgressBar) findViewById(R.id.cloudProgressBar);
        mLocalInfoTextView = (TextView) findViewById(R.id.localInfoTextView);
        mCloudInfoTextView = (TextView) findViewById(R.id.cloudInfoTextView);
        mLocalProgressBar = (ProgressBar) findViewById(R.id.localProgressBar);
        mLocalIconImageView = (ImageView) findViewById(R.id.localIconImageView);
        mCloudIconImageView = (ImageView) findViewById(R.id.cloudIconImageView);
        mLocalPhone = (TextView) findViewById(R.id.localPhone);
        mCloudDisk = (TextView) findViewById(R.id.cloudUdisk);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

        // The cloud usage bar starts hidden. initData makes it visible only when a connected
        // DeviceManger is present, and the Disconnected state hides it again.
        mCloudProgressBar.setVisibility(View.GONE);

        // Passing the toolbar lets the toggle draw the drawer icon in it. It must also be
        // registered as the drawer listener so the icon follows opening and closing.
        mToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.open, R.string.close);
        mDrawerLayout.setDrawerListener(mToggle);
        mNavigationView = (NavigationView) findViewById(R.id.navigationView);
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                int id = menuItem.getItemId();
                switch (id) {
                    case R.id.set_wifi_name:
                        modifyWifiName();
                        break;

                    case R.id.set_wifi_password:
                        modifyWifiPassword();
                        break;

                    case R.id.set_file_encrypt:
                        setFileEncrypt();
                        break;

                    case R.id.check_power_off:
                        checkPowerOff();
                        break;

                    case R.id.check_app_upgrade:
                        // With no connected device, only the app version is checked, as a manual
                        // check. With a device, the firmware check runs instead, marked manual so
                        // FirmwareManger can treat it differently from the automatic check made on
                        // connect.
                        if (mDeviceManger == null || !mDeviceManger.isConnected()) {
                            UpgradeService.checkAppVersion(MainActivity.this, true);
                        } else {
                            FirmwareManger mFirmwareManger = FirmwareManger.getInstance();
                            mFirmwareManger.setIsManual(true);
                            mFirmwareManger.checkFirmwareVersion(MainActivity.this, getDeviceManger());
                            // A firmware listener is installed only when FirmwareManger has none
                            // yet, so a listener that is already registered is never replaced.
                            if (mFirmwareManger.getFirmUpdateListener() == null)
                                mFirmwareManger.setFirmUpdateListener(firmUpdateListener);
                        }
                        break;

                    case R.id.check_device_cache:
                        clearAche();
                        break;
                    default:
                        break;
                }
                // return true will set menuItem checked
                return false;
            }
        });

        // Shows the last sync time saved by AppConfig under the bar before any new sync runs.
        mSyncProgressView.setSubInfoTv(AppConfig.getLastSyncDate(context));

        mAppVersionTextView = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.appVersionTextView);
        mFirmVersionTextView = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.firmVersionTextView);
        mAppVersionTextView.setText(getString(R.string.setting_app_version, "2.1"));
        // The firmware line is filled with an empty version while disconnected. Once connected it
        // uses the device info's version, or stays empty if the device info is null.
        // onDeviceStateChanged rewrites it on every Connected event.
        if (mDeviceManger == null || !mDeviceManger.isConnected()) {
            mFirmVersionTextView.setText(getString(R.string.setting_firm_version, ""));
        } else {
            String firmVersion = "";
            if (mDeviceManger.getDeviceInfo() != null) {
                firmVersion = "" + mDeviceManger.getDeviceInfo().getVersion();
            }
            mFirmVersionTextView.setText(getString(R.string.setting_firm_version, firmVersion));
        }
        mLocalPhone.setText(PhoneUtils.getDeviceModel());

    }

    /**
     * First step of changing the encryption control password. It refuses while syncing or
     * disconnected. Otherwise it asks for the current password, and only the dialog's onConfirm
     * moves the flow on, to startConfirmPass.
     */
    private void setFileEncrypt() {
        if (isSyncing()) {
            ToastUtils.show(this, R.string.loading_sync);
            return;
        }
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }

        // Of the four InuputCallBack methods, only onConfirm does anything here. Cancelling or the
        // other callbacks end the flow without contacting the device.
        showComfirmPassDialog(
            getString(R.string.encrypt_input_pass),
            getString(R.string.encrypt_control_old_pass), new InuputCallBack() {

                @Override
                public void onEncrypt(String encryptPass) {

                }

                @Override
                public void onConfirm(String encryptPass) {
                    startConfirmPass(encryptPass);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onModifyPass(String newPass, String reNewPass) {

                }
            }
        );

    }

    /**
     * Sends the entered password to the device for checking with EncryptpassConfirmCommand. Only a
     * successful check opens the dialog for the new password, and the checked password is carried
     * into that step as the old one.
     */
    private void startConfirmPass(final String deletePwd) {
        DeviceManger deviceManger = getDeviceManger();

        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(this, R.string.not_cloud_disk);
            return;
        }
        EncryptpassConfirmCommand command = new EncryptpassConfirmCommand(this, deletePwd);
        command.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Void result) {
                dismissLoadingDialog();
                ToastUtils.show(context, R.string.encrypt_compare_succeed);
                // The password the device just accepted is passed on as oldPass.
                // ModifyEncryptControlPassCommand later needs it together with the new password.
                startModifyControlPass(deletePwd);
            }

            @Override
            public void onError(Exception e) {
                // A failed check only shows a toast, built from the fixed failure text plus the
                // cause's localized message turned into user text by ExceptionString. No dialog is
                // reopened.
                ToastUtils.show(context, getResources().getString(R.string.encrypt_compare_failed) + ExceptionString.getErrorMessage(context, e.getCause().getLocalizedMessage()));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onComplete() {

            }
        });
        deviceManger.executeCommand(command);


    }

    /**
     * Asks for the new control password. Only onModifyPass moves on, forwarding the previously
     * checked old password together with the new one.
     */
    private void startModifyControlPass(final String oldPass) {
        showModifyPassDialog(getString(R.string.modify_encrypt_control_password), new InuputCallBack() {
            @Override
            public void onEncrypt(String newPass) {
            }

            @Override
            public void onConfirm(String pass) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onModifyPass(String newPass, String renewPass) {
                modifyControlPass(oldPass, newPass);
            }
        });
    }

    /**
     * Unlike the other device actions, this one returns silently when the device is gone, with no
     * toast.
     */
    private void modifyControlPass(String oldPass, String newPass) {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            return;
        }
        ModifyEncryptControlPassCommand command = new ModifyEncryptControlPassCommand(this, oldPass, newPass);
        command.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Void result) {
                dismissLoadingDialog();
                ToastUtils.show(context, R.string.encrypt_modify_success);
                // After a successful change, the control password stored in DeviceManger is reset
                // to an empty string.
                getDeviceManger().setControlPass("");
            }

            @Override
            public void onError(Exception e) {
                ToastUtils.show(context, getResources().getString(R.string.encrypt_modify_failed) + ExceptionString.getErrorMessage(context, e.getCause().getLocalizedMessage()));
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onComplete() {

            }
        });
        deviceManger.executeCommand(command);
    }

    /**
     * Opens the Wi‑Fi password dialog. Sync and connection checks come first, so no dialog appears
     * when the action would be refused anyway.
     */
    private void modifyWifiPassword() {
        if (isSyncing()) {
            ToastUtils.show(this, R.string.loading_sync);
            return;
        }

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }

        // autoDismiss(false) keeps the dialog open after any button, so invalid input can be
        // corrected. Each button callback therefore has to dismiss it itself.
        modifyDialog = new MaterialDialog.Builder(this)
                .title(R.string.setting_set_wifi_password)
                .customView(R.layout.dialog_password_text, false)
                .cancelable(false)
                //不自动关闭对话框
                .autoDismiss(false)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        //获取密码
                        String newPassword = newPassText.getText().toString();
                        String reNewPassword = reNewPassText.getText().toString();
                        // A non-empty confirmation that differs from the first entry is refused.
                        // For example, "abc123" against "abc124" only changes the hints and shows
                        // a toast. An empty confirmation skips this check and is left to
                        // inputIsCanUse.
                        if (!(reNewPassword.equals("")) && !(newPassword.equals(reNewPassword))) {
                            newPassText.setHint(R.string.input_new_password_again);
                            reNewPassText.setHintTextColor(getResources().getColor(R.color.doctor_detect_red));
                            ToastUtils.show(context, R.string.input_renew_password_error_hint);
                        } else if (StringUtils.inputIsCanUse(context, newPassword, "pass") &&
                                StringUtils.inputIsCanUse(context, reNewPassword, "pass")) {
                            //密码正常进行修改wifi密码的操作
                            startModifyWifiPassword(newPassword, dialog);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }

                }).show();

        // The dialog's custom view exists only after show(), so these lookups must follow it. The
        // positive callback reads the two EditText fields stored here.
        newPassText = (EditText) modifyDialog.findViewById(R.id.newPassText);
        reNewPassText = (EditText) modifyDialog.findViewById(R.id.reNewPassText);
        final TextView textView1 = (TextView) modifyDialog.findViewById(R.id.text_hide1);
        final TextView textView2 = (TextView) modifyDialog.findViewById(R.id.text_hide2);
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag switches between HideReturnsTransformationMethod, which shows
                // plain text, and PasswordTransformationMethod, which masks the text. The label
                // changes to match.
                isClicked1 = !isClicked1;
                if (isClicked1) {
                    newPassText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    textView1.setText(R.string.input_hide);
                } else {
                    newPassText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    textView1.setText(R.string.input_show);
                }

                // Changing the transformation method can move the cursor. Putting the selection
                // back at the end of the text keeps typing at the end.
                newPassText.postInvalidate();
                CharSequence charSequence = newPassText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });

        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked2 = !isClicked2;
                if (isClicked2) {
                    reNewPassText
                            .setTransformationMethod(HideReturnsTransformationMethod
                                    .getInstance());
                    textView2.setText(R.string.input_hide);
                } else {
                    reNewPassText
                            .setTransformationMethod(PasswordTransformationMethod
                                    .getInstance());
                    textView2.setText(R.string.input_show);
                }

                reNewPassText.postInvalidate();
                CharSequence charSequence = reNewPassText.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }
            }
        });
    }

    /**
     * Sends the validated password with ModifyWifiPasswordCommand. If the device dropped while the
     * dialog was open, the dialog is closed and the "not connected" toast shown instead.
     */
    private void startModifyWifiPassword(String newPassword, final MaterialDialog dialog) {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            if (modifyDialog != null) {
                modifyDialog.dismiss();
            }
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }

        ModifyWifiPasswordCommand command = new ModifyWifiPasswordCommand(this, newPassword);
        command.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
                // The loading dialog shows while the device processes the change. Result, error
                // and cancel each decide separately whether to close it and the input dialog.
                showLoadingDialog(R.string.dialog_modify_loading, true);
            }

            @Override
            public void onResult(Void result) {
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, R.string.modify_success);
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Exception e) {
                // On failure, both the loading dialog and the password dialog close, and the toast
                // appends the cause's message turned into user text by ExceptionString.
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, getResources().getString(R.string.modify_failed) + ExceptionString.getErrorMessage(context, e.getCause().getLocalizedMessage()));
                if (modifyDialog != null) {
                    modifyDialog.dismiss();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (modifyDialog != null) {
                    modifyDialog.dismiss();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onComplete() {

            }
        });
        deviceManger.executeCommand(command);
    }


    /**
     * Same gate and dialog setup as modifyWifiPassword, with a single-text layout. The positive
     * button hands the raw text to startModifyWifiName, which validates it.
     */
    private void modifyWifiName() {
        if (isSyncing()) {
            ToastUtils.show(this, R.string.loading_sync);
            return;
        }

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }

        modifyDialog = new MaterialDialog.Builder(this)
                .title(R.string.setting_set_wifi_name)
                .customView(R.layout.dialog_edit_text, false)
                .cancelable(false)
                //不自动关闭对话框
                .autoDismiss(false)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // The field is looked up through modifyDialog at click time. This relies
                        // on modifyDialog still being the Wi‑Fi name dialog when the button is
                        // pressed.
                        EditText editText = (EditText) modifyDialog.findViewById(R.id.editText);
                        startModifyWifiName(editText.getText().toString(), dialog);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }

                }).show();
    }

    /**
     * Validates the new name, then sends ModifyWifiNameCommand. The dialog is dismissed on success
     * or cancel. It stays open after an error, so the name can be sent again.
     */
    private void startModifyWifiName(String newWifiName, final MaterialDialog dialog) {
        // Rejected input returns with the dialog still open, since it was built with
        // autoDismiss(false). Any message comes from inputIsCanUse in "name" mode.
        if (!StringUtils.inputIsCanUse(context, newWifiName, "name")) {
            return;
        }

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            dialog.dismiss();
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }

        ModifyWifiNameCommand command = new ModifyWifiNameCommand(this, newWifiName);
        command.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
                showLoadingDialog(R.string.dialog_modify_loading, true);
            }

            @Override
            public void onResult(Void result) {
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, R.string.modify_ssid_success);
                dialog.dismiss();
            }

            // The failure is written to the exception log, and only the loading dialog closes,
            // leaving the name dialog for a retry.
            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, R.string.modify_failed);
                log.e("morn", "修改wifi名称失败 ", e);
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onComplete() {

            }
        });
        deviceManger.executeCommand(command);
    }

    /**
     * Asks the user to confirm before clearing the device cache. Only the positive button starts
     * startClearCache, which checks the connection again because the device may drop while the
     * dialog is open.
     */
    private void clearAche() {
        if (isSyncing()) {
            ToastUtils.show(this, R.string.loading_sync);
            return;
        }

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }

        modifyDialog = new MaterialDialog.Builder(this)
                .title(R.string.setting_check_device_cache)
                .titleColorRes(R.color.primary)
                .content(R.string.setting_cache_clear_message)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startClearCache();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }

                }).show();


    }

    /**
     * Sends ClearCacheCommand. A loading dialog covers the run, and result or error replace it
     * with a toast. Errors are also written to the exception log.
     */
    private void startClearCache() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(this, R.string.not_cloud_disk);
            return;
        }

        ClearCacheCommand command = new ClearCacheCommand(this);
        command.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
                showLoadingDialog(R.string.setting_cache_clearing, true);
            }

            @Override
            public void onResult(Void result) {
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, R.string.oprate_success);
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, R.string.oprate_failure);
                log.e("morn", "清除缓存失败 ", e);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onComplete() {

            }
        });
        deviceManger.executeCommand(command);
    }

    /**
     * The last power-status query. checkPowerOff reads it so that a second query is not started
     * while one is still running.
     */
    private CommandTask<StatusInfo> mGetPowerTask;

    /**
     * Reads the current power state from the device, then opens the option list built from it in
     * setPowerOff. The sync, in-flight and connection checks all return without starting a
     * command.
     */
    private void checkPowerOff() {
        if (isSyncing()) {
            ToastUtils.show(this, R.string.loading_sync);
            return;
        }

        // A query that is still running makes this call return early without a new command. It
        // closes any loading dialog instead.
        if (mGetPowerTask != null && !mGetPowerTask.isDone()) {
            dismissLoadingDialog();
            return;
        }

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            dismissLoadingDialog();
            ToastUtils.show(this, R.string.not_cloud_disk);
            return;
        }
        GetPowerStatusCommand command = new GetPowerStatusCommand(context);
        command.setCommandListener(new CommandListener<StatusInfo>() {

            @Override
            public void onStart() {
                showLoadingDialog(R.string.setting_searching, true);
            }

            @Override
            public void onResult(StatusInfo result) {
                dismissLoadingDialog();
                setPowerOff(result);
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtils.show(context, R.string.oprate_failure);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onProgress(CommandProgress deleteProgress) {

            }

            @Override
            public void onComplete() {

            }
        });
        // The CommandTask returned by executeCommand is kept so the next call can ask isDone.
        mGetPowerTask = deviceManger.executeCommand(command);
    }

    /**
     * Shows the power options from R.array.status_power in a list dialog. CommomAdaper receives
     * the current StatusInfo, and each tapped row is turned into an (isOpen, time) pair for
     * startSetPowerOff.
     */
    private void setPowerOff(final StatusInfo info) {

        final List<CharSequence> list = Arrays.asList(context
                .getResources().getTextArray(R.array.status_power));
        CommomAdaper adaper = new CommomAdaper(context, list, info);
        adaper.setComomListCallBack(new CommomAdaper.ComomListCallBack() {

            @Override
            public void onSelectOption(StatusInfo info, int position) {
                CharSequence chars = list.get(position);
                // Row to argument mapping: 0 gives (0, 300), 1 gives (1, 300), 2 gives (1, 600), 3
                // gives (1, 900). Only row 0 sends isOpen 0. For example, tapping row 2 sends
                // isOpen 1 with 600 for both time arguments.
                switch (position) {
                    case 0:
                        startSetPowerOff(0, 300, chars);
                        break;
                    case 1:
                        startSetPowerOff(1, 300, chars);
                        break;
                    case 2:
                        startSetPowerOff(1, 600, chars);
                        break;
                    case 3:
                        startSetPowerOff(1, 900, chars);
                        break;
                }
            }
        });

        // The list dialog is stored in modifyDialog, which startSetPowerOff dismisses on success
        // or refusal.
        modifyDialog = new MaterialDialog.Builder(this)
                .cancelable(true)
                .autoDismiss(true)
                .adapter(adaper, null)
                .itemColorRes(R.color.main_background)
                .dividerColorRes(R.color.black)
                .itemsGravity(GravityEnum.CENTER)
                .backgroundColorRes(R.color.translucent)
                .listSelector(R.color.main_background)
                .theme(Theme.LIGHT)
                .show();

    }

    /**
     * The last set-power command, read by startSetPowerOff so that a second command is not started
     * while one is still running.
     */
    private CommandTask<Void> mSetPowerTask;

    /**
     * Sends SetPowerStatusCommand for the chosen row. A running earlier command or a lost
     * connection closes both the loading dialog and the option list and sends nothing.
     */
    private void startSetPowerOff(final int isOpen, final int time, final CharSequence s) {
        if (mSetPowerTask != null && !mSetPowerTask.isDone()) {
            dismissLoadingDialog();
            modifyDialog.dismiss();
            return;
        }

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            dismissLoadingDialog();
            ToastUtils.show(this, R.string.not_cloud_disk);
            modifyDialog.dismiss();
            return;
        }

        // The same time value is passed as both time arguments of the command.
        SetPowerStatusCommand command = new SetPowerStatusCommand(context, isOpen, time, time);
        command.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
                showLoadingDialog(R.string.setting, true);
            }

            @Override
            public void onResult(Void result) {
                dismissLoadingDialog();
                // With isOpen 1, the success text is formatted with the chosen row's label. With
                // 0, the plain power-on text is shown. The option list closes only on success.
                if (isOpen == 1)
                    ToastUtils.show(context, String.format(context.getResources().getString(R.string.setting_powerOff_success),
                            (String) s));
                else
                    ToastUtils.show(context, context.getResources().getString(R.string.setting_powerOn_success));
                modifyDialog.dismiss();
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtils.show(context, R.string.oprate_failure);
            }

            @Override
            public void onCancel() {
                dismissLoadingDialog();
            }

            @Override
            public void onProgress(CommandProgress deleteProgress) {

            }

            @Override
            public void onComplete() {

            }
        });
        mSetPowerTask = deviceManger.executeCommand(command);

    }

    /**
     * Opens SettingBridgeWifiActivity only when mDeviceManger reports a connection. Otherwise it
     * shows the "not connected" toast.
     */
    private void checkWifiBridge() {
        if (mDeviceManger == null || !mDeviceManger.isConnected()) {
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }
        SettingBridgeWifiActivity.launch(context);
    }

    /**
     * Offers the recording qualities from R.array.video_quality. Each row is stored in AppConfig
     * only when CamcorderProfile reports that the device's camera supports that profile.
     * Unsupported rows show a toast and leave the dialog open for another choice.
     */
    private void checkVideoPix() {
        final List<CharSequence> list = Arrays.asList(context
                .getResources().getTextArray(R.array.video_quality));
        CommomAdaper adaper = new CommomAdaper(context, list, null);
        adaper.setComomListCallBack(new CommomAdaper.ComomListCallBack() {

            @Override
            public void onSelectOption(StatusInfo info, int position) {
                CharSequence chars = list.get(position);
                // Rows 0 to 3 check and store LOW, 480P, 720P and 1080P in that order. For
                // example, row 2 on a camera without a 720P profile stores nothing and shows
                // not_support.
                switch (position) {
                    case 0:
                        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)) {
                            AppConfig.setCurVideoQuality(context, QualityType.QUALITY_LOW.getCode());
                            if (modifyDialog != null) {
                                modifyDialog.dismiss();
                            }
                        } else
                            ToastUtils.show(context, R.string.not_support);

                        break;
                    case 1:
                        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                            AppConfig.setCurVideoQuality(MainActivity.this.context, QualityType.QUALITY_480P.getCode());
                            if (modifyDialog != null) {
                                modifyDialog.dismiss();
                            }
                        } else
                            ToastUtils.show(context, R.string.not_support);

                        break;
                    case 2:
                        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                            AppConfig.setCurVideoQuality(context, QualityType.QUALITY_720P.getCode());
                            if (modifyDialog != null) {
                                modifyDialog.dismiss();
                            }
                        } else
                            ToastUtils.show(context, R.string.not_support);

                        break;
                    case 3:
                        if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)) {
                            AppConfig.setCurVideoQuality(context, QualityType.QUALITY_1080P.getCode());
                            if (modifyDialog != null) {
                                modifyDialog.dismiss();
                            }
                        } else
                            ToastUtils.show(context, R.string.not_support);

                        break;
                    // Row 4 is always refused, with no profile check and nothing stored.
                    case 4:
                        ToastUtils.show(context, R.string.not_support);
                        break;
                    // Any other row stores QUALITY_HIGH without a profile check, then closes the
                    // dialog.
                    default:
                        AppConfig.setCurVideoQuality(context, QualityType.QUALITY_HIGH.getCode());
                        if (modifyDialog != null) {
                            modifyDialog.dismiss();
                        }
                        break;
                }
                Log.i("denglin", " defaultQuality = " + (QualityType.getQualityTypeByCode(AppConfig.getCurVideoQuality(context))) + "  QualityType.getCamcorderProfile(defaultQuality)) = " + QualityType.getCamcorderProfile(AppConfig.getCurVideoQuality(context)));
            }
        });

        modifyDialog = new MaterialDialog.Builder(this)
                .cancelable(true)
                .autoDismiss(true)
                .adapter(adaper, null)
                .itemColorRes(R.color.main_background)
                .dividerColorRes(R.color.black)
                .itemsGravity(GravityEnum.CENTER)
                .backgroundColorRes(R.color.translucent)
                .listSelector(R.color.main_background)
                .theme(Theme.LIGHT)
                .show();
    }

    /**
     * Confirmation step for SetFastChannelCommand. It uses the same sync and connection gate as
     * the other drawer actions, and the positive button calls startSetFastChannel.
     */
    private void setFastChannel() {
        if (isSyncing()) {
            ToastUtils.show(this, R.string.loading_sync);
            return;
        }

        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(context, R.string.not_cloud_disk);
            return;
        }

        modifyDialog = new MaterialDialog.Builder(this)
                .title(R.string.setting_check_device_channel)
                .titleColorRes(R.color.primary)
                .content(R.string.setting_check_device_channel)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .positiveColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startSetFastChannel();
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }

                }).show();

    }

    /**
     * Rechecks the connection after the confirmation, then sends SetFastChannelCommand. A loading
     * dialog covers the run, and the result or error is reported with the generic operation
     * toasts.
     */
    private void startSetFastChannel() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            ToastUtils.show(this, R.string.not_cloud_disk);
            return;
        }

        SetFastChannelCommand command = new SetFastChannelCommand(this);
        command.setCommandListener(new CommandListener<Void>() {

            @Override
            public void onStart() {
                showLoadingDialog(R.string.setting_check_device_channel, true);
            }

            @Override
            public void onResult(Void result) {
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, R.string.oprate_success);
            }

            @Override
            public void onError(Exception e) {
                dismissLoadingDialog();
                ToastUtils.show(MainActivity.this, R.string.oprate_failure);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onComplete() {

            }
        });
        deviceManger.executeCommand(command);
    }

    /**
     * syncState runs after the activity has restored its state. It makes the toggle's drawer icon
     * match whether the drawer is open or closed.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mToggle.syncState();
    }

    /**
     * Computes the phone storage text as "available of total" and the used percentage. The Bundle
     * argument is not read.
     */
    private void initData(Bundle saveInstanceState) {
        LocalDiskInfo localDisk = StorageUtils.getLocalDiskInfo(this);
        String info = getString(R.string.disk_user_info, StorageUtils.translateSize(localDisk.getAvailable()),
                StorageUtils.translateSize(localDisk.getTotal()));
        mLocalInfoTextView.setText(info);
        // Long arithmetic keeps used*100 from overflowing before the division. For example, 30 GB
        // used of 120 GB gives 25.
        mLocalProgressBar.setProgress((int) (localDisk.getUsed() * 100L / localDisk.getTotal()));
    }

    /**
     * Refreshes the phone storage panel with the same "available of total" text and the used/total
     * percentage as above. onResume calls it every time the screen returns.
     */
    private void initLocalData() {
        LocalDiskInfo localDisk = StorageUtils.getLocalDiskInfo(this);
        String info = getString(R.string.disk_user_info, StorageUtils.translateSize(localDisk.getAvailable()),
                StorageUtils.translateSize(localDisk.getTotal()));
        mLocalInfoTextView.setText(info);
        mLocalProgressBar.setProgress((int) (localDisk.getUsed() * 100L / localDisk.getTotal()));


    }

    /**
     * Each return to the screen clears a stale sync percentage, then refreshes the cloud panel
     * through initData() and the phone panel through initLocalData().
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A progress above zero left over from an earlier sync is cleared by passing null.
        if (mSyncProgressView != null && mSyncProgressView.getProgress() > 0.0) {
            mSyncProgressView.setProgress(null);
        }
        initData();
        initLocalData();
    }

    /**
     * Back closes an open drawer first. While a sync is running, Back only shows a toast, so the
     * screen that owns the progress view is not left.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else if (isSyncing()) {
            ToastUtils.show(this, R.string.loading_sync);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reacts to device connection changes reported to this activity. It updates the cloud panel,
     * the firmware line and the drawer's device entries, and, on connect, makes mUploadListener
     * the only upload listener.
     */
    @Override
    public void onDeviceStateChanged(DeviceState state, String udiskType) {
        Menu drawermenu = mNavigationView.getMenu();
        if (drawermenu != null) {
            MenuItem checkPowerOff = drawermenu.findItem(R.id.check_power_off);
            MenuItem setWifiName = drawermenu.findItem(R.id.set_wifi_name);
            MenuItem setWifiPass = drawermenu.findItem(R.id.set_wifi_password);
            MenuItem setControlPass = drawermenu.findItem(R.id.set_file_encrypt);
            MenuItem setCache = drawermenu.findItem(R.id.check_device_cache);
            // Only Connected, Disconnected and DataChanged are handled. Other states change
            // nothing.
            switch (state) {
                case Connected: {

                    // A firmware check runs on every Connected event without the manual flag set
                    // in the drawer's upgrade entry.
                    FirmwareManger mFirmwareManger = FirmwareManger.getInstance();
                    mFirmwareManger.checkFirmwareVersion(this, getDeviceManger());
                    if (mFirmwareManger.getFirmUpdateListener() == null)
                        mFirmwareManger.setFirmUpdateListener(firmUpdateListener);
                    initData();

                    // udiskType is dereferenced here, so a Connected event must carry a non-null
                    // type. The exFAT and NTFS types each produce their own toast, and the
                    // connection goes on either way.
                    if (udiskType.equals(UdiskType.UDISK_TYPE_EXFAT)) {
                        ToastUtils.show(this, R.string.udisk_type_unsupported);
                    }

                    if (udiskType.equals(UdiskType.UDISK_TYPE_NTFS)) {
                        ToastUtils.show(this, R.string.udisk_type_ntfs);
                    }

                    // Every existing upload listener is removed before mUploadListener is added,
                    // so sync events reach this screen once even after repeated Connected events.
                    DeviceManger deviceManger = getDeviceManger();
                    for (CommandListener<Void> uploadListener : deviceManger
                        .getUploadListeners()) {
                        deviceManger.removeUploadListener(uploadListener);
                    }
                    deviceManger.addUploadListener(mUploadListener);

                    String firmVersion = "";
                    if (mDeviceManger.getDeviceInfo() != null) {
                        firmVersion = "" + mDeviceManger.getDeviceInfo().getVersion();
                    }
                    mFirmVersionTextView.setText(getString(R.string.setting_firm_version, firmVersion));

                    //云播盘类型
                    if (deviceManger == null || !deviceManger.isConnected()) {
                        checkPowerOff.setVisible(false);
                        setWifiName.setVisible(false);
                        setWifiPass.setVisible(false);
                        setControlPass.setVisible(false);
                        setCache.setVisible(false);
                    } else {
                        // In the connected branch, the device's cloud disk entries are shown.
                        // getFirmType() is read without a null check on the device info.
                        DeviceInfo deviceInfo = deviceManger.getDeviceInfo();
                        // One specific firmware type hides the power-off entry. Every other
                        // firmware type shows it.
                        if (deviceInfo.getFirmType().equals("HameCould_1.0")) {
                            checkPowerOff.setVisible(false);
                        } else {
                            checkPowerOff.setVisible(true);
                        }
                        setWifiName.setVisible(true);
                        setWifiPass.setVisible(true);
                        setControlPass.setVisible(true);
                        setCache.setVisible(true);
                    }
                }

                break;
                // The cloud panel turns grey with a reset, hidden bar, and all five device entries
                // are hidden.
                case Disconnected:
                    mCloudIconImageView
                        .setBackgroundResource(R.drawable.icon_cloud_not_connect);
                    mCloudProgressBar.setVisibility(View.GONE);
                    mCloudInfoTextView.setTextColor(getResources().getColor(R.color.grey_600));
                    mCloudDisk.setTextColor(getResources().getColor(R.color.grey_600));
                    mCloudProgressBar.setProgress(0);

                    checkPowerOff.setVisible(false);
                    setWifiName.setVisible(false);
                    setWifiPass.setVisible(false);
                    setControlPass.setVisible(false);
                    setCache.setVisible(false);
                    // A udisk type of "-1" only selects the udisk_no_sdcard text and keeps the
                    // device state. Any other value clears the device in DeviceManger.
                    if (mDeviceManger != null && mDeviceManger.getUdiskType() != null && mDeviceManger.getUdiskType().equals("-1")) {
                        mCloudInfoTextView.setText(R.string.udisk_no_sdcard);
                    } else {
                        mCloudInfoTextView.setText(R.string.not_cloud_disk);
                        if (mDeviceManger != null) {
                            log.i("denglin", "mainactivity clearDevice ");
                            // After clearDevice, a sync that is still marked as running is shown
                            // as interrupted. The animation is stopped here because no completion
                            // callback can be expected.
                            mDeviceManger.clearDevice();
                            if (isSyncing()) {
                                mSyncButton.clearAnimation();
                                mSyncProgressView.setSyncError(getString(R.string.sync_interrupted));
                            }
                        }
                    }
                    break;
                // Refreshes only the cloud storage figures through initData. Drawer entries and
                // listeners stay as they are.
                case DataChanged:
                    initData();
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Both callbacks do nothing. The listener is installed only when FirmwareManger has none
     * registered yet.
     */
    private FirmwareManger.FirmUpdateListener firmUpdateListener = new FirmwareManger.FirmUpdateListener() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onFailed() {
        }
    };

    /**
     * Fills the cloud panel only when a device is connected, with a blue icon and text, a visible
     * bar, "available of total" text and the used percentage. When disconnected it changes
     * nothing, so the grey state set on Disconnected stays.
     */
    private void initData() {
        DeviceManger deviceManger = getDeviceManger();

        if (deviceManger != null && deviceManger.isConnected()) {

            mCloudIconImageView.setBackgroundResource(R.drawable.icon_cloud);
            mCloudProgressBar.setVisibility(View.VISIBLE);
            mCloudInfoTextView.setTextColor(getResources().getColor(R.color.mid_blue));
            mCloudDisk.setTextColor(getResources().getColor(R.color.mid_blue));


            // Both getDeviceInfo() and its CloudDiskInfo are used without null checks, so a
            // connected DeviceManger must already hold both.
            CloudDiskInfo cloudDiskInfo = deviceManger.getDeviceInfo().getCloudDiskInfo();
            String info = getString(R.string.disk_user_info, StorageUtils.translateSize(cloudDiskInfo.getAvailable()),
                    StorageUtils.translateSize(cloudDiskInfo.getTotal()));
            mCloudInfoTextView.setText(info);
            // Same percentage rule as the phone panel. For example, 8 GB used of 32 GB gives 25.
            mCloudProgressBar
                    .setProgress((int) (cloudDiskInfo.getUsed() * 100L / cloudDiskInfo.getTotal()));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * The toolbar's home button opens the drawer, since the navigation icon stands for the drawer
     * rather than going up. The camera item opens the capture dialog, and anything else goes to
     * the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        boolean result = true;
        switch (item_id) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(Gravity.START);
                break;
            case R.id.camera_opt:
                showCameraDialog();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Handles taps on the local panel, the cloud panel and the sync button. All three are blocked
     * while syncing, except that the sync button then offers to stop the sync.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.localInfoLayout) {
            if (isSyncing()) {
                ToastUtils.show(context, R.string.loading_sync);
            } else {
                LocalDiskActivity.launch(context,"from_local");
            }

        } else if (id == R.id.cloudInfoLayout) {
            if (isSyncing()) {
                ToastUtils.show(context, R.string.loading_sync);
            } else if (getDeviceManger() == null || !getDeviceManger().isConnected()) {
                // When disconnected, a udisk type of "-1" gives a prompt written directly in the
                // code. Other disconnected cases give the not_cloud_disk text.
                if (mDeviceManger != null && mDeviceManger.getUdiskType() != null && mDeviceManger.getUdiskType().equals("-1")) {
                    ToastUtils.show(this, "请插入U盘sd卡");
                } else {
                    ToastUtils.show(this, R.string.not_cloud_disk);
                }
            } else {
                String deviceName = "";
                if (mDeviceManger != null && mDeviceManger.getDeviceInfo() != null)
                    deviceName = mDeviceManger.getDeviceInfo().getName();

                DiskInfoActivity.launch(this, deviceName);
            }

        } else if (id == R.id.syncButton) {
            // The sync button needs a connection. If a sync is running it asks whether to stop it.
            // Otherwise it makes mUploadListener the only upload listener before asking for
            // confirmation, so progress reaches this screen.
            DeviceManger deviceManger = getDeviceManger();
            if (deviceManger == null || !deviceManger.isConnected()) {
                ToastUtils.show(context, R.string.not_cloud_disk);
            } else {
                if (isSyncing()) {
                    new AlertDialog.Builder(context).setMessage(R.string.sync_stop)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                stopSync();
                            }
                        }).show();
                } else {
                    // Removing every upload listener first and then adding this one keeps exactly
                    // one copy of mUploadListener registered.
                    for (CommandListener<Void> uploadListener : deviceManger
                        .getUploadListeners()) {
                        deviceManger.removeUploadListener(uploadListener);
                    }
                    deviceManger.addUploadListener(mUploadListener);
                    syncData();
                }
            }

        }


    }


    /**
     * Shows only a confirmation. startSyncData is reached only through the positive button.
     */
    private synchronized void syncData() {
        new AlertDialog.Builder(context).setMessage(R.string.sync_confirm)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startSyncData();
                }
            }).show();
    }

    /**
     * Checks isSyncing again because a sync may have started while the confirmation was open. In
     * that case it offers to stop the sync instead of starting a second one.
     */
    private void startSyncData() {
        if (!isSyncing()) {
            DeviceService.startUploadAll(this);

        } else {
            new AlertDialog.Builder(context).setMessage(R.string.sync_stop)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopSync();
                    }
                }).show();
        }
    }

    /**
     * After a partly failed sync, shows how many contacts, messages, photos and videos failed.
     * "Continue" re-uploads only the failed items. Nothing is shown if another sync is already
     * running.
     */
    private void startSyncFailedData(final SyncAllCommand resultCommand) {
        if (isSyncing()) {
            Log.i("denglin", " isSyncing ");
        } else {
            final int contactFailedCount = resultCommand.getContactFailedCount();
            final int smsFailedCount = resultCommand.getSmsFailedCount();
            final int photoFailedCount = resultCommand.getPhotoFailedCount();
            final int videoFailedCount = resultCommand.getVideoFailedCount();

            log.i("denglin", "同步失败的个数 联系人 = " + contactFailedCount + " 短信 = " + smsFailedCount
                + " 图片 = " + photoFailedCount + " 视频 =  " + videoFailedCount);

            // The dialog is non-cancelable and never closes on its own. Only Continue and Done
            // dismiss it.
            modifyDialog = new MaterialDialog.Builder(this)
                .title(getString(R.string.sync_data_result))
                .titleGravity(GravityEnum.CENTER)
                .customView(R.layout.dialog_sync_result, false)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(getString(R.string.sync_data_continue))
                .positiveColorRes(R.color.main_background)
                .neutralText(R.string.done)
                .neutralColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        dialog.dismiss();
                        // Continue always dismisses the dialog, then re-uploads only when the
                        // device is still connected. Otherwise it shows the "not connected" toast.
                        if (mDeviceManger == null || !mDeviceManger.isConnected())
                            ToastUtils.show(context, R.string.not_cloud_disk);
                        else {
                            Collection<ContactsInfo> contactFailedList = resultCommand.getContactFailedList();
                            Collection<SMSInfo> smsFailedList = resultCommand.getSmsFailedList();
                            Collection<FileInfo> photoFailedList = resultCommand.getPhotoFailedList();
                            Collection<FileInfo> videoFailedList = resultCommand.getVideoFailedList();
                            // Each flag is true when that category had no failures. For example, 0
                            // failed contacts and 3 failed photos pass true for contacts and false
                            // for photos, along with the four failed-item collections.
                            DeviceService.startUploadAllFailed(context, contactFailedList, smsFailedList, photoFailedList,
                                videoFailedList, contactFailedCount == 0, smsFailedCount == 0, photoFailedCount == 0, videoFailedCount == 0);
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }

                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        dialog.dismiss();
                    }

                    @Override
                    public void onAny(MaterialDialog dialog) {
                        super.onAny(dialog);
                    }

                }).show();

            // Like the password fields, these views exist only after show(). Each count is
            // formatted into its own string resource.
            TextView contacts = (TextView) modifyDialog.findViewById(R.id.sync_fail_contacts);
            TextView sms = (TextView) modifyDialog.findViewById(R.id.sync_fail_sms);
            TextView photos = (TextView) modifyDialog.findViewById(R.id.sync_fail_photo);
            TextView videos = (TextView) modifyDialog.findViewById(R.id.sync_fail_video);

            contacts.setText(getString(R.string.sync_fail_contacts, contactFailedCount));
            sms.setText(getString(R.string.sync_fail_sms, smsFailedCount));
            photos.setText(getString(R.string.sync_fail_photos, photoFailedCount));
            videos.setText(getString(R.string.sync_fail_videos, videoFailedCount));
        }
    }

    /**
     * Whether a sync is running comes only from DeviceManger.isUploading. With no manager it is
     * treated as not syncing.
     */
    private boolean isSyncing() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null) {
            return deviceManger.isUploading();
        }
        return false;
    }

    /**
     * Updates the UI at once, stopping the spinner and showing "interrupted", then asks
     * DeviceService to stop the upload-all run.
     */
    private void stopSync() {
        mSyncButton.clearAnimation();
        mSyncProgressView.setSyncError(getString(R.string.sync_interrupted));
        DeviceService.startStopUploadAll(this);
    }

    /**
     * Created on the first call of showCameraDialog and reused after that.
     */
    private PopCustomDialog popCustomDialog = null;

    /**
     * Builds the capture dialog once and shows it again if it is hidden. A new menu listener is
     * set on every call. Photo and video capture start through CameraHelper only when a device is
     * connected.
     */
    private void showCameraDialog() {

        if (popCustomDialog == null) {
            popCustomDialog = new PopCustomDialog(context, R.style.CustomPopDialog, R.menu.pop_custom_dialog_menu);
            popCustomDialog.setCancelable(true, true);
            popCustomDialog.showDialog();
        } else if (!popCustomDialog.isShowing()) {
            popCustomDialog.showDialog();
        }

        if (popCustomDialog != null) {
            // Replacing the listener on each call keeps a single active handler. Its
            // getDeviceManger() is read at click time, so the connection check reflects the state
            // when an item is tapped.
            popCustomDialog.setOnMenuItemClickListener(new PopCustomDialog.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    DeviceManger deviceManger = getDeviceManger();
                    if (item.getItemId() == R.id.camera) {

                        if (deviceManger != null && deviceManger.isConnected()) {
                            CameraHelper.getInstance(context).startCamera(CaptureType.CAMERA);
                        } else
                            ToastUtils.show(context, R.string.not_cloud_disk);
                    } else if (item.getItemId() == R.id.video) {

                        if (deviceManger != null && deviceManger.isConnected())
                            CameraHelper.getInstance(context).startCamera(CaptureType.VIDEO);
                        else
                            ToastUtils.show(context, R.string.not_cloud_disk);

                    } else if (item.getItemId() == R.id.cancel) {
                        popCustomDialog.hideDialog();
                    }
                    // Returning false reports the item as not consumed. Only the cancel item hides
                    // the dialog here.
                    return false;
                }
            });
        }
    }

    /**
     * Removes mUploadListener before releasing the service binding and stopping DeviceService, so
     * no sync callbacks reach this activity after it is torn down.
     */
    @Override
    protected void onDestroy() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger != null) {
            deviceManger.removeUploadListener(mUploadListener);
        }
        BindServiceApdater.getInstance(context).unbindService();
        DeviceService.stopService(context);
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    public static void launch(Context from) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        from.startActivity(intent);
    }

    /**
     * The double-press exit window: 0 means no recent Back press, and 1 means a press within the
     * last 800 ms.
     */
    private int mKeyBack = 0;

    /**
     * The first Back press only arms the window and shows the "press again to exit" toast. While
     * the flag is 1, any key press takes the exit branch. Returning false leaves the event
     * unconsumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mKeyBack == 0) {
            mKeyBack = 1;
            Toast.makeText(context, R.string.click_next_exit,
                Toast.LENGTH_SHORT).show();
            // A background thread resets the flag after 800 ms. For example, a second press 500 ms
            // after the first exits, while one 1000 ms later just arms the window again.
            new Thread() {
                @Override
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
            // The exit releases the listener and the service through onDestroy, then ends the
            // process with System.exit.
            onDestroy();
            System.exit(0);
        }
        return false;
    }


}
