/*
 * Splash screen that picks a logo by the locale's country, fades the whole layout from 0.3 to full
 * opacity over DElAY_TIME ms (2000), and when the fade ends starts MainActivity and finishes
 * itself so back does not return here.
 */
package com.garlanix.cloud.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.garlanix.cloud.R;

/**
 * 启动页面
 */
public class LogoActivity extends Activity {

    private AlphaAnimation aa;
    private Context mContext;
    private static int DElAY_TIME = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View view = View.inflate(this, R.layout.activity_logo, null);
        setContentView(view);
        mContext = this;
        ImageView logo = (ImageView) findViewById(R.id.logo_login);
        String lang = getResources().getConfiguration().locale.getCountry();
        // Matched on country code: one containing "CN" gets logo_bg, "TW" gets logo_bg_tw, any
        // other gets logo_bg_en.
        if (lang.contains("CN")) {
            logo.setImageResource(R.drawable.logo_bg);
        } else if (lang.contains("TW")) {
            logo.setImageResource(R.drawable.logo_bg_tw);
        } else {
            logo.setImageResource(R.drawable.logo_bg_en);
        }
        aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(DElAY_TIME);
        aa.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                redirectTo();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        view.startAnimation(aa);
    }

    private void redirectTo() {
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // Finishing removes the splash from the back stack.
        finish();
    }
}
