/*
 * Shows the state of a sync in one inflated layout: a percentage label and a progress bar while it
 * runs, a done label with a timestamp on success, and a message line that every state writes to.
 * Callers drive it with setSyncStart, then repeated setProgress calls, then setSyncSuccess or
 * setSyncError. Each of these only changes the visibility and text of the child views that
 * initView looked up.
 */
package com.garlanix.cloud.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.device.command.CommandProgress;
import com.garlanix.common.utils.DateUtils;
import com.garlanix.common.utils.StringUtils;

import java.util.Date;

public class  SyncProgressView extends LinearLayout {
    private  final static String TAG = SyncProgressView.class.getSimpleName(); ;
    private final static boolean DEBUG = false;
    private TextView syncProgressTextView;
    private TextView syncTextView;
    private TextView syncInfoTextView;
    private ProgressBar mainProgressBar;


    public SyncProgressView(Context context) {
        super(context, null);
        initView(context);
    }

    public SyncProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    /**
     * Must run before any setter, because the four child fields stay null until the layout is
     * inflated into this view and looked up by id.
     */
    private void initView(Context context) {
        inflate(context,R.layout.view_sync_progress,this);
        syncProgressTextView = (TextView) findViewById(R.id.syncProgressTextView);
        syncTextView = (TextView) findViewById(R.id.syncTextView);
        syncInfoTextView = (TextView) findViewById(R.id.syncInfoTextView);
        mainProgressBar = (ProgressBar) findViewById(R.id.mainProgressBar);
    }

    public void setSyncStart(){
        syncProgressTextView.setVisibility(VISIBLE);
        syncProgressTextView.setText("0.0%");
        syncTextView.setVisibility(INVISIBLE);;
        syncInfoTextView.setText("正在准备同步");
        mainProgressBar.setVisibility(VISIBLE);
        mainProgressBar.setProgress(0);
    }

    public  void setSyncSuccess(Date date){
        syncProgressTextView.setVisibility(INVISIBLE);
        mainProgressBar.setVisibility(INVISIBLE);
        syncTextView.setVisibility(VISIBLE);;
        syncTextView.setText("同步完成");
        syncInfoTextView.setText(DateUtils.formatDate(date,"yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Hides the percentage and the bar and writes the message. syncTextView keeps whatever
     * visibility the previous call left it with.
     */
    public void setSyncError(String errorMessage){
        syncProgressTextView.setVisibility(INVISIBLE);
        mainProgressBar.setVisibility(INVISIBLE);
        syncInfoTextView.setText(errorMessage);
    }

    public void setProgress(CommandProgress commandProgress){
        double progress = commandProgress.getProgressPercent();
        syncInfoTextView.setText(commandProgress.getMessage());
        // The label comes from the finish and total counts, not from getProgressPercent, so the
        // text and the bar are fed by two separate values. For example, 3 of 8 gives 37.5 before
        // StringUtils.transform2String formats it.
        syncProgressTextView.setText(StringUtils.transform2String(commandProgress.getFinishCount()*100.0/commandProgress.getTotalCount())+"%");
        mainProgressBar.setVisibility(VISIBLE);
        // The bar gets the percent truncated toward zero, so 37.9 shows as 37.
        mainProgressBar.setProgress((int) progress);
    }
}
