/*
 * Dialog reused with several layouts: onCreate looks up the views of each possible layout (enter
 * and cancel, a progress bar with tip texts and a close button, three delete-choice checkboxes)
 * and wires only those found. The OK, cancel and close clicks go to one HameDialogListener,
 * progress arrives through OptProgressObserver.onProgress, and the checkboxes write into static
 * flags on UIHelper. Every setter and getter checks its view for null, so calls are no-ops when
 * the layout lacks the view or after hideView.
 */
package com.garlanix.cloud.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garlanix.cloud.R;
import com.garlanix.cloud.helper.UIHelper;
import com.garlanix.cloud.observer.OptProgressObserver;

public class HameDialog extends Dialog implements android.view.View.OnClickListener, OptProgressObserver {
    Context context;
    /**
     * Receives every click this dialog wires up; only the three-argument and longer constructors
     * set it.
     */
    private HameDialogListener listener;
    private Object object;
    /**
     * When true, the close button in progress layouts forwards its clicks to the listener.
     */
    private boolean visable = false;
    private ProgressBar mOptProgress ;
    private TextView mProgTextView ;
    private TextView mProgTipTextView ;
    private TextView mProgTvSub ;
    private Button mProgTextClose ;

    public HameDialog(Context context) {
        super(context);
        this.context = context;
    }

    public HameDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    public HameDialog(Context context,int theme,HameDialogListener listener) {
        super(context,theme);
        this.context = context;
        this.listener = listener;
    }

    public HameDialog(Context context,int theme,HameDialogListener listener,Object object) {
        super(context,theme);
        this.context = context;
        this.listener = listener;
        this.object = object;
    }

    public HameDialog(Context context,int theme,HameDialogListener listener,boolean visable) {
        super(context,theme);
        this.context = context;
        this.listener = listener;
        this.visable = visable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView enter = (TextView) findViewById(R.id.dialog_enter);
        TextView cancel = (TextView) findViewById(R.id.dialog_cancle);
        mProgTextClose = (Button) findViewById(R.id.progress_dialog_tip_close) ;
        mOptProgress = (ProgressBar) findViewById(R.id.progress_dialog_progress) ;
        mProgTipTextView = (TextView) findViewById(R.id.progress_dialog_tip) ;
        mProgTextView = (TextView) findViewById(R.id.progress_dialog_tip_info) ;
        mProgTvSub = (TextView) findViewById(R.id.restore_progressbar_text) ;
        CheckBox cbSMS = (CheckBox) findViewById(R.id.local_delete_dialog_content_1) ;
		CheckBox cbPhoto = (CheckBox) findViewById(R.id.local_delete_dialog_content_2) ;
		CheckBox cbVideo = (CheckBox) findViewById(R.id.local_delete_dialog_content_3) ;
		
        Log.e("hcloud", "dislog onCreate" ) ;
        // Both must exist; the focus request makes enter the default target.
        if (enter != null && cancel != null) {

            enter.setOnClickListener(this);
            cancel.setOnClickListener(this);
            enter.requestFocus();
        }
        
        // Without the visable flag the close button is shown but its clicks do nothing.
        if(mProgTextClose != null && visable) {
            
            mProgTextClose.setOnClickListener(this) ;
        }
        
        // The flags on UIHelper change only when a box is toggled, so a box that starts checked
        // and is never touched leaves its flag as it was.
        if(cbSMS != null && cbPhoto != null && cbVideo != null) {
        	
        	cbSMS.setOnCheckedChangeListener(mOnCheckedChangeListener) ;
        	cbPhoto.setOnCheckedChangeListener(mOnCheckedChangeListener) ;
        	cbVideo.setOnCheckedChangeListener(mOnCheckedChangeListener) ;
        }
    }
    
    /**
     * Drops the references only; the views stay on screen, but later setter calls do nothing and
     * the getters return their defaults.
     */
    public void hideView() {
    	 if(mOptProgress != null) {
             mOptProgress = null ;
         }
    	 
    	 if(mProgTextClose != null) {
    		 mProgTextClose = null ;
    	 }
    	 
    	 if(mProgTextView != null) {
             mProgTextView = null ;
         }
    	 
    	 if(mProgTipTextView != null) {
             mProgTipTextView = null ;
         }
         
         if(mProgTvSub != null) {
              mProgTvSub = null ;
         }
    }
    
    public void setProgressBarClose() {
    	if(mOptProgress != null){
            mOptProgress.setVisibility(View.GONE); 
       }
    }
    
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void showProgTextClose(int visable) {
    	if(mProgTextClose != null) {
    		 mProgTextClose.setVisibility(visable) ;
    	 }
    }
    
    public void setProgTextClose(String text) {
    	if(mProgTextClose != null) {
    		 mProgTextClose.setText(text) ;
    	 }
    }
    
    /**
     * Returns an empty string when the layout has no close button.
     */
    public String getProgTextClose() {
    	String text = "";
    	if(mProgTextClose != null) {
    		text = mProgTextClose.getText().toString() ;
   	 	}
    	
    	return text ;
    }

    @Override
    public void onClick(View v) {
        // Enter, cancel and close all come here; the listener tells them apart by view id.
        listener.onClick(v);
    }

    public interface HameDialogListener{
        public void onClick(View v);
    }

	@Override
	public void onProgress(int value) {
		 if(mOptProgress != null){
             mOptProgress.setProgress(value); 
         }
	}
	
	/**
	 * Returns 0 when there is no progress bar, the same as a bar at its start.
	 */
	public int getProgress() {
		 int pro = 0 ;
		 if(mOptProgress != null){
			pro = mOptProgress.getProgress(); 
	     }
		 
		 return pro ;
	}
    
    public void setProgText(int id) {
    	if(mProgTextView != null) {
    		mProgTextView.setText(id) ;
    	}
    }
    
    public void setProgText(String text) {
    	if(mProgTextView != null) {
    		mProgTextView.setText(text) ;
    	}
    }
    
    public void setProgTipText(int id) {
    	if(mProgTipTextView != null) {
    		mProgTipTextView.setText(id) ;
    	}
    }
    
    public void setProgTipText(String text) {
    	if(mProgTipTextView != null) {
    		mProgTipTextView.setText(text) ;
    	}
    }
    
    public void setProgSubText(int id) {
    	if(mProgTvSub != null) {
    		mProgTvSub.setText(id) ;
    	}
    }
    
    public void setProgSubText(String text) {
    	if(mProgTvSub != null) {
    		mProgTvSub.setText(text) ;
    	}
    }
    
    public void setProgMax(int max) {
    	if(mOptProgress != null) {
    		mOptProgress.setMax(max) ;
    	}
    }
    
    public int getProgMax() {
    	int max = 0 ;
    	if(mOptProgress != null) {
    		max = mOptProgress.getMax() ;
    	}
    	return max ;
    }
    
    /**
     * Maps each checkbox id to its own static flag on UIHelper, which other code reads after the
     * dialog closes.
     */
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

			
			if(buttonView.getId() ==  R.id.local_delete_dialog_content_1) {
				if(isChecked) {
					Log.e("hcloud", "短信被选中" ) ;
					UIHelper.mSmsChecked = true ;
				}else {
					Log.e("hcloud", "短信被取消选中" ) ;
					UIHelper.mSmsChecked = false ;
				}
			}else if(buttonView.getId() ==  R.id.local_delete_dialog_content_2) {
				if(isChecked) {
					Log.e("hcloud", "图片被选中" ) ;
					UIHelper.mPhotoChecked = true ;
				}else {
					Log.e("hcloud", "图片被取消选中" ) ;
					UIHelper.mPhotoChecked = false ;
				}
			}else if(buttonView.getId() ==  R.id.local_delete_dialog_content_3) {
				if(isChecked) {
					Log.e("hcloud", "视频被选中" ) ;
					UIHelper.mVideoChecked = true ;
				}else {
					Log.e("hcloud", "视频被取消选中" ) ;
					UIHelper.mVideoChecked = false ;
				}
			}
		}
	};

}
