/*
 * Gives every fragment access to the host activity's device manager and wraps one loading-dialog
 * delegate that all the dialog helpers forward to. The delegate is only built in onCreate, so the
 * show, update, download and input dialog methods may only be called after onCreate has run.
 * Before that the field is null and each of them throws a NullPointerException. onBackPressed and
 * getBackupInfo are default hooks for subclasses to override.
 */
package com.garlanix.cloud.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.api.HameDialogClick;
import com.garlanix.cloud.api.InuputCallBack;
import com.garlanix.cloud.device.DeviceManger;
import com.garlanix.cloud.model.BackupInfo;
import com.garlanix.cloud.ui.activity.BaseActivity;
import com.garlanix.cloud.ui.widget.LoadingDialogDelegate;

/**
 * 基类Fragment
 */
public abstract class BaseFragment extends Fragment{
    private LoadingDialogDelegate mLoadingDialogDelegate;

    /**
     * Returns null when the fragment is detached (getActivity() is null) or its host is not a
     * BaseActivity, so callers must null-check the result.
     */
    protected DeviceManger getDeviceManger() {
        DeviceManger deviceManger = null;
        Activity activity = getActivity();
        if (activity != null && activity instanceof BaseActivity) {
            deviceManger = ((BaseActivity) activity).getDeviceManger();
        }
        return deviceManger;
    }

    /**
     * The default does not consume the back press; an override returns true to claim it.
     */
    public boolean onBackPressed() {
        return false;
    }

    /**
     * The default means no backup. CloudPhotoFragment uses a null backup to choose its
     * media-library commands instead of its backup commands.
     */
    protected BackupInfo getBackupInfo() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than at field initialisation because getActivity() is only non-null
        // once the fragment is attached.
        mLoadingDialogDelegate = new LoadingDialogDelegate(getActivity());
    }

    public void showLoadingDialog(String message, boolean showProgress) {
        mLoadingDialogDelegate.show(message, showProgress);
    }

    public void showLoadingDialog(@StringRes int message, boolean showProgress) {
        mLoadingDialogDelegate.show(message, showProgress);
    }

    public void dismissLoadingDialog() {
        mLoadingDialogDelegate.dismiss();
    }

    public void updateLoadingDialog(@StringRes int message, int progress) {
        mLoadingDialogDelegate.update(message, progress);
    }

    public void updateLoadingDialog(String message, int progress) {
        mLoadingDialogDelegate.update(message, progress);
    }

    public void updateLoadingDialog(String message, int progress, HameDialogClick hameDialogClick) {
        mLoadingDialogDelegate.update(message, progress, hameDialogClick);
    }

    public void downLoadingDialog(String message, int progress, HameDialogClick hameDialogClick) {
        mLoadingDialogDelegate.download(message, progress, hameDialogClick);
    }

    public void showInputPassDialog(String title, String message,
                                    InuputCallBack callBack) {
        mLoadingDialogDelegate.inputPass(title,message, callBack);
    }

    public void showInputFileNameDialog(String title, String message,
                                    InuputCallBack callBack) {
        mLoadingDialogDelegate.inputName(title,message, callBack);
    }

    public void showModifyPassDialog(String message, InuputCallBack callBack) {
        // The fixed 4 is passed through to the delegate unchanged.
        mLoadingDialogDelegate.modifyEncryptPass(message,callBack,4);
    }

    public void showComfirmPassDialog(String title, String message, InuputCallBack callBack) {
        mLoadingDialogDelegate.comfirmControlPass(title, message,callBack);
    }

    public void showTextDetailDialog(String title, MaterialDialog.ListCallback listCallback, String... data) {
        mLoadingDialogDelegate.showTextDetail(title,listCallback,data);
    }

}
