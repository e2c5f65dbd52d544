/*
 * Gives an Activity one object through which it builds, replaces, updates and closes LoadingDialog
 * instances. It keeps two slots: most show and input methods store their new dialog in
 * mLoadingDialog, while inputPass2 alone uses mPasswordDialog, so a second password prompt can sit
 * beside the main dialog. Most builders first dismiss a main dialog that is still showing. The
 * exceptions are inputName, showDeleteDialog, showTextDetail, showTextList and showUpgradeDialog,
 * which only overwrite the reference. The update, isShowing, hasDialog, getDialog and dismiss
 * methods all act on whatever the main slot holds at that moment, so they must follow a show call
 * to have any effect.
 */
package com.garlanix.cloud.widget.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.InputType;
import android.util.Log;
import android.view.View;

import com.garlanix.cloud.R;

/**
 * LoadingDialog 管理工具，异步任务Activity中对dialog操作可使用
 *
 */

public class LoadingDialogDelegate {

    /**
     * Context for every Builder, source of string resources, and the activity that launches the
     * Wi-Fi settings screen.
     */
    private Activity mActivity;

    /**
     * Main slot. Every show and input method except inputPass2 overwrites it. Only dismiss() sets
     * it back to null.
     */
    private LoadingDialog mLoadingDialog;

    /**
     * Second slot, written only by inputPass2 and cleared only by dismissPassDialog, so it is
     * independent of the main slot.
     */
    private LoadingDialog mPasswordDialog;

    public LoadingDialogDelegate(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Nulling the field after dismissing makes hasDialog false and turns update into a no-op.
     * Because of the null check, a second call does nothing.
     */
    public void dismiss() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    /**
     * Clears only the inputPass2 dialog and leaves the main slot untouched.
     */
    public void dismissPassDialog() {
        if (mPasswordDialog != null) {
            mPasswordDialog.dismiss();
            mPasswordDialog = null;
        }
    }


    /**
     * Returns null before the first show call or after dismiss().
     */
    public LoadingDialog getDialog() {
        return mLoadingDialog;
    }

    /**
     * Only dismiss() clears the field, so this stays true after a dialog has closed in some other
     * way. Use isShowing to check visibility.
     */
    public boolean hasDialog() {
        return mLoadingDialog != null;
    }

    /**
     * Replaces the reference without dismissing a dialog that may already be showing. The input
     * range is 0 to 199, and it cannot be cancelled from outside.
     */
    public void inputName(String title, String content, String hint, String prefill, LoadingDialog.InputCallback callback) {
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .autoDismiss(false)
                .content(content, 0)
                .positiveText(R.string.positive)
                .negativeText(R.string.cancel)
                .inputRange(0, 199, 0)
                .input(hint, prefill, false, callback)
                .callback(new LoadingDialog.HameDialogClick() {
                    // Cancel closes the dialog directly.
                    @Override
                    public void onNegative(LoadingDialog dialog) {
                        dialog.dismiss();
                    }

                    // Confirm does nothing here, so any work after confirmation rests on the input
                    // callback.
                    @Override
                    public void onPositive(LoadingDialog dialog) {

                    }

                    @Override
                    public void onAny(LoadingDialog dialog) {
                        // Dismisses on any button only when the dialog has no input field.
                        if (dialog.input == null)
                            dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * A password-type input with range 0 to 6, a hint from resources and no prefill. Nothing here
     * dismisses it, so the callbacks or dismiss() must close it.
     */
    public void inputPass(String title, String content, LoadingDialog.InputCallback callback, LoadingDialog.SingleButtonCallback negative) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .autoDismiss(false)
                .content(content, 0)
                .positiveText(R.string.positive)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .inputRange(0, 6, 0)
                .input(mActivity.getString(R.string.input_pass_hint), null, false, callback)
                .onNegative(negative)
                .show();
    }

    /**
     * Same prompt as inputPass, but stored in the second slot so the main dialog stays as it is.
     * Close it with dismissPassDialog.
     */
    public void inputPass2(String title, String content, LoadingDialog.InputCallback callback, LoadingDialog.SingleButtonCallback negative) {
        if (mPasswordDialog != null && mPasswordDialog.isShowing()) {
            mPasswordDialog.dismiss();
        }
        mPasswordDialog = new LoadingDialog.Builder(mActivity)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false)
                .autoDismiss(false)
                .content(content, 0)
                .positiveText(R.string.positive)
                .negativeText(R.string.cancel)
                .inputType(InputType.TYPE_TEXT_VARIATION_PASSWORD)
                .inputRange(0, 6, 0)
                .input(mActivity.getString(R.string.input_pass_hint), null, false, callback)
                .onNegative(negative)
                .show();
    }

    /**
     * False when nothing is stored. Otherwise this reports the stored dialog's own state.
     */
    public boolean isShowing() {
        if (mLoadingDialog != null) {
            return mLoadingDialog.isShowing();
        }
        return false;
    }

    /**
     * Resolves both resource ids through the activity and then delegates. An id that does not
     * resolve makes getString throw Resources.NotFoundException before any dialog is built.
     */
    public void showCancelDialog( @StringRes int title, @StringRes int content, int progressMax,  LoadingDialog.CancelCallback
            cancelCallback) {
        String titleStr = mActivity.getString(title);
        String contentStr = mActivity.getString(content);
        showCancelDialog(titleStr, contentStr, progressMax, cancelCallback);
    }

    /**
     * A determinate progress dialog with a maximum of progressMax; it can be left only through the cancel
     * button, which reports to cancelCallback when it is not null.
     */
    public void showCancelDialog(String title, String content, int progressMax,  LoadingDialog.CancelCallback cancelCallback) {
        // Closes a visible main dialog before its reference is overwritten by the new one.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // progressMax sets the maximum of the progress bar; the content has no icon.
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(false)
                .autoDismiss(false)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .content(content, 0)
                .contentGravity(GravityEnum.CENTER)
                .progress(false, progressMax)
                .negativeText(R.string.cancel)
                .onNegative(new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                        // With a null cancelCallback, the cancel click runs no code here.
                        if (cancelCallback != null) {
                            cancelCallback.onCancel(dialog);
                        }
                    }
                }).show();
    }

    /**
     * Toast-like content dialog with no buttons: text and icon resId on the background colour
     * resource, with white text. The user can cancel it.
     */
    public void showContentDialog( String content, int resId, int background) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .backgroundColorRes(background)
                .content(content, resId)
                .contentColorRes(R.color.white)
                .show();
    }

    /**
     * Two-button confirmation, both buttons in colorPrimary. Clicks go to the supplied
     * HameDialogClick.
     */
    public void showContentDialog(String content, String positiveText, String negativeText, LoadingDialog.HameDialogClick callback) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, 0)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(positiveText)
                .positiveColorRes(R.color.colorPrimary)
                .negativeColorRes(R.color.colorPrimary)
                .negativeText(negativeText)
                .callback(callback)
                .show();
    }

    /**
     * A null click handler shows nothing and leaves the main slot unchanged. A non-null one
     * replaces the reference without dismissing a visible dialog.
     */
    public void showDeleteDialog(String title, String content, final LoadingDialog.HameDialogClick hameDialogClick) {
        if (hameDialogClick != null) {
            mLoadingDialog = new LoadingDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.CENTER)
                    .content(content, R.mipmap.ico_select_delete)
                    .callback(hameDialogClick)
                    .show();
        }
    }

    /**
     * Content with icon resId, bold text and a single red cancel button.
     */
    public void showError(String content, int resId) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, resId)
                .negativeText(R.string.cancel)
                .negativeColorRes(R.color.red_400)
                .contentBold(true)
                .show();
    }

    /**
     * Same as the two-argument showError, except that the red button is labelled with neutral.
     */
    public void showError(String content, int resId, String neutral) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, resId)
                .negativeText(neutral)
                .negativeColorRes(R.color.red_400)
                .contentBold(true)
                .show();
    }

    /**
     * Centred bold text with one positive button. Its click is passed to singleButtonCallback.
     */
    public void showErrorCallback(String content, int resId, String neutral,
                                  LoadingDialog.SingleButtonCallback singleButtonCallback) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, 0)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.positive)
                .positiveText(neutral)
                .onPositive(singleButtonCallback)
                .contentBold(true)
                .show();
    }

    /**
     * Title plus each detail string as a start-aligned list item, with no content text and one
     * colorPrimary positive button.
     */
    public void showErrorDetail(String title, int resId, String... details) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .positiveText(R.string.positive)
                .positiveColorRes(R.color.colorPrimary)
                .contentBold(true)
                .items(details)
                .itemsGravity(GravityEnum.START)
                .show();
    }

    /**
     * Indeterminate spinner, because progress(true, 0) needs no maximum. The user can cancel it.
     */
    public void showLoading(String loadingContent) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(loadingContent, 0)
                .progress(true, 0)
                .contentBold(false)
                .show();
    }

    /**
     * isClick sets both cancelable and autoDismiss. With false, the spinner stays until dismiss()
     * or another show call replaces it.
     */
    public void showLoading(String loadingContent, boolean isClick) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(isClick)
                .autoDismiss(isClick)
                .content(loadingContent, 0)
                .progress(true, 0)
                .contentBold(false)
                .show();
    }

    /**
     * Determinate bar with no buttons that cannot be cancelled. Advance it with update and close
     * it with dismiss(). For example, with progressMax 100, update(text, 40) sets the bar to 40 of
     * 100.
     */
    public void showProgressDialog(String title, String content,  int progressMax) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(false)
                .autoDismiss(false)
                .title(title)
                .titleGravity(GravityEnum.CENTER)
                .content(content, 0)
                .contentGravity(GravityEnum.CENTER)
                .progress(false, progressMax)
                .show();
    }

    /**
     * The cancelable argument also sets autoDismiss. The single colorPrimary positive button
     * reports to singleButtonCallback.
     */
    public void showSingleCallbackDialog( String content, String positiveText,
                                         boolean cancelable, final LoadingDialog.SingleButtonCallback singleButtonCallback) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(cancelable)
                .autoDismiss(cancelable)
                .content(content, 0)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(positiveText)
                .positiveColorRes(R.color.colorPrimary)
                .onPositive(singleButtonCallback)
                .show();
    }

    /**
     * Success icon, centred bold text and one positive button.
     */
    public void showSuccess(String content, int resId) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, R.mipmap.ico_success)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.positive)
                .contentBold(true)
                .show();
    }

    /**
     * Same as the four-argument form with no dismiss listener.
     */
    public void showSuccess( String content, int resId,  String neutral) {
        showSuccess(content, resId, neutral, null);
    }

    /**
     * listener is handed to the builder's dismissListener and is null when called through the
     * three-argument overload.
     */
    public void showSuccess( String content, int resId,  String neutral, DialogInterface.OnDismissListener listener) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, R.mipmap.ico_success)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.positive)
                .content(content, resId)
                .positiveText(neutral)
                .contentBold(true)
                .dismissListener(listener)
                .show();
    }

    /**
     * Success icon with centred bold text. A click on the positive button goes to
     * singleButtonCallback.
     */
    public void showSuccessCallback(String content, int resId, String neutral,
                                    LoadingDialog.SingleButtonCallback singleButtonCallback) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, R.mipmap.ico_success)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.positive)
                .positiveText(neutral)
                .onPositive(singleButtonCallback)
                .contentBold(true)
                .show();
    }

    /**
     * Here title is used as the content text, not as a dialog title. The details follow as
     * start-aligned items.
     */
    public void showSuccessDetails(String title, int resId, String... details) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .contentGravity(GravityEnum.CENTER)
                .positiveText(R.string.positive)
                .content(title, 0)
                .itemsGravity(GravityEnum.START)
                .items(details)
                .contentBold(true)
                .show();
    }

    /**
     * 显示文本内容
     * @param title 标题
     * @param hameDialogClick 点击
     * @param details 内容
     */
    public void showTextDetail(String title, final LoadingDialog.ListCallback hameDialogClick, String... details) {
        // With no callback, only details[0] is shown as plain content, so details needs at least
        // one element or the array access throws ArrayIndexOutOfBoundsException. Any further
        // strings are ignored. With a callback, every string becomes a clickable start-aligned
        // item.
        if (hameDialogClick == null) {

            mLoadingDialog = new LoadingDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.START)
                    .content(details[0], 0)
                    .show();

        } else {

            mLoadingDialog = new LoadingDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.START)
                    .items(details)
                    .itemsGravity(GravityEnum.START)
                    .itemsCallback(hameDialogClick)
                    .show();
        }
    }

    /**
     * 显示文本选项
     * @param title 标题
     * @param hameDialogClick 点击
     * @param details 内容
     */
    public void showTextList(String title, final LoadingDialog.ListCallback hameDialogClick, String... details) {
        // Follows the same null rule as showTextDetail, including the need for details[0]. The
        // only difference is that the clickable branch centres both title and items.
        if (hameDialogClick == null) {

            mLoadingDialog = new LoadingDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.START)
                    .content(details[0], 0)
                    .show();

        } else {

            mLoadingDialog = new LoadingDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.CENTER)
                    .items(details)
                    .itemsGravity(GravityEnum.CENTER)
                    .itemsCallback(hameDialogClick)
                    .show();
        }
    }

    /**
     * A null click handler shows nothing. Otherwise details become start-aligned items under a
     * centred title, with a red positive button labelled neutral.
     */
    public void showUpgradeDialog( String title, String neutral,  final LoadingDialog.HameDialogClick hameDialogClick,
                                  String... details) {
        if (hameDialogClick != null) {
            mLoadingDialog = new LoadingDialog.Builder(mActivity)
                    .cancelable(true)
                    .autoDismiss(true)
                    .title(title)
                    .titleGravity(GravityEnum.CENTER)
                    .items(details)
                    .itemsGravity(GravityEnum.START)
                    .positiveColorRes(R.color.red_400)
                    .positiveText(neutral)
                    .callback(hameDialogClick)
                    .show();
        }
    }

    /**
     * Shows the caller's view as the whole body on a grey_800 background, without buttons.
     */
    public void showWifiBridgeLoading( final View dialogView) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .backgroundColorRes(R.color.grey_800)
                .customView(dialogView, false)
                .show();
    }

    /**
     * Content with icon resId and a red negative button whose click opens the system Wi-Fi
     * settings.
     */
    public void showWifiSettingDialog(String content, int resId) {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new LoadingDialog.Builder(mActivity)
                .cancelable(true)
                .autoDismiss(true)
                .content(content, resId)
                .negativeText(R.string.setting_wifi)
                .negativeColorRes(R.color.red_400)
                .contentBold(true)
                .onNegative(new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(
                            @NonNull LoadingDialog dialog,
                            @NonNull LoadingDialog.DialogAction which
                    ) {
                        // Closes the dialog before leaving for settings.
                        dialog.dismiss();
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // action. The failure is logged at info level and swallowed, so the click
                        // just closes the dialog.
                        try {
                            // This action string is the value of Settings.ACTION_WIFI_SETTINGS.
                            Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
                            mActivity.startActivity(wifiSettingsIntent);
                        } catch (Exception e) {
                            Log.i("DialogDelegate", " showWifiSettingDialog e = " + e.getMessage());
                        }
                    }
                })
                .show();
    }

    /**
     * Resolves the text resource through the activity, then delegates.
     */
    public void update(@StringRes int resId, int progress) {
        String content = mActivity.getString(resId);
        update(content, progress);
    }

    /**
     * Does nothing while the main slot is empty. It writes to the stored dialog even if it has
     * already closed. For example, update("Uploading", 40) on a bar built with progressMax 100
     * shows 40 of 100 with the new text.
     */
    public void update(String content, int progress) {
        if (mLoadingDialog != null) {
            mLoadingDialog.setProgress(progress);
            mLoadingDialog.setContent(content);
        }
    }
}
