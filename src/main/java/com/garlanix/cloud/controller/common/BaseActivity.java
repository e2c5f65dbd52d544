/*
 * Base for the app's activities. onCreate takes the shared disk manager, registers one local
 * receiver for disk-state and file-transfer broadcasts, and creates the upgrade and dialog
 * delegates, then sets getContentLayout() and calls initView and bindView, in that order.
 * Disk-state broadcasts go to every attached BaseFragment; transfer broadcasts drive the toolbar's
 * progress view or, once a transfer ends, reset the fragments' upload state. The lifecycle shows a
 * mini music player while music plays, removes it on pause, and clears the control password when
 * the whole app leaves the foreground.
 */
package com.garlanix.cloud.controller.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.controller.media.utils.PlayViewUtil;
import com.garlanix.cloud.disk.BinderCallBack;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceService;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.upgrade.ActivityUpgradeDelegate;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.dialog.LoadingDialogDelegate;
import com.garlanix.cloud.widget.toolbar.DToolbar;

import java.util.List;

/**
 * 所有界面的基类: lays out getContentLayout(), then initView() and bindView(); follows the disk's
 * state and the transfer broadcasts; holds the toolbar, the dialogs and the floating music player.
 */
public abstract class BaseActivity extends AppCompatActivity implements BinderCallBack {

    /**
     * Set to this in onCreate and null before it.
     */
    public Activity context;
    /**
     * A cached copy; getDeviceManger refreshes it from HMIAdapter on every call, so the getter
     * gives the current one.
     */
    protected DeviceManger mDeviceManger;
    /**
     * Never assigned here: a subclass must set it before any setToolbar, changeTitle,
     * showTitleView or setToolbarHomeIcon call, which use it without a null check; the receiver
     * and showTransferView do check it.
     */
    protected DToolbar toolbar;
    /**
     * Created in onCreate; every dialog method below forwards to this one delegate, so none of
     * them may run before onCreate.
     */
    protected LoadingDialogDelegate loadingDialogDelegate;
    /**
     * Owns the floating mini player, created in onResume while music plays and removed in onPause.
     */
    protected PlayViewUtil playViewUtil = new PlayViewUtil();
    /**
     * True from onPause until the next onResume.
     */
    protected boolean wasOnPause = false;
    protected HMLog log = new HMLog("activity");
    private ActivityUpgradeDelegate mActivityUpgradeDelegate;
    private LocalBroadcastManager mLocalBroadcastManager;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it keeps receiving while the
     * activity is paused or stopped.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Expects Serializable "state" and "deviceInfo" extras of these types; a missing extra
            // is passed on as null, and a different type throws ClassCastException.
            if ("com.garlanix.cloud.deviceStateChanged".equals(intent.getAction())) {
                onDeviceStateChanged((DeviceState) intent.getSerializableExtra("state"),
                        (DeviceInfo) intent.getSerializableExtra("deviceInfo"));
            } else if ("com.garlanix.cloud.fileTransfer".equals(intent.getAction())) {
                // Any one of the three end flags ends the transfer: the progress view hides and
                // the fragments are reset. Otherwise the intent is treated as a progress update.
                if (intent.getBooleanExtra("isSuccess", false) || intent.getBooleanExtra("isError", false)
                        || intent.getBooleanExtra("isCancel", false)) {
                    if (toolbar != null) {
                        toolbar.hideTransferView();
                    }
                    onUploadEnded();
                } else {
                    // A progress intent without the parcelable is ignored.
                    DefaultProgress progress = intent.getParcelableExtra("progress");
                    if (progress != null) {
                        showTransferView(progress);
                    }
                }
            }
        }
    };

    /**
     * The layout id handed to setContentView in onCreate.
     */
    protected abstract int getContentLayout();

    /**
     * Runs right after setContentView, so views of the layout can be found; bindView runs after
     * it.
     */
    protected void initView() {
    }

    protected void bindView() {
    }

    /**
     * Both the toolbar's navigation click and the home menu item land here; override to change
     * what going back does.
     */
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        loadingDialogDelegate = new LoadingDialogDelegate(this);
        // Takes the manager and registers this activity with HMIAdapter as its BinderCallBack
        // before any view exists.
        mDeviceManger = HMIAdapter.getInstance().getDeviceManger();
        HMIAdapter.getInstance().setBinderCallBack(this);
        // The local manager delivers only broadcasts sent in-process through
        // LocalBroadcastManager; one filter covers both actions.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("com.garlanix.cloud.deviceStateChanged");
        filter.addAction("com.garlanix.cloud.fileTransfer");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        // Created here because onStart and onStop call it.
        mActivityUpgradeDelegate = new ActivityUpgradeDelegate(this);
        // Layout first, then initView, then bindView; subclass hooks rely on the views already
        // existing.
        setContentView(getContentLayout());
        initView();
        bindView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityStop in onStop.
        mActivityUpgradeDelegate.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wasOnPause = false;
        // The mini player appears only if music is playing when the screen resumes; onPause
        // removes it, so each visible activity creates its own.
        if (MusicPlayManagerImpl.getInstance().isPlaying()) {
            playViewUtil.createMiniPlayView(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasOnPause = true;
        removePlayFloatView();
    }

    /**
     * Leaving the app forgets the encrypted folder's password.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mActivityUpgradeDelegate.onActivityStop();
        // Moving between the app's own screens keeps the process foreground, so only leaving the
        // app reaches setControlPass; a null manager skips it.
        if (!isAppOnForeground() && getDeviceManger() != null) {
            getDeviceManger().setControlPass("");
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy and dismisses the dialog so neither outlives the
        // window.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        loadingDialogDelegate.dismiss();
        super.onDestroy();
    }

    /**
     * Looks for this package's process with foreground importance; a null list from the platform
     * counts as background.
     */
    private boolean isAppOnForeground() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(getPackageName())
                        && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }
        return false;
    }

    public Activity getContext() {
        return this;
    }

    /**
     * Re-reads HMIAdapter on every call, so a manager replaced after onCreate is picked up; the
     * result may be null, as onStop checks.
     */
    public DeviceManger getDeviceManger() {
        mDeviceManger = HMIAdapter.getInstance().getDeviceManger();
        return mDeviceManger;
    }

    /**
     * Unlocks the fragments' upload controls once a transfer succeeded, failed or was cancelled.
     */
    private void onUploadEnded() {
        // A null list means there is nothing to reset.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            // Clears each BaseFragment's upload flag, then passes cancelUpload(true); the default
            // BaseFragment methods do nothing.
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).setUploadstatus(false);
                ((BaseFragment) fragment).cancelUpload(true);
            }
        }
    }

    /**
     * Passes the disk's state on to the fragments shown.
     */
    @Override
    public void onDeviceStateChanged(DeviceState deviceState, DeviceInfo deviceInfo) {
        // Fetches the current manager once and hands the same one to each fragment; only this
        // activity's top-level fragments are reached, not their child fragments, and deviceInfo is
        // not passed on.
        DeviceManger deviceManger = getDeviceManger();
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onDeviceStateChanged(deviceManger, deviceState);
                }
            }
        }
    }

    // ---- toolbar ----

    private void setToolbar(boolean showNavigation, int navigationIcon) {
        // The click listener is set only when showNavigation is true, so calling with false leaves
        // any earlier listener in place.
        toolbar.setOwnerActivity(this);
        if (showNavigation) {
            toolbar.setNavigationIcon(navigationIcon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackClick();
                }
            });
        }
    }

    /**
     * Once setSupportActionBar takes the toolbar over, its navigation button comes here as the
     * home item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackClick();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setToolbar(boolean showNavigation, int navigationIcon, String title) {
        setToolbar(showNavigation, navigationIcon);
        toolbar.setTitle(title);
    }

    public void setToolbar(boolean showNavigation, int navigationIcon, View customView) {
        setToolbar(showNavigation, navigationIcon);
        toolbar.setTitle("");
        // A view that already has a parent is not added again, since adding it would throw; the
        // title is cleared so it doesn't sit beside the custom view.
        if (customView.getParent() == null) {
            toolbar.addView(customView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void changeTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * In edit mode the toolbar shows the title, such as the count selected.
     */
    public void showTitleView(String title, boolean isEditMode) {
        // Outside edit mode the title becomes empty rather than going back to an earlier one.
        toolbar.setTitle(isEditMode ? title : "");
    }

    public void setToolbarHomeIcon(int resId) {
        toolbar.setNavigationIcon(resId);
    }

    public void addFragment(int containerId, Fragment fragment) {
        // commit is asynchronous, so the fragment isn't attached yet when this returns; calling
        // after the state has been saved throws.
        getSupportFragmentManager().beginTransaction().add(containerId, fragment).commit();
    }

    /**
     * Does nothing until a subclass sets toolbar.
     */
    public void showTransferView(DefaultProgress progress) {
        if (toolbar != null) {
            toolbar.showTransferView();
            toolbar.setProgress(progress);
        }
    }

    public void cancelUpload(boolean isCancel) {
        // false does nothing; true cancels through the static DeviceService call.
        if (isCancel) {
            DeviceService.cancelUploadFiles();
        }
    }

    public void removePlayFloatView() {
        // Called from onPause; true is passed on to removePlayView.
        playViewUtil.removePlayView(true);
    }

    // ---- dialogs ----

    public void dismissDialog() {
        loadingDialogDelegate.dismiss();
    }

    public void showLoading(String content) {
        loadingDialogDelegate.showLoading(content);
    }

    public void showLoading(String content, boolean isClick) {
        loadingDialogDelegate.showLoading(content, isClick);
    }

    public void showErrorDialog(String content, int resId) {
        loadingDialogDelegate.showError(content, resId);
    }

    /**
     * finish: the screen closes with the dialog.
     */
    public void showErrorDialog(String content, int resId, final boolean finish) {
        // The dialog is shown first so finishOnDismiss can attach its listener to it.
        loadingDialogDelegate.showError(content, resId);
        finishOnDismiss(finish);
    }

    public void showSuccessDialog(String content, int resId) {
        loadingDialogDelegate.showSuccess(content, resId);
    }

    public void showSuccessDialog(String content, int resId, final boolean finish) {
        loadingDialogDelegate.showSuccess(content, resId);
        finishOnDismiss(finish);
    }

    /**
     * The activity finishes only once the user closes the dialog; with finish false or no dialog
     * nothing is attached, and setOnDismissListener replaces any listener the dialog already had.
     */
    private void finishOnDismiss(boolean finish) {
        LoadingDialog dialog = loadingDialogDelegate.getDialog();
        if (finish && dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    finish();
                }
            });
        }
    }

    /**
     * progressMax is the scale that later updateDialog progress values are measured against.
     */
    public void showCancelDialog(String title, String content, int progressMax, LoadingDialog.CancelCallback callback) {
        loadingDialogDelegate.showCancelDialog(title, content, progressMax, callback);
    }

    public void showContentDialog(String content, int resId, int background) {
        loadingDialogDelegate.showContentDialog(content, resId, background);
    }

    public void showContentDialog(String content, String positiveText, String negativeText, LoadingDialog.HameDialogClick callback) {
        loadingDialogDelegate.showContentDialog(content, positiveText, negativeText, callback);
    }

    public void showDeleteDialog(String title, String content, LoadingDialog.HameDialogClick callback) {
        loadingDialogDelegate.showDeleteDialog(title, content, callback);
    }

    public void showInputPassDialog(String title, String content, LoadingDialog.InputCallback callback,
                                    LoadingDialog.SingleButtonCallback negative) {
        loadingDialogDelegate.inputPass(title, content, callback, negative);
    }

    public void showSingleCallbackDialog(String content, String positiveText, boolean cancelable,
                                         LoadingDialog.SingleButtonCallback callback) {
        loadingDialogDelegate.showSingleCallbackDialog(content, positiveText, cancelable, callback);
    }

    public void showUpgradeDialog(String title, String positiveText, LoadingDialog.HameDialogClick callback, String... details) {
        loadingDialogDelegate.showUpgradeDialog(title, positiveText, callback, details);
    }

    public void showWifiSettingDialog(String content, int resId) {
        loadingDialogDelegate.showWifiSettingDialog(content, resId);
    }

    /**
     * Changes the text and progress of whatever dialog the delegate shows now.
     */
    public void updateDialog(String content, int progress) {
        loadingDialogDelegate.update(content, progress);
    }
}
