/*
 * Builds and sizes this app's custom dialogs, relays progress and text updates to them, scales
 * design pixel values to the current screen, and bundles toasts, intent launches, list height
 * fitting and input checks as static helpers. Dialogs live in three static slots: mHameDialog for
 * notice and password dialogs, mHameProgDialog for progress dialogs and mFirmwareUpdateDlg for the
 * firmware dialog. Each show method dismisses a dialog still showing in its slot before storing a
 * new one, and the setter and getter forwarders do nothing or return a default while their slot is
 * null. Nearly all dialog sizes pass through computerBigScaleForHeight, which multiplies a value
 * by screen height over 1280 in portrait or over 700 otherwise. Show a dialog before calling its
 * forwarders, or the updates are silently dropped.
 */
package com.garlanix.cloud.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import com.garlanix.cloud.AppConfig;
import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;
import com.garlanix.cloud.api.FileUtil;
import com.garlanix.cloud.bean.DiskInfo;
import com.garlanix.cloud.bean.PhoneInfo;
import com.garlanix.cloud.observer.ConfirmationDialogObserver;
import com.garlanix.cloud.observer.DialogClickObserver;
import com.garlanix.cloud.observer.InputDialogObserver;
import com.garlanix.cloud.ui.CloudDiskActivity;
import com.garlanix.cloud.ui.FirmwareUpdateDialog;
import com.garlanix.cloud.ui.SetAccessPermissionsActivity;
import com.garlanix.cloud.ui.SetWifiNameActivity;
import com.garlanix.cloud.ui.SetWifiPasswordActivity;
import com.garlanix.cloud.widget.HameDialog;
import com.garlanix.cloud.widget.HameDialog.HameDialogListener;
import com.garlanix.cloud.widget.InputEditText;

public class UIHelper {
	/**
	 * Reference portrait screen (480 wide, 800 high) that getScreenWidthScale and
	 * getScreenHeightScale divide the real screen by; in landscape the two values are used
	 * swapped.
	 */
	public static final float BASE_SCREEN_WIDTH = 480;
	public static final float BASE_SCREEN_HEIGHT = 800;
	
	/**
	 * Larger reference size for the "Big" scale methods: computerBigScaleForHeight divides the
	 * screen height by 1280 in portrait and by 700 in any other orientation.
	 */
	public static final float BASE_BIG_SCREEN_WIDTH = 700;
	public static final float BASE_BIG_SCREEN_HEIGHT = 1280;

	
	public static final int BASE_MARGIN = 5;
	public static final int BASE_LEFT_RIGHT_MARGIN = 10;
	
	public static final int BASE_TOP_ADV_HEIGHT = 240;
	public static final int BASE_TOP_ADV_WIDTH_LAND = 800;
	public static final int BASE_TOP_ADV_HEIGHT_LAND = 184;	
	public static final int BASE_TOP_ADV_WIDTH = 480;
	
	public static final int BASE_SMALL_BUTTON_LEFT_MARGIN = 20;
	
	public static final int HOME_TOP_MARGIN = 30;
	
	// 字号
	public static final int TITLE_SIZE = 18;
	
	public static final int PAGE_SIZE = 21;
	public static final int ONLINE_PLAYLIST_PAGE_SIZE = 21;
	public static final int XIAMI_ALBUM_LIST_PAGE_SIZE = 15;
	
	public static final int LISTVIEW_DATA_MORE = 0x01;  
	public static final int LISTVIEW_DATA_LOADING = 0x02;  
	public static final int LISTVIEW_DATA_FULL = 0x03;  
	public static final int LISTVIEW_DATA_EMPTY = 0x04; 
	
	public static int mKeyUpFlag = 0;
	
	/**
	 * Slot for the notice or password dialog on screen. The show methods dismiss it only while it
	 * is showing; a dialog that is no longer showing is just overwritten, and hideDialog clears
	 * the slot.
	 */
	public static HameDialog mHameDialog = null;
	/**
	 * Slot read by every setProg and getProg forwarder below, so those calls reach whichever
	 * progress dialog was shown last.
	 */
	public static HameDialog mHameProgDialog = null;
	/**
	 * Created lazily by showFirmwareUpdateDialog and reused by later calls until
	 * hideFirmwareUpdateDialog dismisses it and clears the slot.
	 */
	public static FirmwareUpdateDialog mFirmwareUpdateDlg = null;
	public static boolean mSmsChecked = false;
	public static boolean mPhotoChecked = false;
	public static boolean mVideoChecked = false;

	
	/**
	 * Shows a round progress layout with no click listener. The layout must contain progress_round
	 * and progress_round_tv, or findViewById returns null and the getLayoutParams calls throw. On
	 * a 1920-pixel-high portrait screen the scale is 1.5, so the spinner becomes 390 by 390 and
	 * the window 795 by 450.
	 */
	public static void showDialog(Context context, int layoutId){    	
		// Dismissing first keeps a single notice dialog on screen and lets the static slot point
		// at the new one.
		if(mHameDialog != null && mHameDialog.isShowing()) {
			mHameDialog.dismiss();
			mHameDialog = null;
		}
		mHameDialog = new HameDialog(context, R.style.NoticeDialog);

		// Inflating with a null parent drops the root's XML layout params, so the window size is
		// set explicitly further down.
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		mHameDialog.setContentView(view);
		
		
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight = UIHelper.computerBigScaleForHeight(context, 260);
 		       
        ProgressBar prob = (ProgressBar)view.findViewById(R.id.progress_round);
        TextView  progText= (TextView)view.findViewById(R.id.progress_round_tv);
        
        // These params are changed in place before the first layout pass, so the new sizes apply
        // when the dialog is shown.
        prob.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 260); 
		prob.getLayoutParams().width = UIHelper.computerBigScaleForHeight(context, 260);
		
		progText.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 30); 
		progText.getLayoutParams().width = UIHelper.computerBigScaleForHeight(context, 100);
		
		// Gravity and size go into the window attributes; setAttributes pushes them to the window
		// before show.
		Window dialogWindow = mHameDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    lp.width = (int) computerBigScaleForHeight(context, 530); //设置宽度
	    lp.height = (int) computerBigScaleForHeight(context, 300);
        dialogWindow.setAttributes(lp);
        mHameDialog.show();
    }
	
	/**
	 * Forwards each click reported by HameDialog to the observer with the clicked view id and null
	 * data, then dismisses. This variant needs dialog_tip_info_layout in the layout, while the
	 * button bar is optional.
	 */
	public static void showDialog(Context context, int layoutId, final DialogClickObserver observer){    	
		if(mHameDialog != null && mHameDialog.isShowing()) {
			mHameDialog.dismiss();
			mHameDialog = null;
		}
		mHameDialog = new HameDialog(context, R.style.NoticeDialog, new HameDialogListener() {
			
			@Override
			public void onClick(View view) {		
				try {
					// The observer runs before dismiss, so if it throws, the catch skips dismiss
					// and the dialog stays up. mHameDialog is read at click time, so the dismiss
					// hits whatever dialog the slot holds at that moment.
					observer.onDialogClick(view.getId(), null);		
					mHameDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		});
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		mHameDialog.setContentView(view);
		
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight = UIHelper.computerBigScaleForHeight(context, 260);
		RelativeLayout tipLayout = (RelativeLayout)view.findViewById(R.id.dialog_tip_info_layout);
 		
		tipLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 260); 
		
		RelativeLayout opRela = (RelativeLayout)view.findViewById(R.id.dialog_opt_layout);   
		// When the button bar exists, the two buttons split the dialog width evenly: 630 scaled by
		// 1.5 is 945, so each button is 472 pixels wide.
		if (opRela != null) {
			opRela.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 160);
			
			TextView leftBt = (TextView)view.findViewById(R.id.dialog_enter);
	        TextView rightBt = (TextView)view.findViewById(R.id.dialog_cancle); 
	        
	        leftBt.getLayoutParams().width = dialogWidth / 2;
	        rightBt.getLayoutParams().width = dialogWidth / 2;
	        
	        leftBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
	        rightBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
		}

		Window dialogWindow = mHameDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    // The window is 630 by 420 design units, taller than the 260-unit tip area plus the
	    // 160-unit button bar it holds.
	    lp.width = (int) computerBigScaleForHeight(context, 630); //设置宽度
	    lp.height = (int) computerBigScaleForHeight(context, 420);
        dialogWindow.setAttributes(lp); 
        mHameDialog.show(); 
    }
	
	
	/**
	 * Same as the observer variant above, but msg is written into dialog_tip_info, and both the
	 * tip area and the button bar may be missing from the layout.
	 */
	public static void showDialog(Context context, String msg, int layoutId, final DialogClickObserver observer){    	
		if(mHameDialog != null && mHameDialog.isShowing()) {
			mHameDialog.dismiss();
			mHameDialog = null;
		}
		
		mHameDialog = new HameDialog(context, R.style.NoticeDialog, new HameDialogListener() {
			
			@Override
			public void onClick(View view) {
				try {
					observer.onDialogClick(view.getId(), null);
					mHameDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
	
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		mHameDialog.setContentView(view);
		
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight = UIHelper.computerBigScaleForHeight(context, 260);
		RelativeLayout tipLayout = (RelativeLayout)view.findViewById(R.id.dialog_tip_info_layout);
 		RelativeLayout opRela = (RelativeLayout)view.findViewById(R.id.dialog_opt_layout); 
 		
 		// The tip text view is looked up only when its container exists, so layouts without a tip
 		// area skip the message.
 		if (tipLayout != null) {
 			tipLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 260);
 			TextView mContentInfo = (TextView)view.findViewById(R.id.dialog_tip_info);
 			mContentInfo.setText(msg);    			 
 		}
        
		if (opRela != null) {
			opRela.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 160);
			
			TextView leftBt = (TextView)view.findViewById(R.id.dialog_enter);
	        TextView rightBt = (TextView)view.findViewById(R.id.dialog_cancle); 
	        
	        leftBt.getLayoutParams().width = dialogWidth / 2;
	        rightBt.getLayoutParams().width = dialogWidth / 2;
	        
	        leftBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
	        rightBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
		}
		
		Window dialogWindow = mHameDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    lp.width = (int) computerBigScaleForHeight(context, 630); //设置宽度
	    lp.height = (int) computerBigScaleForHeight(context, 420);
	    
        dialogWindow.setAttributes(lp); 
        mHameDialog.show();
    }
	    
	/**
	 * Passes the caller's data back to the observer on each click, and turns off cancelling so
	 * neither the back key nor an outside touch closes the dialog; it closes only after a reported
	 * click.
	 */
	public static void showDialog(Context context, int layoutId, String infoString, final DialogClickObserver observer, final Object data){    	
		if(mHameDialog != null && mHameDialog.isShowing()) {
			mHameDialog.dismiss();
			mHameDialog = null;
		}
		
		mHameDialog = new HameDialog(context, R.style.NoticeDialog, new HameDialogListener() {
			
			@Override
			public void onClick(View view) {
				try {
					// Returning the captured data with the clicked id lets one observer tell which
					// item the confirmation was for.
					observer.onDialogClick(view.getId(), data);
					mHameDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		});
				
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		mHameDialog.setContentView(view);
		
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight = UIHelper.computerBigScaleForHeight(context, 260);
		RelativeLayout tipLayout = (RelativeLayout)view.findViewById(R.id.dialog_tip_info_layout);
		if (tipLayout != null) {
			tipLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 260); 
			TextView mContentInfo = (TextView)view.findViewById(R.id.dialog_tip_info);
			mContentInfo.setText(infoString);    			 
		}
        
        RelativeLayout opRela = (RelativeLayout)view.findViewById(R.id.dialog_opt_layout);   
		if (opRela != null) {
			opRela.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 160);
			
			TextView leftBt = (TextView)view.findViewById(R.id.dialog_enter);
	        TextView rightBt = (TextView)view.findViewById(R.id.dialog_cancle); 
	        
	        leftBt.getLayoutParams().width = dialogWidth / 2;
	        rightBt.getLayoutParams().width = dialogWidth / 2;
	        
	        leftBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
	        rightBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
		}
		
		Window dialogWindow = mHameDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    lp.width = UIHelper.computerBigScaleForHeight(context, 630); //设置宽度
	    lp.height = UIHelper.computerBigScaleForHeight(context, 420);
        
        // With cancelling off, a layout without clickable views leaves this dialog open until
        // hideDialog is called.
        mHameDialog.setCancelable(false);
        mHameDialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(lp); 
        mHameDialog.show();
    }
    
    /**
     * Only a showing dialog is dismissed and cleared; a dialog that was created but is not showing
     * stays referenced.
     */
    public static void hideProgDialog(){
		if(mHameProgDialog != null && mHameProgDialog.isShowing()) {
			mHameProgDialog.dismiss();
			mHameProgDialog = null;
		}
    }
    
    public static void hideDialog(){
		if(mHameDialog != null && mHameDialog.isShowing()) {
			mHameDialog.dismiss();
			mHameDialog = null;
		}
    }
	
	/**
	 * Shows a progress dialog in mHameProgDialog. isCloseFlag goes to the HameDialog constructor
	 * and also decides whether the close button is sized. The layout may hold a progress header
	 * (progress_dialog_layout_sub) or a delete confirmation bar (local_delete_dialog_layout); each
	 * block sizes only what it finds.
	 */
	public static void showProgDialog(Context context, int layoutId, String infoString, final DialogClickObserver observer, final boolean isCloseFlag){    	
		if(mHameProgDialog != null && mHameProgDialog.isShowing()) {
			mHameProgDialog.dismiss();
			mHameProgDialog = null;
		}
		
		mHameProgDialog = new HameDialog(context, R.style.NoticeDialog, new HameDialogListener() {
			
			@Override
			public void onClick(View view) {
				try {
					observer.onDialogClick(view.getId(), null);
					// Only the cancel button closes the dialog; other clicks reach the observer
					// and leave it open for further progress updates or hideProgDialog.
					if (view.getId() == R.id.dialog_cancle) {
						Log.e("uihelper", "点击取消");
						mHameProgDialog.dismiss();
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}, isCloseFlag);
		
		// The header is later stretched to this full 630 by 420 window, so its children are placed
		// with margins inside it.
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight = UIHelper.computerBigScaleForHeight(context, 420);
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		mHameProgDialog.setContentView(view);
		
		Window dialogWindow = mHameProgDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    lp.width = UIHelper.computerBigScaleForHeight(context, 630); //设置宽度
	    lp.height = UIHelper.computerBigScaleForHeight(context, 420);
        dialogWindow.setAttributes(lp);
		
		LinearLayout tipLayout = (LinearLayout)view.findViewById(R.id.local_delete_dialog_content);
        RelativeLayout opRela = (RelativeLayout)view.findViewById(R.id.local_delete_dialog_layout); 

        RelativeLayout headLin = (RelativeLayout)view.findViewById(R.id.progress_dialog_layout_sub); 
        TextView mProgTipView = (TextView)view.findViewById(R.id.progress_dialog_tip);          	     
        TextView mProgTextView = (TextView)view.findViewById(R.id.progress_dialog_tip_info);
        ProgressBar mProgressBar = (ProgressBar)view.findViewById(R.id.progress_dialog_progress);
        Button mProgTextClose = (Button)view.findViewById(R.id.progress_dialog_tip_close);
        
        if (headLin != null) {
        	headLin.getLayoutParams().width = dialogWidth;
 			headLin.getLayoutParams().height = dialogHeight;  

 			// The cast requires the tip view's parent to be a RelativeLayout, and the tip view
 			// must exist whenever the header does.
 			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mProgTipView.getLayoutParams();   
            lp1.topMargin = UIHelper.computerBigScaleForHeight(context, 20);
            mProgTipView.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 70);

            if (mProgTextView != null ) {
        		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mProgTextView.getLayoutParams();   
                lp2.topMargin = UIHelper.computerBigScaleForHeight(context, 30);
                mProgTextView.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 70);
                mProgTextView.setVisibility(View.VISIBLE);
                // The text is stored in the dialog through setProgText and also set on the view,
                // so both hold the same string from the start.
                mHameProgDialog.setProgText(infoString);
	 			mProgTextView.setText(infoString);       	 			
        	}  
            
            if (mProgressBar != null) {
            	RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();   
                lp3.topMargin = UIHelper.computerBigScaleForHeight(context, 20);
                mProgressBar.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 10);
            }
        	
 		}
        
        
	    // The delete-confirmation content area is fixed at 210 design units when present.
	    if (tipLayout != null) {
	    	tipLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 210);	    	
	    }
 		
		// In the delete-confirmation shape, progress_dialog_tip_info is overwritten with the
		// delete_local_files string, replacing infoString, so that view must exist here too.
		if (opRela != null) {
			RelativeLayout.LayoutParams lpOpt = (RelativeLayout.LayoutParams) opRela.getLayoutParams();   
            lpOpt.bottomMargin = UIHelper.computerBigScaleForHeight(context, 15);

			mProgTextView.setText(R.string.delete_local_files);
			opRela.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 100);
			
			TextView leftBt = (TextView)view.findViewById(R.id.dialog_enter);
	        TextView rightBt = (TextView)view.findViewById(R.id.dialog_cancle); 
	        
	        leftBt.getLayoutParams().width = dialogWidth / 2;
	        rightBt.getLayoutParams().width = dialogWidth / 2;
	        
	        leftBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 100); 
	        rightBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 100); 
		}
        
		// The close button is sized only when it exists and isCloseFlag is true; otherwise it
		// keeps its XML size.
		if (mProgTextClose != null && isCloseFlag) {
			 
			 RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) mProgTextClose.getLayoutParams();   
	         lp4.bottomMargin = UIHelper.computerBigScaleForHeight(context, 20);
	         mProgTextClose.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 80);
	         mProgTextClose.getLayoutParams().width = UIHelper.computerBigScaleForHeight(context, 140);	
		}
		// Neither back key nor outside touch closes it, so it ends through the cancel click or
		// hideProgDialog.
		mHameProgDialog.setCanceledOnTouchOutside(false);
        mHameProgDialog.setCancelable(false);

        mHameProgDialog.show();
    }
	
	
	//还原进度对话框
	public static void showProgRestoreDialog(Context context, int layoutId, String[] infoStrings, final DialogClickObserver observer, final boolean isCloseFlag){    	
		// Builds the restore progress dialog with the same click rules as showProgDialog and a
		// taller window (500 units). When the header exists, infoStrings[0] becomes the tip text,
		// so the array needs at least one element; no other entry is read. The old dialog is
		// dismissed first so the forwarders target the new one.
		if(mHameProgDialog != null && mHameProgDialog.isShowing()) {
			mHameProgDialog.dismiss();
			mHameProgDialog = null;
		}
		
		mHameProgDialog = new HameDialog(context, R.style.NoticeDialog, new HameDialogListener() {
			
			@Override
			public void onClick(View view) {
				try {
					observer.onDialogClick(view.getId(), null);
					if (view.getId() == R.id.dialog_cancle) {
						Log.e("uihelper", "点击取消");
						mHameProgDialog.dismiss();
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}				
			}
		}, isCloseFlag);
		
		// The header is set to 630 by 420 while the window is 500 high, leaving 80 units below it.
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight = UIHelper.computerBigScaleForHeight(context, 420);
		View view = LayoutInflater.from(context).inflate(layoutId, null);
		mHameProgDialog.setContentView(view);
		
		Window dialogWindow = mHameProgDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    lp.width = UIHelper.computerBigScaleForHeight(context, 630); //设置宽度
	    lp.height = UIHelper.computerBigScaleForHeight(context, 500);
        dialogWindow.setAttributes(lp);
	    
        RelativeLayout headLin = (RelativeLayout)view.findViewById(R.id.progress_dialog_layout_sub); 
        TextView mProgTipView = (TextView)view.findViewById(R.id.progress_dialog_tip);    
        Button mProgTextClose = (Button)view.findViewById(R.id.progress_dialog_tip_close);
        
        if (headLin != null) {
        	RelativeLayout mProgRestoreLayout = (RelativeLayout)view.findViewById(R.id.restore_progress_layout);
        	TextView mProgRestoreView = (TextView)view.findViewById(R.id.progress_dialog_tip_info);

            headLin.getLayoutParams().width = dialogWidth;
 			headLin.getLayoutParams().height = dialogHeight;	
 			

 			RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mProgTipView.getLayoutParams();   
            lp1.topMargin = UIHelper.computerBigScaleForHeight(context, 20);
            mProgTipView.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 70);
 			
 			// The tip string is stored in the dialog and set on the view, so later setProgTipText
 			// calls start from the same text.
 			mHameProgDialog.setProgTipText(infoStrings[0]);
 			mProgTipView.setText(infoStrings[0]);
            	 			
        	// The restore bar block is optional, but inside it the progress bar and its text view
        	// must both exist.
        	if (mProgRestoreLayout != null ) {
            	ProgressBar mProgressBar = (ProgressBar)view.findViewById(R.id.progress_dialog_progress);
            	TextView mRestoreBarText = (TextView)view.findViewById(R.id.restore_progressbar_text);
        		
            	RelativeLayout.LayoutParams r_lp = (RelativeLayout.LayoutParams) mProgRestoreLayout.getLayoutParams();   
                r_lp.topMargin = UIHelper.computerBigScaleForHeight(context, 10);
                mProgRestoreLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140);

                mProgressBar.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 10);
                mProgressBar.getLayoutParams().width = UIHelper.computerBigScaleForHeight(context, 400);
                
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mRestoreBarText.getLayoutParams();   
                lp2.topMargin = UIHelper.computerBigScaleForHeight(context, 5);
                mRestoreBarText.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 55);
                
            }

        	// The info line under the bar is kept at 40 units with a 10-unit top gap.
        	if (mProgRestoreView != null ) {
        		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mProgRestoreView.getLayoutParams();   
                lp2.topMargin = UIHelper.computerBigScaleForHeight(context, 10);
                mProgRestoreView.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 40);

        	}        	
	        
	        // Unlike showProgDialog, the close button here is placed with a top margin rather than
	        // a bottom margin.
	        if (mProgTextClose != null && isCloseFlag) {
				 
				RelativeLayout.LayoutParams lpClose = (RelativeLayout.LayoutParams) mProgTextClose.getLayoutParams();   
				lpClose.topMargin = UIHelper.computerBigScaleForHeight(context, 20);
				mProgTextClose.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 80);
				mProgTextClose.getLayoutParams().width = UIHelper.computerBigScaleForHeight(context, 140);	
			}
			
 		}
        
        mHameProgDialog.setCancelable(false);
        mHameProgDialog.setCanceledOnTouchOutside(false);
        mHameProgDialog.show();
    }

	
	/**
	 * Each forwarder from here down acts on the dialog held by mHameProgDialog at call time; with
	 * no dialog, the setters do nothing.
	 */
	public static void setProgressBarClose() {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgressBarClose();
	}
	
	
	public static void showProgTextClose(int isGone) {
		if (mHameProgDialog != null)
			mHameProgDialog.showProgTextClose(isGone);
	}
	
	public static void setProTextClose(String str) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgTextClose(str);
	}
	
	/**
	 * Returns an empty string when no progress dialog exists, the same result as an empty label.
	 */
	public static String getProTextClose() {
		String str = "";
		if (mHameProgDialog != null)
			str = mHameProgDialog.getProgTextClose();
		return str;
	}
	
	
	public static void setProgDialogPro(int p) {
		if (mHameProgDialog != null)
			mHameProgDialog.onProgress(p);
	}
	
	public static void setProgDialogProMax(int p) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgMax(p);
	}
	
	/**
	 * Both getters return 0 while no progress dialog exists.
	 */
	public static int getProgDialogProMax() {
		int max = 0;
		if (mHameProgDialog != null)
			max = mHameProgDialog.getProgMax();
		return max;
	}
	
	public static int getProgDialogPro() {
		int p = 0;
		if (mHameProgDialog != null)
			p = mHameProgDialog.getProgress();
		return p;
	}
	
	
	/**
	 * The int overloads take string resource ids and the String overloads take literal text; the
	 * tip text is the part showProgRestoreDialog fills from infoStrings[0].
	 */
	public static void setProgDialogText(int strId) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgText(strId);
	}
	
	public static void setProgDialogText(String str) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgText(str);
	}
	
	public static void setProgTipText(int strId) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgTipText(strId);
	}

	public static void setProgTipText(String str) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgTipText(str);
	}
	
	public static void setProgSubText(int strId) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgSubText(strId);
	}
	
	public static void setProgSubText(String str) {
		if (mHameProgDialog != null)
			mHameProgDialog.setProgSubText(str);
	}
	
	
	/**
	 * 显示消息(short)
	 * 
	 * @param cont
	 * @param msg
	 */
	public static void ToastMessage(Context cont, String msg) {
		// Short toast at the system default position.
		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Resolves the resource id first (an unknown id throws Resources.NotFoundException) and
	 * centers the toast, unlike the String overload.
	 */
	public static void ToastMessage(Context cont, int msg) {
		String msgStr = cont.getResources().getString(msg);
		Toast toast = Toast.makeText(cont, msgStr, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * Width in pixels of the default display in the current orientation, from Display.getWidth, so
	 * rotating the device swaps what this and getScreenHeight return.
	 */
	public static int getScreenWidth(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return display.getWidth();
	}
	
	public static int getScreenHeight(Context ctx) {
		WindowManager wm = (WindowManager) ctx
		.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		return display.getHeight();
	}
	
	/**
	 * Reads the internal status_bar_height dimension id by reflection on
	 * com.android.internal.R$dimen, then resolves it to pixels through the context's resources. If
	 * any step fails, such as a missing class or field or denied access, the trace is printed and
	 * 0 is returned.
	 */
	public static int getScreenTopBarHeight(Context ctx) {		
		Class<?> c = null;  
		Object obj = null;  
		Field field = null;  
		int x = 0;  
		int statusBarHeight = 0;
		try {  
			c = Class.forName("com.android.internal.R$dimen");  
			obj = c.newInstance();  
			field = c.getField("status_bar_height");  
			// The field value is the resource id; it is read through toString and parseInt before
			// getDimensionPixelSize turns it into pixels.
			x = Integer.parseInt(field.get(obj).toString());  
			statusBarHeight = ctx.getResources().getDimensionPixelSize(x);  
		} catch (Exception e) {  
			e.printStackTrace();   
		}
		return statusBarHeight;
	}
	
	/**
	 * Orientation 1 is Configuration.ORIENTATION_PORTRAIT. In portrait the width is divided by
	 * 480, otherwise by 800: a 720-wide portrait screen gives 1.5, and a 1280-wide landscape
	 * screen gives 1.6.
	 */
	public static float getScreenWidthScale(Context ctx, int orientation) {
		float scale =  1;
		if (orientation == 1) {
			scale = (float)getScreenWidth(ctx) / BASE_SCREEN_WIDTH;
		} else {
			scale = (float)getScreenWidth(ctx) / BASE_SCREEN_HEIGHT;
		}
		return scale;
	}
	
	
	/**
	 * In portrait the height is divided by 800, otherwise by 480: a 1280-high portrait screen
	 * gives 1.6.
	 */
	public static float getScreenHeightScale(Context ctx, int orientation) {
		float scale =  1;
		int hh = UIHelper.getScreenHeight(ctx);
		
		
		if (orientation == 1) {
			scale = (float)hh / BASE_SCREEN_HEIGHT;
		} else {
			scale = (float)hh / BASE_SCREEN_WIDTH;
		}
		return scale;
	}
	
	/**
	 * Scales by the width ratio and truncates toward zero: on a 720-wide portrait screen, 10
	 * becomes 15 and 3 becomes 4.
	 */
	public static int computerScale(Context ctx, int px) {
		int orientation = ctx.getResources().getConfiguration().orientation;
		
		return (int)(px * getScreenWidthScale(ctx, orientation));
	}
	
	public static int computerScaleForHeight(Context ctx, int px) {
		int orientation = ctx.getResources().getConfiguration().orientation;
		return (int)(px * getScreenHeightScale(ctx, orientation));
	}
	
	/**
	 * Walks the tree recursively. Buttons are tested before TextView because Button extends
	 * TextView; this order gives buttons one size less than other text. setTextSize without a unit
	 * uses sp.
	 */
	public static void changeViewSize(Context context, ViewGroup viewGroup, int baseRate ) {

		int newSize =  UIHelper.adjustFontSize(context, baseRate);
			
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View v = viewGroup.getChildAt(i);

			if (v instanceof ViewGroup) {
				changeViewSize(context, (ViewGroup) v, baseRate);
			} else if (v instanceof Button) {
				((Button) v).setTextSize(newSize - 1);
			} else if (v instanceof TextView) {
				((TextView) v).setTextSize(newSize);
			}
		}
	}
	
	/**
	 * Uses the longer screen side, so the result does not change with rotation. rate times that
	 * side over 320, with a floor of 15: rate 10 on a 1920 side gives 60, and rate 2 on an 800
	 * side gives 5, raised to 15.
	 */
	public static int adjustFontSize(Context context, int rate) {
		int baseSize;

		baseSize = getScreenWidth(context) > getScreenHeight(context) ? getScreenWidth(context) : getScreenHeight(context);

		rate = (int) ((float) rate * baseSize / 320);
	
		if (rate < 15) {
			rate = 15;
		}
		return rate;
	}
	
	/**
	 * Always uses the portrait width ratio whatever the real orientation: on a 720-wide screen, 18
	 * becomes 27.
	 */
	public static int computerFontSize(Context ctx, int fontSize) {
		float scale = getScreenWidthScale(ctx, 1);
		int size = (int)(scale * fontSize);
		
		return size;
		
	}
	
	public static int getDensityDpi(WindowManager wm) {
		DisplayMetrics dm=new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return dm.densityDpi;
	}
	
	/**
	 * Physical diagonal in inches from pixels over the per-axis dpi, with 6.0 as the cutoff. A
	 * 1080 by 1920 screen at 480 dpi on both axes gives sqrt(2.25² + 4²) ≈ 4.59, so it returns
	 * false.
	 */
	public static boolean isPad(Context ctx) {
		WindowManager wm = (WindowManager) ctx
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		double screenInches = Math.sqrt(x + y);// 屏幕尺寸
		if (screenInches >= 6.0) {
			return true;
		}
		return false;
	}
	/**
	 * Opens the system chooser for a plain-text share; the subject gets a fixed prefix and the
	 * body is the title, a space, then the URL.
	 */
	public static void showShareMore(Activity context,String title,String url) {
	    //调用系统默认的分享
	    Intent intent=new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_SUBJECT, "分享："+title);
	    intent.putExtra(Intent.EXTRA_TEXT, title+" "+url);
	    context.startActivity(Intent.createChooser(intent, "选择分享")); 
	}
	
	/**
	 * If no app handles the URI or the launch fails, the exception is printed and nothing else
	 * happens.
	 */
	public static void openBrowser(Context context,String url){
		try{
		    Uri uri = Uri.parse(url);
           Intent intent = new Intent(Intent.ACTION_VIEW,uri);
           context.startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * 获取文本的长度
	 * @param text
	 * @param size
	 * @return
	 */
	public static float getTextWidth(String text, float size){
        // Measures with a fresh TextPaint at the given pixel size and the default typeface, so
        // views using another typeface can render a different width.
        TextPaint paint = new TextPaint();
        paint.setTextSize(size);
        float textWidth = paint.measureText(text);
        return textWidth;
	}
	/**
	 * True for the large and xlarge screen size buckets, since the masked size values are ordered.
	 */
	public static boolean isTablet(Context context) {
	    return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	/**
	 * Diagonal in dp divided by 160, an inch estimate from the density bucket rather than the
	 * exact dpi: 1080 by 1920 at density 3.0 gives 2202.9 / 480 ≈ 4.59.
	 */
	public static double getScreenPhysicalSize(Activity ctx) {
	    DisplayMetrics dm = new DisplayMetrics();
	        ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);

	        double diagonalPixels = Math.sqrt(Math.pow(dm.widthPixels, 2) + Math.pow(dm.heightPixels, 2));
	        return diagonalPixels / (160 * dm.density);
	}
	
	/**
	 * Both branches divide by BASE_BIG_SCREEN_HEIGHT, so the result is screen width over 1280 in
	 * any orientation.
	 */
	public static float getScreenWidthBigScale(Context ctx, int orientation) {
		float scale =  1;
		if (orientation == 1) {
			scale = (float)getScreenWidth(ctx) / BASE_BIG_SCREEN_HEIGHT;
		} else {
			scale = (float)getScreenWidth(ctx) / BASE_BIG_SCREEN_HEIGHT;
		}
		return scale;
	}
	
	/**
	 * Portrait divides the height by 1280 and any other orientation by 700, so dialog sizes keep a
	 * similar share of the shorter screen side after rotation.
	 */
	public static float getScreenHeightBigScale(Context ctx, int orientation) {
		float scale =  1;
		int hh = UIHelper.getScreenHeight(ctx);
		
		
		if (orientation == 1) {
			scale = (float)hh / BASE_BIG_SCREEN_HEIGHT;
		} else {
			scale = (float)hh / BASE_BIG_SCREEN_WIDTH;
		}
		return scale;
	}
	
	/**
	 * Scales baseRate by display height over realPicSize, truncating: 20 with a 1920-pixel height
	 * and 1280 gives 30. realPicSize 0 gives float infinity, which the int cast turns into
	 * Integer.MAX_VALUE (or 0 when baseRate is 0).
	 */
	public static int getFontSizeByPic(Context context, int baseRate, int realPicSize) {
		int rate;
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		int baseSize = dm.heightPixels;

		rate = (int) ((float) baseRate * baseSize / realPicSize);
	
		return rate;
	}
	
	/**
	 * The main sizing function for the dialogs above. A 1920-high portrait screen scales 630 to
	 * 945, and a 1080-high landscape screen scales 420 to 648.
	 */
	public static int computerBigScaleForHeight(Context ctx, int px) {
		int orientation = ctx.getResources().getConfiguration().orientation;
		return (int)(px * getScreenHeightBigScale(ctx, orientation));
	}
	
	/**
	 * Build.VERSION.SDK is a numeric string here; overridePendingTransition affects the transition
	 * started just before by startActivity or finish.
	 */
	public static void setAnimationLeft2Right(Activity curActivity) {
		int sdkVersion = Integer.valueOf(Build.VERSION.SDK);
    	if (sdkVersion >= 5) {
    		curActivity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    	}
	}
	
	
	/**
	 * Fits a ListView to its content. measure(0, 0) measures each item with UNSPECIFIED specs, and
	 * the height becomes the item sum plus dividers between items plus 20. Three 100-pixel items
	 * with a 2-pixel divider give 324, while 300 is returned. Items that throw while measuring add
	 * nothing; a null adapter is logged and leaves the height unchanged.
	 */
	public static int setListViewHeightBasedOnChildren(ListView listView) {   
		int  totalHeight = 0;	
        ListAdapter listAdapter = listView.getAdapter();   
        
        if (listAdapter != null) {   
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) {   
                // A null convertView makes the adapter create a fresh view per position just for
                // measuring.
                View listItem = listAdapter.getView(i, null, listView);
                if ( listItem != null ) {
	                try {
		                listItem.measure(0, 0);
		                totalHeight += listItem.getMeasuredHeight();   
	                } catch (Exception e) {	                	
	                	e.printStackTrace();
	                }
                }               
            }   
            
            ViewGroup.LayoutParams params = listView.getLayoutParams();   
            // With an empty adapter the divider term is negative, so the height becomes 20 minus
            // one divider height.
            params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1)) + 20;   
            
            listView.setLayoutParams(params);   
         
        }   else {
        	 	 Log.e("debug_height", "listAdapter == null");     	 
		}
        
        return totalHeight;
    }
	
	/**
	 * Assumes three columns and measures only the first item of each full row; integer division
	 * means a last row with fewer than three items adds no height. With 7 items 150 high and 10
	 * spacing, 2 rows give 320 and 300 is returned.
	 */
	@SuppressLint("NewApi")
	public static int setGridViewHeightBasedOnChildren(GridView gridView) {
		int  totalHeight = 0;		
        ListAdapter listAdapter = gridView.getAdapter();   
        
        if (listAdapter != null) {           	
        	int len = listAdapter.getCount();
        	for (int i = 0; i < len / 3; i++) {
                int position = i * 3;
                View listItem = listAdapter.getView(position, null, gridView);
                if ( listItem != null ) {
	                try {
		                listItem.measure(0, 0);
		                totalHeight += listItem.getMeasuredHeight(); 		                
	                } catch (Exception e) {	                	
	                	e.printStackTrace();
	                }
		         }    
           }

            ViewGroup.LayoutParams params = gridView.getLayoutParams();
            // getVerticalSpacing exists only from API 16, which is why NewApi is suppressed; older
            // devices use a fixed 20 pixels per row instead.
            int version = Integer.parseInt(PhoneHelper.getDeviceSDK()); 
            if (version >= 16) {
            	params.height = totalHeight + gridView.getVerticalSpacing() * (len / 3);
            } else {
            	params.height = totalHeight + (len / 3) * 20;
            }            
            gridView.setLayoutParams(params);  
            
        }
        return totalHeight;
    }    
	/**
	 * Sends a broadcast with this custom action through AppContext.sendHameBroadcast instead of
	 * opening a screen; the receivers of that action handle it.
	 */
	public static void callInputPassword(Context context) {
		Intent intent = new Intent("com.garlanix.cloud.input.pass");
		AppContext.sendHameBroadcast(intent);
	}
	
	/**
	 * This launcher and the two below start their screens with explicit intents that carry no
	 * extras.
	 */
	public static void callSetAccessPermission(Context context) {
		Intent inputIntent = new Intent(context, SetAccessPermissionsActivity.class);
		context.startActivity(inputIntent);
	}	
	
	public static void callSetWifiPassword(Context context) {
		Intent inputIntent = new Intent(context, SetWifiPasswordActivity.class);
		context.startActivity(inputIntent);
	}
	
	public static void callSetWifiName(Context context) {
		Intent inputIntent = new Intent(context, SetWifiNameActivity.class);
		context.startActivity(inputIntent);
	}
	/**
	 * Passing a PhoneInfo to putExtra requires it to be Serializable or Parcelable;
	 * CloudDiskActivity reads it under the key "phone".
	 */
	public static void callCloudDiskInfo(Context context, PhoneInfo phone) {
		Intent intent = new Intent(context, CloudDiskActivity.class);
		intent.putExtra("phone", phone);
		context.startActivity(intent);
	}
	
	/**
	 * On the enter button, the typed password is saved for the current cloud disk's MAC through
	 * AppConfig, then initDevice runs on a new thread so it does not block the click handler.
	 * Every click dismisses, unless an exception is thrown first.
	 */
	public static void showInputPassword(final Context context) {
		if (mHameDialog != null && mHameDialog.isShowing()) {
			mHameDialog.dismiss();
			mHameDialog = null;
		}
			
		// The view is inflated before the listener is created so the click handler can capture it
		// and read the edit field from it.
		final View view= LayoutInflater.from(context).inflate(R.layout.input_pass_layout, null);

		mHameDialog = new HameDialog(context, R.style.NoticeDialog, new HameDialogListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (v.getId() == R.id.dialog_enter) {
						InputEditText inputview = (InputEditText)view.findViewById(R.id.input_pass_edit);
						String password = inputview.getText().toString();
						final DiskInfo disk =  AppContext.mDiskHelper.getCurCloudDisk();	
						AppConfig.setUserPassForDevice(context, disk.mac, password);	
						new Thread(new Runnable() {
							@Override
							public void run() {
								if (disk != null)
									disk.initDevice(context);
								
							}								
						}).start();
					}
					mHameDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		}); 

		
		mHameDialog.setContentView(view);
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight =  UIHelper.computerBigScaleForHeight(context, 420);
		
		RelativeLayout tipLayout = (RelativeLayout)view.findViewById(R.id.input_pass_edit_layout);
		
		// Unlike the showDialog variants, every sub-view here is required; a layout without one
		// throws on getLayoutParams.
		tipLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 280);
		RelativeLayout opRela = (RelativeLayout)view.findViewById(R.id.input_pass_button_layout);   
		opRela.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140);
		
		InputEditText inputview = (InputEditText)view.findViewById(R.id.input_pass_edit);
		inputview.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 90);

        TextView leftBt = (TextView)view.findViewById(R.id.dialog_enter);
        TextView rightBt = (TextView)view.findViewById(R.id.dialog_cancle);
        
        leftBt.getLayoutParams().width = dialogWidth / 2;
        rightBt.getLayoutParams().width = dialogWidth / 2;
        
        leftBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
        rightBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140);
        
		Window dialogWindow = mHameDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    // Window is 630 by 420 design units, the same values used for the button widths.
	    lp.width = dialogWidth; //设置宽度
	    lp.height = dialogHeight;  
        // An outside touch does not close this dialog, but the back key still does because
        // setCancelable is not called.
        mHameDialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(lp);
        mHameDialog.show();					
    }		

	
	/**
	 * Shows a summary of another phone (four item counts, its name and last time) with a password
	 * field. On enter, the typed text is written into the caller's PhoneInfo and passed to the
	 * observer, which may be null; every click then dismisses.
	 */
	public static void showInputPasswordForOtherPhone(final Context context, final PhoneInfo phone, final InputDialogObserver observer) {
		if (mHameDialog != null && mHameDialog.isShowing()) {
			mHameDialog.dismiss();
			mHameDialog = null;
		}
			
		final View view= LayoutInflater.from(context).inflate(R.layout.input_pass_for_other_phone_layout, null);

		mHameDialog = new HameDialog(context, R.style.NoticeDialog, new HameDialogListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if (v.getId() == R.id.dialog_enter) {
						InputEditText inputview = (InputEditText)view.findViewById(R.id.input_pass_for_other_phone_edit);
						// The password is stored on the passed object itself, so the caller sees
						// it even without an observer.
						phone.password = inputview.getText().toString();
						if (observer != null)
							observer.onClick(v.getId(), phone);
					}
					mHameDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}			
			}
		});
		mHameDialog.setContentView(view);
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight =  UIHelper.computerBigScaleForHeight(context, 420);
		
		RelativeLayout tipLayout = (RelativeLayout)view.findViewById(R.id.input_pass_for_other_phone_edit_layout);
		
		tipLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 280);
		RelativeLayout opRela = (RelativeLayout)view.findViewById(R.id.input_pass_for_other_phone_button_layout);   
	
		opRela.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140);
		
		InputEditText inputview = (InputEditText)view.findViewById(R.id.input_pass_for_other_phone_edit);
		inputview.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 90);

        TextView leftBt = (TextView)view.findViewById(R.id.dialog_enter);
        TextView rightBt = (TextView)view.findViewById(R.id.dialog_cancle);
        
        leftBt.getLayoutParams().width = dialogWidth / 2;
        rightBt.getLayoutParams().width = dialogWidth / 2;
    
        leftBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
        rightBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140);
        
        // The cast requires the edit area's parent to be a RelativeLayout; both side margins get
        // the same scaled 20 units.
        RelativeLayout.LayoutParams layoutlp = (RelativeLayout.LayoutParams) tipLayout.getLayoutParams();
        
		layoutlp.leftMargin = layoutlp.rightMargin = UIHelper.computerBigScaleForHeight(context, 20);
        
        
        TextView contacts = (TextView)view.findViewById(R.id.input_pass_for_other_phone_contacts_info);
        TextView sms = (TextView)view.findViewById(R.id.input_pass_for_other_phone_sms_info);
        TextView photo = (TextView)view.findViewById(R.id.input_pass_for_other_phone_photo_info);
        TextView video = (TextView)view.findViewById(R.id.input_pass_for_other_phone_video_info);
        TextView deviceName = (TextView)view.findViewById(R.id.input_pass_for_other_phone_name);
        ImageView flagImage = (ImageView)view.findViewById(R.id.input_pass_for_other_phone_name_image);
        TextView lastTime = (TextView)view.findViewById(R.id.input_pass_for_other_phone_lasttime_title);
        
        flagImage.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 31);
        flagImage.getLayoutParams().width = UIHelper.computerBigScaleForHeight(context, 31);
        
        // Each line is the count, a space, then the localized label, so a contacts count of 12
        // shows as 12 followed by the contacts string. The four fields on phone must be non-null.
        String info = String.valueOf(phone.contacts.number) + " " + context.getResources().getText(R.string.contacts);
        contacts.setText(info);
        info = String.valueOf(phone.sms.number) + " " + context.getResources().getText(R.string.sms);
        sms.setText(info);
        info = String.valueOf(phone.photo.number) + " " + context.getResources().getText(R.string.photo);
        photo.setText(info);
        info = String.valueOf(phone.video.number) + " " + context.getResources().getText(R.string.video);
        video.setText(info);
        
        deviceName.setText(phone.name);
        lastTime.setText(phone.lastTime);
        

		Window dialogWindow = mHameDialog.getWindow();
	    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
	    dialogWindow.setGravity(Gravity.CENTER);
	    lp.width = dialogWidth; //设置宽度
	    lp.height = dialogHeight;  
        mHameDialog.setCanceledOnTouchOutside(false);
        dialogWindow.setAttributes(lp);
        mHameDialog.show();					
    }	

	/**
	 * Checks in order: null or empty, then whitespace-only, then rules by inputName. For "name", a
	 * false result from inputIsContainSpecialChar is rejected and the length must be 1 to 32. Any
	 * other non-null inputName is treated as a password with 8 to 63 characters. With a null
	 * inputName, only containSpecialCharOrNot is checked. Each failure shows a toast, hides the
	 * progress dialog and returns false.
	 */
	public static boolean inputIsCanUse(Context context,String input,String inputName){
    	boolean flagBoolean=false;
    	if(input==null || input.equals("")){
    		Toast.makeText(context, R.string.empty_error, Toast.LENGTH_SHORT).show();
			hideProgDialog();
    	}else if(input.trim().equals("")){
    		Toast.makeText(context, R.string.spaces_error, Toast.LENGTH_SHORT).show();
    		hideProgDialog();
    	}else{
    		  if(inputName!=null){
    			    if(inputName.equals("name")){
        				  if(!FileUtil.inputIsContainSpecialChar(input,inputName)){
        					  Toast.makeText(context, R.string.modify_name_can_not_enter_the_special_chars, Toast.LENGTH_SHORT).show();
        					  hideProgDialog();
        				  }else{
        					  // Both bounds are inclusive: 32 characters pass and 33 fail.
        					  if(input.length()>32 || input.length()<1){
        						  Toast.makeText(context, R.string.modify_name_length_invalid, Toast.LENGTH_SHORT).show();
        						  hideProgDialog();
        					  }else{
        						  flagBoolean=true;
        					  }
        				  }
        			  }else{
        				  if(!FileUtil.inputIsContainSpecialChar(input,inputName)){
        					  Toast.makeText(context, R.string.modify_password_can_not_enter_the_special_chars, Toast.LENGTH_SHORT).show();
        					  hideProgDialog();
        				  }else{
        					  // Both bounds are inclusive: "abc" fails at length 3, while 8 and 63
        					  // characters pass.
        					  if(input.length()>63 || input.length()<8){
        						  Toast.makeText(context, R.string.modify_pass_length_invalid, Toast.LENGTH_SHORT).show();
        						  hideProgDialog();
        					  }else{
        						  flagBoolean=true;
        					  }
        				  }
        			   }
    		  }else{
    			  boolean b=FileUtil.containSpecialCharOrNot(input);
      			    if(b){
      				    Toast.makeText(context, R.string.can_not_enter_the_special_chars, Toast.LENGTH_SHORT).show();
      					hideProgDialog();
      				}else {
      					flagBoolean=true;
      				}
    		  }
    	}
    	return flagBoolean;
    	
    }
	
	/**
	 * Later calls reuse the existing dialog and ignore the new version strings; only the status is
	 * applied. The status is set after show.
	 */
	public static void showFirmwareUpdateDialog(Context context, int status, String lastVersion, String currentVersion) {
		if (mFirmwareUpdateDlg == null) {
			mFirmwareUpdateDlg = FirmwareUpdateDialog.createDialog(context, lastVersion, currentVersion);
		}
		mFirmwareUpdateDlg.show();
		mFirmwareUpdateDlg.setStatus(status);		
	}
	
	/**
	 * This forwarder and the ones below update the firmware dialog only while one exists.
	 */
	public static void setFirmwareVersion(String version) {
		if (mFirmwareUpdateDlg != null) {
			mFirmwareUpdateDlg.setCurrentVersion(version);
		}
	}
	
	public static void setFirmwareStatus(int status) {
		if (mFirmwareUpdateDlg != null) {
			mFirmwareUpdateDlg.setStatus(status);
		}
	}
	
	public static void setDownloadDone(String version) {
		if (mFirmwareUpdateDlg != null) {
			mFirmwareUpdateDlg.setDownloadDone(version);
		}
	}
	
	public static void setFirmwareUpdateProgress(int total, int progress, int stauts) {
		if (mFirmwareUpdateDlg != null) {
			mFirmwareUpdateDlg.setProgress(total, progress);
			mFirmwareUpdateDlg.setStatus(stauts);
		}
	}
	
	/**
	 * Only a showing dialog is dismissed and cleared; a hidden one stays and is reused by the next
	 * showFirmwareUpdateDialog.
	 */
	public static void hideFirmwareUpdateDialog() {
		if (mFirmwareUpdateDlg != null && mFirmwareUpdateDlg.isShowing()) {
			mFirmwareUpdateDlg.dismiss();
			mFirmwareUpdateDlg = null;
		}
	}
	
	/**
	 * Builds a fresh AlertDialog that is not stored in any slot, so hideDialog cannot close it.
	 * The left button calls cancel() and the right button agree(data), each after dismissing. The
	 * layout must contain dialog_opt_layout, since both buttons are used without null checks.
	 */
	public static void confirmationDialog(final Context context, String title, String message, String bottonLeftText, String buttonCenterText, final Object data, final ConfirmationDialogObserver observer){
		View view= LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
		int dialogWidth = UIHelper.computerBigScaleForHeight(context, 630);
		int dialogHeight = UIHelper.computerBigScaleForHeight(context, 260);
		RelativeLayout tipLayout = (RelativeLayout)view.findViewById(R.id.dialog_tip_info_layout);
 		RelativeLayout opRela = (RelativeLayout)view.findViewById(R.id.dialog_opt_layout);
 		TextView leftBt=null,rightBt=null;
 		
 		if (tipLayout != null) {
 			tipLayout.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 260);
 			TextView mContentInfo = (TextView)view.findViewById(R.id.dialog_tip_info);
 			mContentInfo.setText(message);    			 
 		}
    
		if (opRela != null) {
			opRela.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 160);	
			leftBt = (TextView)view.findViewById(R.id.dialog_enter);
	        rightBt = (TextView)view.findViewById(R.id.dialog_cancle); 
	        
	        leftBt.getLayoutParams().width = dialogWidth / 2;
	        rightBt.getLayoutParams().width = dialogWidth / 2;
	        
	        leftBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
	        rightBt.getLayoutParams().height = UIHelper.computerBigScaleForHeight(context, 140); 
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		// Zero spacing lets the custom view fill the alert without the builder's default padding.
		dialog.setView(view, 0, 0, 0, 0);	
		
		leftBt.setText(bottonLeftText);
		leftBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				observer.cancel();
			}
		});
		
		rightBt.setText(buttonCenterText);
		rightBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				observer.agree(data);
			}
		});
		
		dialog.setCanceledOnTouchOutside(false);
		// The window exists once create has run, so the size can be set here before show.
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    dialog.getWindow().setGravity(Gravity.CENTER);
	    lp.width = UIHelper.computerBigScaleForHeight(context, 630); //设置宽度
	    lp.height = UIHelper.computerBigScaleForHeight(context, 420);
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}
}
