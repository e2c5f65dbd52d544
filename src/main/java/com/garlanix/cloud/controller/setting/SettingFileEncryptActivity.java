/*
 * Handles the file-encryption settings screen, where the user changes the device's encryption
 * control password or turns fingerprint unlock on and off. Both actions begin with the same prompt
 * for the current password, which EncryptpassConfirmCommand checks on the connected device. Only
 * after that check succeeds does the flow go on: type 0 toggles fingerprint and stores the
 * password, and any other type opens the new-password dialog. A confirmed change is sent with
 * ModifyEncryptControlPassCommand, after which the cached control password is cleared and
 * fingerprint is switched off. The fingerprint choice and the password are kept in SPUtils under
 * "user_finger_print" and "file_pass", and isUseFingerPrint always mirrors the checkbox.
 */
package com.garlanix.cloud.controller.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.setting.fingerprint.LocalAuthActivity;
import com.garlanix.cloud.controller.setting.fingerprint.utils.FingerPrintUtils;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.ModifyEncryptControlPassCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.utils.SPUtils;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.toolbar.DToolbar;

/**
 * Clicks from both settings rows arrive in onClick. Device work runs as commands on the
 * DeviceManger from BaseActivity, and results come back through CommandListener callbacks.
 */
public class SettingFileEncryptActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Row that starts the password change; its click runs the old-password check with type 1.
     */
    LinearLayout llSettingChangePwd;
    /**
     * After initView sets it, the shown code changes the checkbox only through switchFPOpen and
     * closeFP, so it moves only after the device has confirmed the password.
     */
    CheckBox cbSettingFpOpen;
    /**
     * Row that starts the fingerprint toggle with type 0; it is hidden when the device has no
     * fingerprint support.
     */
    LinearLayout llSettingFpOpen;
    /**
     * Show/hide state of the new-password and repeated-password fields; each tap on the matching
     * label flips it, and true means the text is shown plainly.
     */
    private boolean isClicked1 = false;
    private boolean isClicked2 = false;

    /**
     * Set from the checkbox every time the checkbox changes; savePass reads it to choose between
     * storing the password and storing an empty string.
     */
    private boolean isUseFingerPrint;  //是否使用指纹
    /**
     * Read once in initView; it decides whether the fingerprint row is visible at all.
     */
    private boolean isDeviceSupportFingerPrint;  //设备是否支持指纹

    public SettingFileEncryptActivity() {
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, SettingFileEncryptActivity.class));
    }

    @Override
    protected int getContentLayout() {
        return R.layout.activity_setting_file_encrypt;
    }

    /**
     * The saved choice is applied to the checkbox before support is checked, so the checkbox and
     * isUseFingerPrint hold the saved choice even on a device where the row is then hidden.
     */
    @Override
    protected void initView() {
        toolbar = (DToolbar) this.findViewById(R.id.toolbar);
        setToolbar(true, R.mipmap.ico_back, getString(R.string.setting_set_file_encrypt));
        setSupportActionBar(toolbar.getToolbar());

        llSettingChangePwd = (LinearLayout) findViewById(R.id.ll_setting_change_pwd);
        llSettingFpOpen = (LinearLayout) findViewById(R.id.ll_setting_cb_open);
        cbSettingFpOpen = (CheckBox) findViewById(R.id.cb_setting_fp_open);
        llSettingFpOpen.setOnClickListener(this);
        llSettingChangePwd.setOnClickListener(this);
        //读取SP中是否选择打开指纹识别
        cbSettingFpOpen.setChecked(SPUtils.getBoolean("user_finger_print", false));
        isUseFingerPrint = cbSettingFpOpen.isChecked();

        //检测设备是否支持指纹识别
        isDeviceSupportFingerPrint = FingerPrintUtils.isSupportFingerPrint(this);
        showOrHideUserFingerPrint();
    }

    /**
     * Only visibility changes here; the saved fingerprint choice is left as it is.
     */
    private void showOrHideUserFingerPrint() {
        if (isDeviceSupportFingerPrint) {
            llSettingFpOpen.setVisibility(View.VISIBLE);
        } else {
            llSettingFpOpen.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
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
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both rows lead to the same old-password dialog, and the int passed on decides what happens
     * once the device confirms the password.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_setting_cb_open:
                showDialogOldPassword(0);
                break;
            case R.id.ll_setting_change_pwd:
                showDialogOldPassword(1);
                break;
            case R.id.img_toolbar_left_back://退出
                finish();
            default:
                break;
        }
    }

    /**
     * Empty input does nothing. Input that fails StringUtils.inputIsSecurityCode is cleared and
     * the hint becomes the error text in the error colour, so the user can type again. Only valid
     * input is sent to startConfirmPass, carrying type along.
     */
    public void showDialogOldPassword(final int type) {
        showInputPassDialog(getString(R.string.setting_encrypt_title),getString(R.string.setting_encrypt_msg), new LoadingDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull LoadingDialog dialog, EditText editText) {
                        String inputText = editText.getText().toString();
                        if (!TextUtils.isEmpty(inputText)) {
                            if(StringUtils.inputIsSecurityCode(inputText)){
                                startConfirmPass(inputText,type);
                            }else{
                                editText.getText().clear();
                                editText.setHint(R.string.input_pass_security_error);
                                editText.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                            }
                        }
                    }

                    @Override
                    public void onPositiveClick(@NonNull LoadingDialog dialog) {
                        dialog.dismiss();
                    }
                }, new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * 弹出修改密码对话框
     * @param oldPass 原密码
     */
    private void modifySecutiryPassword(final String oldPass){
        // The connection is checked before the dialog is built, so the dialog never opens when the
        // change could not be sent.
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            Toast.makeText(context, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
            return;
        }

        // The custom layout holds the new and repeated password fields plus a show/hide label for
        // each.
        View customV = LayoutInflater.from(context).inflate(R.layout.dialog_password_text, null);
        final TextView tvMessage = (TextView) customV.findViewById(R.id.message);
        final EditText newPassText = (EditText) customV.findViewById(R.id.newPassText);
        final EditText reNewPassText = (EditText) customV.findViewById(R.id.reNewPassText);
        final TextView mTv1  = (TextView) customV.findViewById(R.id.text_hide1);
        final TextView mTv2  = (TextView) customV.findViewById(R.id.text_hide2);
        // The message shows the password rule text up front, before anything is typed.
        tvMessage.setText(getString(R.string.input_pass_security_error));
        // With autoDismiss off, the positive button does not close the dialog on its own, so each
        // failed check below returns and leaves the dialog open for another try.
        new LoadingDialog.Builder(SettingFileEncryptActivity.this)
                .title(R.string.setting_change_pwd)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .autoDismiss(false)
                .customView(customV, false)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.colorPrimary)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.colorPrimary)
                .callback(new LoadingDialog.HameDialogClick() {
                    @Override
                    public void onAny(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onNegative(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onPositive(LoadingDialog dialog) {
                        // Checks run in order: both fields filled, the two equal, then the rule.
                        // For example, "abc123" and "abc124" stop at the second check; only the
                        // hint and toast change, and the typed text stays.
                        String newPass = newPassText.getText().toString();
                        String renewPass = reNewPassText.getText().toString();
                        if(TextUtils.isEmpty(newPass) || TextUtils.isEmpty(renewPass)) {
                            ToastUtils.showToast(getString(R.string.setting_hint_set_wifi_pwd_not_empty));
                            return;
                        }
                        if(!renewPass.equals("") && !newPass.equals(renewPass)){
                            newPassText.setHint(R.string.setting_hint_set_wifi_pwd_not_confirm);
                            reNewPassText.setHintTextColor(SettingFileEncryptActivity.this.getResources().getColor(R.color.doctor_detect_red));
                            ToastUtils.showToast(R.string.setting_hint_set_wifi_pwd_not_confirm);
                            return;
                        }
                        // Only renewPass is tested against the rule, which covers both because the
                        // previous check made them equal; on failure both fields are cleared.
                        if(!StringUtils.inputIsSecurityCode(renewPass)){
                            newPassText.getText().clear();
                            reNewPassText.getText().clear();
                            newPassText.setHint(R.string.input_pass_security_error);
                            newPassText.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                            ToastUtils.showToast(R.string.input_pass_security_error);
                            return;
                        }
                       // oldPass is the password the device confirmed in the first step, captured
                       // from the enclosing method's parameter.
                       modifyControlPass(oldPass,newPass);
                    }
                }).show();

        //切换密码是否可见
        mTv1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain text uses HideReturnsTransformationMethod and masked text uses
                // PasswordTransformationMethod; the label then names the opposite action.
                isClicked1 = !isClicked1;
                if (isClicked1) {
                    newPassText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mTv1.setText(R.string.input_hide);
                }else {
                    newPassText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mTv1.setText(R.string.input_show);
                }
                newPassText.postInvalidate();
                // The selection is set to the end so the cursor sits after the last character once
                // the display has changed.
                Editable etable = newPassText.getText();
                if(etable instanceof Spannable){
                    Selection.setSelection((Spannable)etable, etable.length());
                }
            }
        });
        // Same toggle for the repeated field, using its own flag so the two fields switch
        // independently.
        mTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isClicked2 = !isClicked2;
                if (isClicked2) {
                    reNewPassText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mTv2.setText(R.string.input_hide);
                }else {
                    reNewPassText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mTv2.setText(R.string.input_show);
                }
                reNewPassText.postInvalidate();
                Editable etable = reNewPassText.getText();
                if(etable instanceof Spannable){
                    Selection.setSelection((Spannable)etable, etable.length());
                }
            }
        });
    }

    /**
     * Must run after switchFPOpen, because it reads the new state: when fingerprint has just been
     * turned off, an empty string overwrites any stored password.
     */
    private void savePass(String pass){
        SPUtils.putString("file_pass", isUseFingerPrint ? pass : "");
    }

    /**
     * Sends the typed password to the device for comparison; a failure only shows a toast, while
     * success continues according to type.
     */
    private void startConfirmPass(final String pass,final int type){
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            Toast.makeText(context, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
            return;
        }
        EncryptpassConfirmCommand encrypPassCommand = new EncryptpassConfirmCommand(this,pass);
        encrypPassCommand.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(context, R.string.encrypt_compare_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onResult(Void aVoid) {
                Toast.makeText(context, R.string.encrypt_compare_succeed, Toast.LENGTH_SHORT).show();
                dismissDialog();
                switch (type){
                    // Example: with the checkbox off, switchFPOpen turns it on, isUseFingerPrint
                    // becomes true and the password is saved. With the checkbox on, the toggle
                    // turns it off and savePass stores an empty string.
                    case  0://开启指纹识别
                        switchFPOpen();
                        savePass(pass);//开启指纹识别的同时保存密码
                        break;
                    default://修改密码
                        // Any type other than 0 lands here, so the change dialog opens with the
                        // confirmed password as the old one.
                        modifySecutiryPassword(pass);
                        break;
                }
            }

            @Override
            public void onProgress(CommandProgress progress) {
            }

            @Override
            public void onCancel() {
                dismissDialog();
            }
        });
        deviceManger.executeCommand(encrypPassCommand);
    }

    /**
     * Returns without feedback when no device is connected; the caller's dialog only opened after
     * the same check passed.
     */
    private void modifyControlPass(String oldPass,String newPass){
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            return;
        }

        ModifyEncryptControlPassCommand command = new ModifyEncryptControlPassCommand(this,oldPass,newPass);
        command.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {
                // The loading dialog shown here is closed by dismissDialog in onError, onResult
                // and onCancel.
                showLoading(getString(R.string.encrypt_compare_pass));
            }

            @Override
            public void onError(Exception e) {
                dismissDialog();
                showErrorDialog(getString(R.string.encrypt_modify_failed), 0);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onResult(Void aVoid) {
                dismissDialog();
                showSuccessDialog(getString(R.string.encrypt_modify_success), 0);
                getDeviceManger().setControlPass("");//修改密码成功后，原加密密码失效
                // closeFP unchecks fingerprint and blanks "file_pass", so the stored old password
                // is not reused and fingerprint must be turned on again with the new password.
                closeFP();
            }

            @Override
            public void onProgress(CommandProgress progress) {

            }

            @Override
            public void onCancel() {
                dismissDialog();
            }
        });
        deviceManger.executeCommand(command);
    }
    /**
     * The field and the preference are both read back from the checkbox after the toggle, so the
     * three cannot disagree.
     */
    private void switchFPOpen() {
        cbSettingFpOpen.toggle();
        isUseFingerPrint = cbSettingFpOpen.isChecked();
        SPUtils.putBoolean("user_finger_print", cbSettingFpOpen.isChecked());
    }
    /**
     * Unlike switchFPOpen, this always ends with fingerprint off, and it also empties the stored
     * password.
     */
    private void closeFP(){
        cbSettingFpOpen.setChecked(false);
        isUseFingerPrint = cbSettingFpOpen.isChecked();
        SPUtils.putString("file_pass", "");
        SPUtils.putBoolean("user_finger_print", cbSettingFpOpen.isChecked());
    }

    /**
     * Starts LocalAuthActivity for a result; onActivityResult in this class only passes results to
     * super.
     */
    private void toLocalAuthActivity() {
        LocalAuthActivity.launchForResult(this);
    }


}
