/*
 * Manages a single MaterialDialog for an Activity: progress dialogs (show, update, download,
 * dismiss) and input dialogs for a name, a password, a password change, and a text or list detail.
 * Each method that builds a dialog first closes the previous one and then stores the new one in
 * mLoadingDialog. Because of this, update, dismiss and isShowing only affect the most recent
 * dialog. The input dialogs turn autoDismiss off, so their buttons leave the dialog open unless a
 * callback dismisses it.
 */
package com.garlanix.cloud.ui.widget;

import android.app.Activity;
import android.support.annotation.StringRes;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.common.utils.StringUtils;

public class LoadingDialogDelegate {

    /**
     * The dialog the delegate currently controls; it is null before the first build and after
     * dismiss().
     */
    private MaterialDialog mLoadingDialog;
    private Activity mActivity;

    public LoadingDialogDelegate(Activity activity) {
        mActivity = activity;
    }

    public void show(String message, boolean indeterminate) {
        // Only a dialog that is showing gets dismissed; a hidden one just loses its reference.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // The progress max is fixed at 100, so later update values are percentages; update(msg,
        // 50) fills half the bar. Because the dialog cannot be cancelled, only dismiss() closes
        // it.
        mLoadingDialog = new MaterialDialog.Builder(mActivity)
                .content(message)
                .progress(indeterminate, 100)
                .cancelable(false)
                .show();
    }

    public void show(@StringRes int message, boolean indeterminate) {
        show(mActivity.getString(message), indeterminate);
    }

    public void dismiss() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            // Clearing the reference makes update, download and isShowing do nothing until another
            // dialog is built.
            mLoadingDialog = null;
        }
    }

    public void update(@StringRes int message, int progress) {
        update(mActivity.getString(message), progress);
    }

    /**
     * This does nothing when no dialog exists. The index is measured against the max of 100 set in
     * show.
     */
    public void update(String message, int index) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setProgress(index);
            mLoadingDialog.setContent(message);
        }
    }

    /**
     * Show/hide state for the two password fields in modifyEncryptPass. They are fields, so each
     * toggle state carries over to the next dialog that method builds.
     */
    private boolean isClicked1 = false;
    private boolean isClicked2 = false;

    /**
     * Works like the two-argument update, but also adds a Cancel button that forwards taps to
     * click.onCancel. The listener itself does not dismiss the dialog, so the callback or the
     * caller must do it.
     */
    public void update(String message, int index, final HameDialogClick click) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setProgress(index);
            mLoadingDialog.setContent(message);
            mLoadingDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            mLoadingDialog.getActionButton(DialogAction.NEGATIVE).setClickable(true);
            mLoadingDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (click != null) {
                        click.onCancel(v);
                    }
                }
            });
        }
    }

    /**
     * Behaves the same as the three-argument update: it sets the progress and message and routes
     * Cancel to onCancel.
     */
    public void download(String message, int index, final HameDialogClick onCancel) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setProgress(index);
            mLoadingDialog.setContent(message);
            mLoadingDialog.setActionButton(DialogAction.NEGATIVE, R.string.cancel);
            mLoadingDialog.getActionButton(DialogAction.NEGATIVE).setClickable(true);
            mLoadingDialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onCancel != null) {
                        onCancel.onCancel(v);
                    }
                }
            });
        }
    }

    public boolean isShowing() {
        // Returns false when no dialog is held.
        return mLoadingDialog != null ? mLoadingDialog.isShowing() : false;
    }

    /**
     * Like show, this dismisses an earlier dialog before replacing the reference.
     */
    public void inputName(String title, String message, final InuputCallBack inuputCallBack) {
        dismiss();
        View view = LayoutInflater.from(mActivity).inflate(R.layout.encrypt_input_text, null);
        TextView textView = (TextView) view.findViewById(R.id.encrypt_message);
        textView.setText(message);
        // Empty input shows a toast and keeps the dialog open for another try. Non-empty input
        // goes to onConfirm, and the dialog stays open until something calls dismiss().
        mLoadingDialog = new MaterialDialog.Builder(mActivity)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(view, false)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        EditText editText = (EditText) mLoadingDialog.findViewById(R.id.encrypt_edit);
                        String pass = editText.getText().toString();
                        // Only an exactly empty string is rejected; input made only of spaces
                        // still reaches onConfirm.
                        if (pass.equals("")) {
                            ToastUtils.show(mActivity, R.string.empty_error);
                        } else {
                            if (inuputCallBack != null) {
                                inuputCallBack.onConfirm(pass);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        // Cancel here only closes the dialog and does not call
                        // inuputCallBack.onCancel.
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
                })
                .show();
    }


    /**
     * Follows the same flow as inputName but inflates encrypt_input_content. Its Cancel also
     * notifies inuputCallBack.onCancel before closing.
     */
    public void inputPass(String title, String message, final InuputCallBack inuputCallBack) {
        dismiss();

        View view = LayoutInflater.from(mActivity).inflate(R.layout.encrypt_input_content, null);
        TextView textView = (TextView) view.findViewById(R.id.encrypt_message);
        textView.setText(message);
        mLoadingDialog = new MaterialDialog.Builder(mActivity)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(view, false)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        EditText editText = (EditText) mLoadingDialog.findViewById(R.id.encrypt_edit);
                        String pass = editText.getText().toString();
                        if (pass.equals("")) {
                            ToastUtils.show(mActivity, R.string.empty_error);
                        } else {
                            if (inuputCallBack != null) {
                                inuputCallBack.onConfirm(pass);
                            }
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        if (inuputCallBack != null) {
                            inuputCallBack.onCancel();
                        }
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
                })
                .show();
    }

    /**
     * 修改加密密码
     *
     * @param message 提示语
     * @param mode    enter mode
     */
    public void modifyEncryptPass(String message, final InuputCallBack inuputCallBack, final int mode) {
        // mode 3 ends in onEncrypt(newPass) and mode 4 in onModifyPass(newPass, reNewPass). For
        // any other mode, valid input closes the dialog without calling back.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_password_text, null);
        TextView textView = (TextView) view.findViewById(R.id.message);
        textView.setText(message);
        final EditText newEdit = (EditText) view.findViewById(R.id.newPassText);
        final EditText reNewEdit = (EditText) view.findViewById(R.id.reNewPassText);
        final TextView textView1 = (TextView) view.findViewById(R.id.text_hide1);
        final TextView textView2 = (TextView) view.findViewById(R.id.text_hide2);
        // Unlike the other builders, this closes the previous dialog inline rather than calling
        // dismiss().
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
        mLoadingDialog = new MaterialDialog.Builder(mActivity)
                .title(R.string.encrypt_input_control_pass)
                .titleGravity(GravityEnum.CENTER)
                .customView(view, false)
                .cancelable(false)
                .autoDismiss(false)
                .negativeColorRes(R.color.main_background)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // In mode 4 the hints are reset on every Positive press, before the input
                        // is checked.
                        if (mode == 4) {
                            newEdit.setHint(R.string.input_new_password);
                            reNewEdit.setHint(R.string.reinput_password);
                        }

                        String newPass = newEdit.getText().toString();
                        String reNewPass = reNewEdit.getText().toString();
                        // Both fields must be filled before any other check runs.
                        if (newPass.equals("") || reNewPass.equals("")) {
                            ToastUtils.show(mActivity, R.string.empty_error);
                        } else {
                            // The next step is reached only if StringUtils.inputOnlySixNumber
                            // accepts newPass. Otherwise nothing more happens here and the dialog
                            // stays open.
                            if (StringUtils.inputOnlySixNumber(mActivity, newPass)) {
                                // Matching entries, such as "123456" twice, close the dialog and
                                // call back. Differing entries, such as "123456" and "123457", go
                                // to the branch below.
                                if (newPass.equals("") || newPass.equals(reNewPass)) {
                                    dialog.dismiss();
                                    if (inuputCallBack != null) {
                                        if (mode == 3) {
                                            inuputCallBack.onEncrypt(newPass);
                                        } else if (mode == 4) {
                                            inuputCallBack.onModifyPass(newPass, reNewPass);
                                        }
                                    }
                                } else {
                                    // On a mismatch the hints change, the confirm field's hint
                                    // turns red and a toast appears; the dialog stays open.
                                    newEdit.setHint(R.string.input_new_password_again);
                                    reNewEdit.setHintTextColor(mActivity.getResources().getColor(R.color.doctor_detect_red));
                                    ToastUtils.show(mActivity, R.string.input_renew_password_error_hint);
                                }
                            }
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
                })
                .show();

        // These listeners are attached to views from the inflated custom layout, so registering
        // them after show() still works.
        textView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true shows the password as plain text and labels the control "hide"; false masks
                // it again and labels it "show".
                isClicked1 = !isClicked1;
                if (isClicked1) {
                    newEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    textView1.setText(R.string.input_hide);
                } else {
                    newEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    textView1.setText(R.string.input_show);
                }
                newEdit.postInvalidate();
                // The cursor is moved back to the end of the text so typing continues after the
                // last character once the transformation changes.
                CharSequence charSequence = newEdit.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }

            }
        });

        // Same toggle for the confirm field, using isClicked2.
        textView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClicked2 = !isClicked2;
                if (isClicked2) {
                    reNewEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    textView2.setText(R.string.input_hide);
                } else {
                    reNewEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    textView2.setText(R.string.input_show);
                }
                reNewEdit.postInvalidate();
                CharSequence charSequence = reNewEdit.getText();
                if (charSequence instanceof Spannable) {
                    Spannable spanText = (Spannable) charSequence;
                    Selection.setSelection(spanText, charSequence.length());
                }

            }
        });
    }

    /**
     * Like inputPass, but Positive closes the dialog before calling onConfirm, so the callback
     * runs with it already closed. Cancel closes without notifying.
     */
    public void comfirmControlPass(String title, String message, final InuputCallBack inuputCallBack) {
        dismiss();

        View view = LayoutInflater.from(mActivity).inflate(R.layout.encrypt_input_content, null);
        TextView textView = (TextView) view.findViewById(R.id.encrypt_message);
        textView.setText(message);
        mLoadingDialog = new MaterialDialog.Builder(mActivity)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .customView(view, false)
                .cancelable(false)
                .autoDismiss(false)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.main_background)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.main_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        EditText editText = (EditText) mLoadingDialog.findViewById(R.id.encrypt_edit);
                        String pass = editText.getText().toString();
                        if (pass.equals("")) {
                            ToastUtils.show(mActivity, R.string.empty_error);
                        } else {
                            dialog.dismiss();
                            if (inuputCallBack != null) {
                                inuputCallBack.onConfirm(pass);
                            }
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
                })
                .show();
    }

    /**
     * With no callback, only message[0] is shown as content, so at least one message is required.
     * With a callback, every message becomes a list item passed to callback on selection. Both
     * forms can be cancelled by the user.
     */
    public void showTextDetail(String title, MaterialDialog.ListCallback callback, String... message) {
        dismiss();

        if (callback == null) {
            mLoadingDialog = new MaterialDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.START)
                    .content(message[0])
                    .show();
        } else {
            mLoadingDialog = new MaterialDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.START)
                    .items(message)
                    .itemsCallback(callback)
                    .show();
        }
    }

}
