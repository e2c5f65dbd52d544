/*
 * Splash screen that shows a logo image picked by language and fades the whole view from 30% to
 * full opacity over DElAY_TIME ms. When the fade ends it opens MainActivity and finishes itself.
 */
package com.garlanix.cloud.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import com.garlanix.cloud.AppContext;
import com.garlanix.cloud.R;

public class LogoActivity extends Activity {
	private AlphaAnimation mAlphaAnim;//透明度动画
	private static int DElAY_TIME = 4000;//延时
	private Context mContext;

	private ImageView	mLoadLogoIv;
	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView for the window feature to apply.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		final View view = View.inflate(this, R.layout.activity_logo, null);
		setContentView(view);
		mContext = this;
		
		mLoadLogoIv = (ImageView)findViewById(R.id.logo_bg);
		
		String lang = AppContext.getCurLaunguage(mContext);
		
		// "CN" and "TW" each get their own image, and any other language gets the English one.
		if (lang.equals("CN")) {
			mLoadLogoIv.setImageResource(R.drawable.logo_bg);
		} else if (lang.equals("TW")) {
			mLoadLogoIv.setImageResource(R.drawable.logo_bg_tw);
		} else {
			mLoadLogoIv.setImageResource(R.drawable.logo_bg_en);
		}

		mAlphaAnim = new AlphaAnimation(0.3f, 1.0f);
		mAlphaAnim.setDuration(DElAY_TIME);
		mAlphaAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.clearAnimation();
				// The redirect fires only when the fade ends, so the splash delay equals the
				// animation duration.
				redirectTo();
			}
		});

		view.startAnimation(mAlphaAnim);
	}

	/**
	 * 功能：跳转.
	 * 
	 */
	private void redirectTo() {
		Intent intent = new Intent(mContext, MainActivity.class);
		startActivity(intent);
		// Finishing removes the splash, so pressing back in MainActivity does not return here.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
