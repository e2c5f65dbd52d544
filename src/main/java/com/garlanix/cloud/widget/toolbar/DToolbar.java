/*
 * A toolbar widget that stacks an inner Toolbar above an upload-progress strip, both inflated from
 * one layout when the widget is built. Title, navigation and background calls are forwarded to the
 * inner Toolbar. setProgress fills the strip's bar, message and thumbnail from a DefaultProgress,
 * while showTransferView and hideTransferView only toggle the strip. The strip's stop button opens
 * a confirmation dialog, and confirming marks the transfer cancelled on the shared HMIAdapter,
 * hides the strip and asks the owner activity to cancel. setOwnerActivity must be called first,
 * because without an owner activity the stop button does nothing.
 */
package com.garlanix.cloud.widget.toolbar;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.disk.log.HMLog;
import com.garlanix.cloud.widget.dialog.GravityEnum;
import com.garlanix.cloud.widget.dialog.LoadingDialog;

import java.io.File;

public class DToolbar extends LinearLayoutCompat {
    private Context mContext;
    private Toolbar mToolbar;
    private View mCustomView;
    private SimpleDraweeView mThumbImg;
    private ProgressBar mProgressBar;
    private TextView mMessage;
    private ImageView mCancelButton;
    private RelativeLayout mProgressLayout;
    /**
     * Null until setOwnerActivity is called; it must also be a BaseActivity for the confirm action
     * to clear the uploading state and call its cancelUpload.
     */
    private Activity activity;

    public DToolbar(Context context) {
        this(context, null);
    }

    public DToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * createView runs inside the constructor, so every view field is assigned before any public
     * method can be called.
     */
    public DToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(VERTICAL);
        createView();
    }

    /**
     * Returns without showing anything when no owner activity is set.
     */
    private void cancelUpload() {
        if (activity != null) {
            new LoadingDialog.Builder(this.activity)
                    .title(this.activity.getString(R.string.backup))
                    .titleGravity(GravityEnum.CENTER)
                    .content(this.activity.getString(R.string.upload_cancel),0)
                    .contentGravity(GravityEnum.CENTER)
                    .positiveText(this.activity.getString(R.string.positive))
                    .onPositive(new LoadingDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                            // The cancel flag is set before the activity check below, so it is
                            // raised even when the owner is not a BaseActivity.
                            HMIAdapter.getInstance().setExCanceled(true);
                            dialog.dismiss();
                            if (mProgressLayout != null && mProgressLayout.getVisibility() == View.VISIBLE) {
                                mProgressLayout.setVisibility(View.GONE);
                            }
                            // The device manager's uploading flag is cleared before the activity's
                            // cancelUpload(true) runs.
                            if (DToolbar.this.activity != null && DToolbar.this.activity instanceof BaseActivity) {
                                DeviceManger deviceManger = ((BaseActivity)DToolbar.this.activity).getDeviceManger();
                                if (deviceManger != null) {
                                    deviceManger.setIsUploading(false);
                                }
                                ((BaseActivity)DToolbar.this.activity).cancelUpload(true);
                            }
                        }
                    }).negativeText(this.activity.getString(R.string.cancel))
                    .onNegative(new LoadingDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * A null or empty path hides the thumbnail and loads nothing. Any exception is only logged
     * with the path, which leaves the thumbnail's visibility as it was set just before the
     * failure.
     */
    private void showThumbImg(String path) {
        Uri uri = null;
        try {
            if (!TextUtils.isEmpty(path)) uri = Uri.fromFile(new File(path));
            if (uri == null) {
                if (mThumbImg.getVisibility() == View.VISIBLE) mThumbImg.setVisibility(View.GONE);
                return;
            } else {
                if (mThumbImg.getVisibility() != View.VISIBLE) mThumbImg.setVisibility(View.VISIBLE);
            }
            // Asks Fresco to decode at about 56 by 56 pixels instead of the file's full size.
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(56, 56))
                    .build();

            AbstractDraweeController ctrl = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest)
                    .setTapToRetryEnabled(false)
                    .setOldController(mThumbImg.getController())
                    .build();
            mThumbImg.setController(ctrl);
        } catch (Exception e) {
            new HMLog("DToolbar").w("devtag", " showThumbImg failed path = " + path);
        }
    }

    /**
     * Children added through this overload go into the inner Toolbar, not this layout. The
     * one-argument addView in createView resolves to the inherited method, which places the layout
     * inside this widget.
     */
    public void addView(View child, Toolbar.LayoutParams layoutParams) {
        if (mToolbar != null) {
            mToolbar.addView(child, layoutParams);
        }
    }

    public void createView() {
        // The layout is inflated without attaching it so that its views can be looked up first,
        // and it is added as a child at the end of this method.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.toolbar_custom_layout, this, false);
        mToolbar = (Toolbar)layout.findViewById(R.id.d_toolbar);
        mProgressLayout = (RelativeLayout)layout.findViewById(R.id.progress_layout);
        mProgressBar = (ProgressBar)layout.findViewById(R.id.progress_bar);
        mMessage = (TextView)layout.findViewById(R.id.progress_message);
        mCancelButton = (ImageView)layout.findViewById(R.id.progress_stop);
        mThumbImg = (SimpleDraweeView)layout.findViewById(R.id.progress_thumb);
        DeviceManger deviceManger = HMIAdapter.getInstance().getDeviceManger();
        // The strip's visibility is read once here from the device manager's current uploading
        // state. After construction it changes only through showTransferView, hideTransferView or
        // a confirmed cancel.
        mProgressLayout.setVisibility((deviceManger != null && deviceManger.isUploading()) ? VISIBLE : GONE);
        mCancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                cancelUpload();
            }
        });
        addView(layout);
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public void hideTransferView() {
        if (mProgressLayout != null) mProgressLayout.setVisibility(View.GONE);
    }

    /**
     * Only the inner Toolbar gets the background, and its alpha is then set to 0.7, which also
     * fades its title and icons. This container's own background is left unchanged.
     */
    @Override
    public void setBackgroundResource(int resId) {
        if (mToolbar != null) {
            mToolbar.setBackgroundResource(resId);
            mToolbar.setAlpha(0.7f);
        }
    }

    public void setNavigationIcon(int resId) {
        if (mToolbar != null) mToolbar.setNavigationIcon(resId);
    }

    public void setNavigationOnClickListener(final OnClickListener listener) {
        if (mToolbar != null) mToolbar.setNavigationOnClickListener(listener);
    }

    public void setOwnerActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * The percent is truncated by the int cast, so 42.9 becomes 42. This method does not change
     * the strip's visibility, so showTransferView is still needed for the progress to appear.
     */
    public synchronized void setProgress(DefaultProgress defaultProgress) {
        mProgressBar.setProgress((int)defaultProgress.getAllProgressPercent());
        mMessage.setText(defaultProgress.getMessage());
        showThumbImg(defaultProgress.getPath());
    }

    public void setTitle(String title) {
        if (mToolbar != null) mToolbar.setTitle(title);
    }

    /**
     * The strip is shown only when it is GONE, so a strip set to INVISIBLE stays hidden.
     */
    public void showTransferView() {
        if (mProgressLayout != null && mProgressLayout.getVisibility() == View.GONE) {
            mProgressLayout.setVisibility(View.VISIBLE);
        }
    }
}
