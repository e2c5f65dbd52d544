/*
 * Base for the app's fragments. onAttach keeps the context and, for an Activity host, creates a
 * dialog delegate; onCreateView inflates getContentLayout() when it is positive, then runs
 * initView and bindView, and otherwise returns null. The disk manager comes from the host
 * BaseActivity, which also calls the empty disk-state and upload hooks here for subclasses to
 * override. The dialog methods forward to the delegate, whose dialogs onDestroy closes.
 */
package com.garlanix.cloud.controller.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.dialog.LoadingDialogDelegate;

/**
 * 所有页面的基类: inflates getContentLayout() when it names a layout, then initView() and
 * bindView(); reaches the disk through the host BaseActivity and shows its dialogs.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and never cleared here.
     */
    protected Context mContext;
    /**
     * Stays null when getContentLayout returns 0, and then the fragment has no view.
     */
    protected View mRootView;
    protected HMLog log = new HMLog("fragment");
    /**
     * Exists only when the host context is an Activity; every dialog method below uses it without
     * a null check, so they need such a host and must run after onAttach.
     */
    protected LoadingDialogDelegate loadingDialogDelegate;

    /**
     * 0 means no layout; override with a layout id to get a view.
     */
    protected int getContentLayout() {
        return 0;
    }

    protected void initView() {
    }

    protected void bindView() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        if (context instanceof Activity) {
            loadingDialogDelegate = new LoadingDialogDelegate((Activity) context);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // getContentLayout is called twice, so an override must give the same id both times;
        // initView runs after mRootView is set and can look up views in it.
        if (getContentLayout() > 0) {
            mRootView = inflater.inflate(getContentLayout(), container, false);
            initView();
            bindView();
        }
        return mRootView;
    }

    @Override
    public void onDestroy() {
        // Guarded because the delegate exists only for Activity hosts; both the main dialog and
        // the password dialog are closed.
        if (loadingDialogDelegate != null) {
            loadingDialogDelegate.dismiss();
            loadingDialogDelegate.dismissPassDialog();
        }
        super.onDestroy();
    }

    /**
     * Null when not attached or when the host is not a BaseActivity; each call goes through the
     * activity's getter for the current manager.
     */
    protected DeviceManger getDeviceManger() {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getDeviceManger();
        }
        return null;
    }

    /**
     * Default is false; subclasses override to give their own answer.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * BaseActivity calls this for each disk-state broadcast with its current manager, which may be
     * null.
     */
    public void onDeviceStateChanged(DeviceManger deviceManger, DeviceState deviceState) {
    }

    /**
     * When a transfer ends, BaseActivity calls this with false and then cancelUpload with true;
     * both do nothing here.
     */
    public void setUploadstatus(boolean isUploading) {
    }

    public void cancelUpload(boolean isCancel) {
    }

    public void onRefreshData() {
    }

    public void setChildFragmentEditMode(boolean isEditMode) {
    }

    public void setChildFragmentAllSelect(boolean isAllSelect) {
    }

    // ---- dialogs ----

    public void dismissDialog() {
        loadingDialogDelegate.dismiss();
    }

    public void dismissDialog2() {
        // Closes only the password dialog, whereas dismissDialog closes the main one.
        loadingDialogDelegate.dismissPassDialog();
    }

    public void showLoading(String content) {
        loadingDialogDelegate.showLoading(content);
    }

    public void showErrorDialog(String content, int resId) {
        loadingDialogDelegate.showError(content, resId);
    }

    public void showErrorDialog(String content, int resId, String neutral, LoadingDialog.SingleButtonCallback callback) {
        loadingDialogDelegate.showErrorCallback(content, resId, neutral, callback);
    }

    public void showSuccessDialog(String content, int resId) {
        loadingDialogDelegate.showSuccess(content, resId);
    }

    public void showSuccessDialog(String content, int resId, String neutral, LoadingDialog.SingleButtonCallback callback) {
        loadingDialogDelegate.showSuccessCallback(content, resId, neutral, callback);
    }

    public void showSuccessDialog(String content, int resId, String neutral, DialogInterface.OnDismissListener listener) {
        // The listener runs when this success dialog is dismissed, for work that must wait until
        // the user closes it.
        loadingDialogDelegate.showSuccess(content, resId, neutral, listener);
    }

    public void showCancelDialog(String title, String content, int progressMax, LoadingDialog.CancelCallback callback) {
        loadingDialogDelegate.showCancelDialog(title, content, progressMax, callback);
    }

    public void showContentDialog(String content, String positiveText, String negativeText, LoadingDialog.HameDialogClick callback) {
        loadingDialogDelegate.showContentDialog(content, positiveText, negativeText, callback);
    }

    public void showDeleteDialog(String title, String content, LoadingDialog.HameDialogClick callback) {
        loadingDialogDelegate.showDeleteDialog(title, content, callback);
    }

    public void showErrorDetailDialog(String title, int resId, String... details) {
        loadingDialogDelegate.showErrorDetail(title, resId, details);
    }

    public void showInputNameDialog(String title, String content, String hint, String prefill, LoadingDialog.InputCallback callback) {
        loadingDialogDelegate.inputName(title, content, hint, prefill, callback);
    }

    public void showInputPassDialog(String title, String content, LoadingDialog.InputCallback callback,
                                    LoadingDialog.SingleButtonCallback negative) {
        loadingDialogDelegate.inputPass(title, content, callback, negative);
    }

    public void showInputPassDialog2(String title, String content, LoadingDialog.InputCallback callback,
                                     LoadingDialog.SingleButtonCallback negative) {
        // Calls inputPass2 rather than inputPass, though it takes the same arguments as
        // showInputPassDialog.
        loadingDialogDelegate.inputPass2(title, content, callback, negative);
    }

    public void showTextDetail(String title, LoadingDialog.ListCallback callback, String... details) {
        loadingDialogDelegate.showTextDetail(title, callback, details);
    }

    public void showWifiSettingDialog(String content, int resId) {
        loadingDialogDelegate.showWifiSettingDialog(content, resId);
    }

    public void updateDialog(String content, int progress) {
        loadingDialogDelegate.update(content, progress);
    }
}
