/*
 * A sync status panel: an image stepping through 32 frames, a large percentage text and two info
 * lines, all inflated from main_sync_layout by initLayout during construction. Callers move it
 * through states. setSyncStart resets to 0.0% and the first frame, setProgress applies each
 * CommandProgress update, and setSyncSuccess or setSyncError end a run with a timestamp or a
 * message and the first frame again. Contact and SMS work is measured by item counts, other file
 * types by sizes. The frame comes from max (100 by default) and the counter temp, which survives
 * between calls.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.cloud.model.enums.FileType;
import com.garlanix.cloud.utils.AppConfig;
import com.garlanix.common.utils.DateUtils;
import com.garlanix.common.utils.StringUtils;

import java.util.Date;

public class SyncProgressBar extends RelativeLayout {

    private Context mContext;
    private ImageView imageView;
    private TextView largeProgressTv, midInfoTv, subInfoTv;
    /**
     * contact_max and contact_progress are only stored and returned by their accessors;
     * setProgress does not read them.
     */
    private int max, contact_max, contact_progress;
    private double progress;
    private boolean running = false;
    private LayoutInflater mLayoutInflater;
    /**
     * Index of the next frame setProgress advances to; it starts at 1, is reset to 1 at 0% and at
     * or above max, and otherwise grows by one per advancing call.
     */
    private int temp = 1;

    /**
     * 32 frames, indexes 0 to 31; index 0 is shown at start, success and error, index 31 at or
     * above max.
     */
    private int[] imgResId = new int[]{R.drawable.loaddialog0, R.drawable.loaddialog1, R.drawable.loaddialog2, R.drawable.loaddialog3,
            R.drawable.loaddialog4, R.drawable.loaddialog5, R.drawable.loaddialog6, R.drawable.loaddialog7,
            R.drawable.loaddialog8, R.drawable.loaddialog9, R.drawable.loaddialog10, R.drawable.loaddialog11,
            R.drawable.loaddialog12, R.drawable.loaddialog13, R.drawable.loaddialog14, R.drawable.loaddialog15,
            R.drawable.loaddialog16, R.drawable.loaddialog17, R.drawable.loaddialog18, R.drawable.loaddialog19,
            R.drawable.loaddialog20, R.drawable.loaddialog21, R.drawable.loaddialog22, R.drawable.loaddialog23,
            R.drawable.loaddialog24, R.drawable.loaddialog25, R.drawable.loaddialog26, R.drawable.loaddialog27,
            R.drawable.loaddialog28, R.drawable.loaddialog29, R.drawable.loaddialog30, R.drawable.loaddialog31};

    public SyncProgressBar(Context context) {
        this(context, null);
        this.mContext = context;
    }

    public SyncProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.mContext = context;
    }

    /**
     * The shorter constructors chain here, so every instance inflates its layout and gets max 100
     * through initLayout.
     */
    public SyncProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        initLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    public void setContactMax(int contactMax) {
        this.contact_max = contactMax;
    }

    public int getContactMax() {
        return this.contact_max;
    }

    synchronized public int getContactProgress() {
        return contact_progress;
    }

    synchronized public void setContactProgress(int contactProgress) {
        this.contact_progress = contactProgress;
    }

    synchronized public double getProgress() {
        return progress;
    }

    /**
     * The percent text and the frame are derived separately: the text from the raw finished/total
     * ratio, the frame from the percent the CommandProgress reports.
     */
    synchronized public void setProgress(CommandProgress commandProgress) {
        int progress = 0;
        midInfoTv.setVisibility(View.VISIBLE);

        if (commandProgress != null) {

            try {
                if (commandProgress.getFileType().equals(FileType.ContactFile) || commandProgress.getFileType().equals(FileType.SmsFile)) {
                    midInfoTv.setText(commandProgress.getMessage());
                    // Set only when the total is positive, so a zero total leaves the previous
                    // text; 25 of 200 contacts gives 12.5, passed to transform2String and followed
                    // by "%".
                    if (commandProgress.getTotalCount() > 0) {
                        largeProgressTv.setText(StringUtils.transform2String((commandProgress.getFinishCount() * 100.0 / commandProgress.getTotalCount())) + "%");
                    }
                    progress = (int) commandProgress.getProgressPercent();
                } else {
                    midInfoTv.setText(commandProgress.getAllMessage());
                    if (commandProgress.getTotalSize() > 0) {
                        largeProgressTv.setText(StringUtils.transform2String((commandProgress.getFinishSize() * 100.0 / commandProgress.getTotalSize())) + "%");
                    }
                    progress = (int) commandProgress.getAllProgressPercent();
                }
            } catch (Exception e) {
                Log.i("tester", " e getFileType= " + commandProgress.getFileType() + "commandProgress = "
                        + commandProgress.toString());
            }
            subInfoTv.setVisibility(View.INVISIBLE);
            if (progress < 0) {
                throw new IllegalArgumentException("progress not less than 0");
            }
            if (progress > max) {
                running = false;
                progress = max;
                setImageBg(imgResId[imgResId.length - 1]);
                temp = 1;
            } else if (progress <= max) {
                running = true;
                this.progress = progress;
                // max / imgResId.length is integer division before widening, so with max 100 num
                // is 3.0, not 3.125.
                float num = max / imgResId.length;
                // No branch depends on i and each one breaks, so the outcome is settled on the
                // first pass; if none matches, the image is left as it was.
                for (int i = 0; i < imgResId.length; i++) {
                    if (progress == 0) {
                        setImageBg(imgResId[0]);
                        temp = 1;
                        break;
                    } else if (progress >= max) {
                        setImageBg(imgResId[imgResId.length - 1]);
                        temp = 1;
                        break;
                    } else if (progress >= temp * num) {
                        // temp can pass 31 near the top of the range (temp 32 at 96% with num 3),
                        // so the index is clamped to the last frame.
                        setImageBg(temp > 31 ? imgResId[31] : imgResId[temp]);
                        temp = temp + 1;
                        break;
                    }

                }

            }

        }
    }

    public void initLayout() {
        // Inflated with attachToRoot false and then added explicitly; the four child views are
        // looked up on the inflated tree.
        View itemView = mLayoutInflater.inflate(R.layout.main_sync_layout, this, false);
        imageView = (ImageView) itemView.findViewById(R.id.main_sync_img);
        largeProgressTv = (TextView) itemView.findViewById(R.id.main_sync_progress_text);
        midInfoTv = (TextView) itemView.findViewById(R.id.main_sync_text);
        subInfoTv = (TextView) itemView.findViewById(R.id.main_sync_info);
        addView(itemView);
        setVisibility(View.VISIBLE);
        setImageBg(imgResId[0]);
        setMax(100);
    }

    public void setSyncStart() {
        largeProgressTv.setVisibility(View.VISIBLE);
        largeProgressTv.setText("0.0%");
        subInfoTv.setVisibility(View.GONE);
        midInfoTv.setText(R.string.sync_prepare_loading);
        setImageBg(imgResId[0]);
    }

    public void setSyncSuccess(Date date) {

        largeProgressTv.setVisibility(View.GONE);
        subInfoTv.setVisibility(View.VISIBLE);
        midInfoTv.setText(R.string.last_sync);
        // The formatted timestamp is both shown and saved through AppConfig.setLastSyncDate, so
        // the saved value is exactly this string.
        String text = DateUtils.formatDate(date, "yyyy-MM-dd HH:mm:ss");
        subInfoTv.setText(text);
        setImageBg(imgResId[0]);
        AppConfig.setLastSyncDate(mContext, text);
    }

    public void setSyncError(String in) {
        largeProgressTv.setVisibility(View.GONE);
        midInfoTv.setText(in);
        setImageBg(imgResId[0]);
    }

    synchronized public void setImageBg(int id) {
        if (imageView != null)
            imageView.setImageResource(id);
    }

    synchronized public void setLargeProgressText(String text) {
        if (largeProgressTv != null)
            largeProgressTv.setText(text);
    }

    synchronized public void setMidInfoTv(String text) {
        if (midInfoTv != null)
            midInfoTv.setText(text);
    }

    /**
     * Unlike the other text setters this also makes the sub line visible, since setSyncStart and
     * setProgress hide it.
     */
    synchronized public void setSubInfoTv(String text) {
        if (subInfoTv != null) {
            subInfoTv.setText(text);
            subInfoTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

}
