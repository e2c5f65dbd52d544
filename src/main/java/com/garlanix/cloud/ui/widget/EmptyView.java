/*
 * A RelativeLayout built in code for empty lists: a grey message pinned to the top centre and an
 * optional button below it that starts the camera through CameraHelper. initView creates both
 * children hidden and also hides the layout itself. Callers use setText to fill the message and
 * choose whether the button shows, and setCameraType to pick photo or video capture. setText never
 * changes the layout's own visibility, so it stays GONE until a caller shows it.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.camera.CameraHelper;
import com.garlanix.cloud.model.CaptureType;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.utils.ViewUtils;

public class EmptyView extends RelativeLayout implements View.OnClickListener {

    TextView textView;
    Button click;

    private Context context;

    /**
     * Defaults to photo capture until setCameraType picks another type.
     */
    CaptureType captureType = CaptureType.CAMERA;
    CameraHelper cameraHelper;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        cameraHelper = CameraHelper.getInstance(context);
        initView();
    }

    private void initView() {
        textView = new TextView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Asks to fill the parent in both directions; a parent can still replace these params when
        // it adds the view.
        setLayoutParams(lp);

        // The text height is fixed to the bottom_view_text dimension rather than wrapping its
        // content.
        LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) context.getResources().getDimension(R.dimen.bottom_view_text));
        textView.setTextColor(context.getResources().getColor(R.color.grey_500));
        lp1.addRule(ALIGN_PARENT_TOP);
        lp1.addRule(CENTER_HORIZONTAL);
		textView.setLayoutParams(lp1);
        // Indexes 0 and 1 keep the message first and the button second among the children.
        addView(textView, 0, lp1);

        click = new Button(context);
        click.setText(R.string.open_camera);
        click.setTextColor(context.getResources().getColor(R.color.red_500));
        click.setBackgroundResource(R.drawable.delete_button_normal);
        // The button is half the screen width, and its height is the select_all_height dimension.
        LayoutParams lp2 = new LayoutParams(ViewUtils.getScreenWidth(context) / 2, (int) context.getResources().getDimension(R.dimen.select_all_height));
        lp2.addRule(CENTER_HORIZONTAL);
        // lp2 has no BELOW rule, so a top margin equal to the text height puts the button just
        // under the message.
        lp2.topMargin = (int) context.getResources().getDimension(R.dimen.bottom_view_text);
        click.setLayoutParams(lp2);
        click.setOnClickListener(this);
        click.setVisibility(View.GONE);
        addView(click, 1, lp2);
        setVisibility(View.GONE);
    }
    
    @Override
    public void onClick(View v) {
        // Only the button is given this listener, so this branch handles its taps.
        if (v.getId() == click.getId()) {
            ToastUtils.show(context, R.string.open_camera);
            cameraHelper.startCamera(captureType);
        }
    }
    
    /**
     * Photo maps to CAMERA and Video to VIDEO; any other FileType leaves the previous capture type
     * unchanged.
     */
    public void setCameraType(FileType fileType) {
        if (fileType == FileType.Photo) {
            captureType = CaptureType.CAMERA;
        } else if (fileType == FileType.Video) {
            captureType = CaptureType.VIDEO;
        }
    }

    /**
     * The null check guards calls made before initView has built the children; once they exist,
     * the message is always made visible.
     */
    public void setText(int resId, boolean isBtVisible) {
        if (textView != null && click != null) {
            textView.setText(context.getString(resId));
            textView.setVisibility(View.VISIBLE);
            if (isBtVisible) {
                click.setVisibility(View.VISIBLE);
            } else {
                click.setVisibility(View.GONE);
            }
        }
    }
}
