/*
 * Gates entry to the security folder behind a check of the disk's control password. A click on the
 * button uses the fingerprint path when the device supports it and the "user_finger_print" setting
 * is on, and the password dialog otherwise. Both paths first require a connected device manager,
 * and skip straight to the folder when it already holds a non-empty control password. A
 * fingerprint match sends the string saved under "file_pass" to startConfirmPass, and a typed code
 * goes there too. That method runs an EncryptpassConfirmCommand and, on success, stores the
 * password on the device manager and opens the folder.
 */
package com.garlanix.cloud.controller.main.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.support.v4.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseFragment;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.setting.fingerprint.utils.FingerPrintUtils;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.utils.SPUtils;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

public class SecurityFragment extends BaseFragment implements View.OnClickListener {
    private Button openFolder;
    private String password;
    private FingerprintManagerCompat manager;
    private CancellationSignal cancellationSignal;
    /**
     * Receives the outcome of the scan started in checkFingerPrint; results arrive here
     * asynchronously, not as a return value of authenticate.
     */
    FingerprintManagerCompat.AuthenticationCallback authenticationCallback = new FingerprintManagerCompat.AuthenticationCallback() {
        @Override
        public void onAuthenticationError(int errMsgId, CharSequence errString) {
            Log.d("ContentValues", "onAuthenticationError: " + errString + "errMsgId:" + errMsgId);
            // 7: too many failed attempts, the sensor is locked out; fall back to the password
            if (errMsgId == 7) {
                showPasswordInputDialog();
                ToastUtils.showToast(R.string.finger_print_fibbden, 1);
            } else {
                // Any other error code shows the message text the framework supplied with it.
                ToastUtils.showToast((String) errString, 1);
            }
        }

        @Override
        public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
            Log.d("ContentValues", "onAuthenticationHelp: " + helpString);

        }

        @Override
        public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
            Log.d("ContentValues", "onAuthenticationSucceeded: 验证成功");
            // Closes the fingerprint prompt before startConfirmPass shows its own loading dialog.
            dismissDialog();
            // The scan itself yields no password; a match only releases the string saved earlier
            // under "file_pass", which the disk must still accept.
            startConfirmPass(SPUtils.getString("file_pass"));
        }

        @Override
        public void onAuthenticationFailed() {
            // A finger that does not match does not end the scan, so only a toast is shown and the
            // prompt stays up.
            ToastUtils.showToast(R.string.finger_print_authenticate_fail, 1);

        }
    };

    /**
     * Cancels a pending scan and nulls the signal, so a second call does nothing; the prompt
     * dialog's dismiss listener calls it.
     */
    private void cancelAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }

    }

    /**
     * Stores the position in the arguments bundle, which Android restores when it re-creates the
     * fragment.
     */
    public static SecurityFragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);

        SecurityFragment fragment = new SecurityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindView() {

    }

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_security;
    }

    @Override
    protected void initView() {
        openFolder = (Button) mRootView.findViewById(R.id.open_folder);
        openFolder.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the open-folder button is registered with this listener, in initView.
        if (v == openFolder) {
            // Both checks must pass; otherwise the user goes straight to the password dialog.
            if (FingerPrintUtils.isSupportFingerPrint(getContext())
                    && SPUtils.getBoolean("user_finger_print")) {
                checkFingerPrint();
            } else {
                showPasswordInputDialog();
            }
        }
    }

    @Override
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState state) {

    }

    private void checkFingerPrint() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            Toast.makeText(mContext, R.string.not_cloud_disk, Toast.LENGTH_SHORT).show();
            return;
        }
        // A non-empty control password, as set by startConfirmPass after a successful check, means
        // no new authentication is needed and the folder opens directly.
        password = deviceManger.getControlPass();
        if (TextUtils.isEmpty(password)) {
            // The fingerprint manager is created on first use and reused on later clicks.
            if (manager == null) {
                manager = FingerprintManagerCompat.from(getActivity());
            }
            // A fresh signal is needed for each attempt because cancelAuthentication nulls the
            // field after cancelling.
            cancellationSignal = new CancellationSignal();
            // Starts the scan with no crypto object, flags 0 and no handler; the result reaches
            // authenticationCallback.
            manager.authenticate(null, 0, cancellationSignal, authenticationCallback, null);
            showFingerPrintDialog();
        } else {
            DisplayActivity.launchSecurityFolder(getActivity());
        }
    }

    private void showFingerPrintDialog() {

        // Dismissing the prompt, for instance with its cancel button, cancels the scan so the
        // sensor does not keep listening.
        showSuccessDialog(getString(R.string.finger_print_login),
                R.mipmap.ico_select_zhiwen,
                (String) getText(R.string.cancel),
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        cancelAuthentication();
                    }
                });

    }

    /**
     * Also reached from the lockout branch of onAuthenticationError, so it repeats the connection
     * and stored-password checks itself.
     */
    private void showPasswordInputDialog() {
        DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            // Unlike checkFingerPrint, which only toasts, this offers the Wi-Fi setting dialog
            // when no disk is connected.
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        password = deviceManger.getControlPass();
        if (TextUtils.isEmpty(password)) {

            showInputPassDialog(getString(R.string.security),
                    getString(R.string.scan_encrypt_file),
                    new LoadingDialog.InputCallback() {
                        @Override
                        public void onInput(@NonNull LoadingDialog dialog, EditText editText) {
                            String editpassword = editText.getText().toString();
                            // Empty input is ignored and the dialog stays open.
                            if (TextUtils.isEmpty(editpassword)) return;
                            // Input that fails inputIsSecurityCode is cleared and the hint becomes
                            // an error message in the error colour, so the user can retry in the
                            // same dialog.
                            if (!StringUtils.inputIsSecurityCode(editpassword)) {
                                editText.getText().clear();
                                editText.setHint(R.string.input_pass_security_error);
                                editText.setHintTextColor(DialogUtils.getColor(mContext, R.color.md_edittext_error));
                            } else {
                                startConfirmPass(editpassword);
                            }
                        }

                        @Override
                        public void onPositiveClick(@NonNull LoadingDialog dialog) {
                        }
                    }, new LoadingDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                            // The single button only closes the dialog; no command is sent.
                            dialog.dismiss();
                        }
                    });
        } else {
            DisplayActivity.launchSecurityFolder(getActivity());
        }
    }

    /**
     * Shared by the fingerprint and the password path; the given password is stored only after the
     * disk accepts it.
     */
    private void startConfirmPass(final String scanpass) {
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
            return;
        }
        EncryptpassConfirmCommand command = new EncryptpassConfirmCommand(getActivity(),
                scanpass);
        command.setCommandListener(new CommandListener<Void>() {
            @Override
            public void onStart() {
                showLoading(getString(R.string.encrypt_compare_pass));
            }

            @Override
            public void onProgress(CommandProgress percent) {

            }

            @Override
            public void onResult(Void result) {
                // Saving the accepted password on the device manager makes the next click skip
                // authentication, through the non-empty check in checkFingerPrint and
                // showPasswordInputDialog.
                dismissDialog();
                Toast.makeText(getActivity(), R.string.encrypt_compare_succeed, Toast.LENGTH_SHORT).show();
                password = scanpass;
                deviceManger.setControlPass(password);
                Log.i("xiang_security"," set password");
                DisplayActivity.launchSecurityFolder(getActivity());
            }

            @Override
            public void onError(Exception e) {
                // On a rejected password nothing is stored, so the next attempt asks again.
                dismissDialog();
                Toast.makeText(getActivity(), R.string.encrypt_compare_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onComplete() {

            }
        });
        // The device manager runs the command, and the listener above drives the loading dialog
        // and the result.
        deviceManger.executeCommand(command);
    }
}
