/*
 * Base activity that hides the title bar, registers itself with AppManager when created and asks
 * AppManager to finish it when destroyed. It passes every touch through a gesture detector so that
 * a fast horizontal fling can close the activity, depending on mExitFlag and on the concrete class
 * name.
 */
package com.garlanix.cloud.ui;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Window;

import com.garlanix.cloud.AppManager;
import com.garlanix.cloud.helper.UIHelper;

public class BaseActivity extends SmsPermissionActivity {
	private GestureDetector mGestureDetector;
	private int mFlaggingWidth = 0;
	private Context mContext;
	private Boolean mExitFlag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The detector sees each event in dispatchTouchEvent, before any child view does.
		mGestureDetector = new GestureDetector(new TouchProcress());
		mFlaggingWidth = UIHelper.getScreenWidth(this) / 2;
		// Swipe-to-close is on by default, and subclasses can switch it off with
		// setExitFlag(false).
		mExitFlag = true;
		mContext = this;

		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onRequestPermission(boolean isSuccess){

	}

	public void setExitFlag(boolean flag) {
		mExitFlag = flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// When the detector reports the event as handled, the event is turned into a cancel so
		// that child views drop the gesture.
		if (mGestureDetector.onTouchEvent(event)) {
			event.setAction(MotionEvent.ACTION_CANCEL);
		}

		return super.dispatchTouchEvent(event);
	}

	private class TouchProcress extends
			GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			if (mExitFlag) {
				// k is how much faster the fling moves across than up or down. For example,
				// velocityX -2000 and velocityY 500 give k = 4, which passes the k >= 2 test
				// below.
				float k = Math.abs(velocityX / velocityY);
				if (Math.abs(e1.getX() - e2.getX()) > Math.abs(e1.getY()
						- e2.getY())
						&& (((e1.getX() - e2.getX()) >= -mFlaggingWidth) || ((e1
								.getX() - e2.getX()) <= mFlaggingWidth))) {

					// A negative e1.x - e2.x means the finger moved right. With a 1080 px screen,
					// the limit is 1080/3*-1 = -360, so a fling from x=100 to x=500 (-400)
					// qualifies.
					if (((e1.getX() - e2.getX()) <= UIHelper.getScreenWidth(mContext)/3*-1) && k >= 2) {
						String slefName = mContext.getClass().toString();
						// Class.toString() yields "class <full name>", so an indexOf above 0 means
						// the name appears after that prefix.
						if ((slefName.indexOf("MusicPlayerActivity") > 0)||
						    ((slefName.indexOf("HomeActivity") > 0) && (slefName.indexOf("InternetSet") < 0))) {
							Log.d("debug", "this activity is not exit");
						} else if (slefName.indexOf("HelpActivity") > 0) {
							Log.d("debug", "this activity is not exit");
						} else {
							finish();
						}
					} 
					else if((e1.getX() - e2.getX()) >= (UIHelper.getScreenWidth(mContext)/3)){
						Log.d("viewpager", "viewpager left" + k);
						String slefName = mContext.getClass().toString();
						if (slefName.indexOf("HelpActivity") > 0) {
							finish();
						}
					}
				}
			}
			return false;
		}
	}
}
