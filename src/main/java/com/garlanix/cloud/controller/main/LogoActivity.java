/*
 * Runs the splash screen, which waits for a device to connect. If none is connected at creation, a
 * runnable fires after 1.5 s and, depending on a build flag, either plays a bundled intro video in
 * a loop or opens DisplayActivity. A Connected event opens MainActivity, and isReaching keeps
 * repeated events from opening it twice. onResume and onRestart make the same jump when the device
 * is already connected. Disconnected events can show one disk-error dialog, guarded by
 * isSdcardFind.
 */
package com.garlanix.cloud.controller.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garlanix.cloud.BuildConfig;
import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.upgrade.UpgradeService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import tv.danmaku.ijk.media.player.PlayView;

public class LogoActivity extends BaseActivity {

    private static boolean isShowVideo = false;
    private static int DElAY_TIME = 2000;
    private Context mContext;
    private Handler handler;
    /**
     * Posted only from onCreate, and only when no device is connected. BuildConfig.IS_SHOW_VIDEO
     * decides between the looping video and an immediate redirect.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (BuildConfig.IS_SHOW_VIDEO){
                startVideo();
            }else{
                redirectTo();
            }
        }
    };
    private RelativeLayout button;
    private PlayView playView;
    private FrameLayout videoLayout;
    private ImageView logo;
    private Uri uri = null;
    private boolean isPlaying = false;
    /**
     * Becomes true once a Connected event has started MainActivity, so later events do not start
     * it again. onResume and onRestart reset it to false.
     */
    private boolean isReaching = false;
    /**
     * Set after the first Disconnected event that arrives with non-null info, so later disconnects
     * show no further dialogs.
     */
    private boolean isSdcardFind = false;

    /**
     * The flag goes into a static field, so all instances share it, and it is set before the
     * activity starts.
     */
    public static void launch(Context context, boolean isShowVideo) {
        LogoActivity.isShowVideo = isShowVideo;
        Intent intent = new Intent(context, LogoActivity.class);
        context.startActivity(intent);
    }

    private void redirectTo() {
        // The activity finishes after starting the local display, so pressing back from there does
        // not return to the splash screen.
        DisplayActivity.launch(mContext, "from_local", true);
        finish();
    }

    private void startVideo() {
        // isPlaying blocks a second start. It is cleared in onPause, in onDestroy and when this
        // method fails.
        if (!isPlaying) {
            Locale locale = getResources().getConfiguration().locale;
            // getCountry returns the region code. For example, zh_TW gives "TW" and plays
            // qidong_LT.mp4, the same file as "CN", while en_US falls to the else branch and plays
            // qidong_LT_en.mp4.
            String language = locale.getCountry();
            try {
                // Falls back to the internal cache when getExternalCacheDir returns null, for
                // example when external storage is unavailable.
                File cacheFile = mContext.getExternalCacheDir();
                if (cacheFile == null) {
                    cacheFile = mContext.getCacheDir();
                }
                String fileName = "" ;
                if (language.contains("CN")) {
                    fileName = "qidong_LT.mp4";
                }else if(language.contains("TW")) {
                    fileName = "qidong_LT.mp4";
                }else{
                    fileName = "qidong_LT_en.mp4";
                }
                // copy the asset video into the cache so the player can open it by file uri
                File videoFile = new File(cacheFile, fileName);
                AssetManager am = mContext.getAssets();
                OutputStream os = new FileOutputStream(videoFile);
                InputStream is = am.open(fileName);
                // Copies in 1 KB chunks and writes only count bytes per read, so the last partial
                // chunk is not padded. The stream ends when read returns -1, and each run
                // overwrites the cached file.
                byte[] buffer = new byte[1024];
                int count = 0;
                while ((count = is.read(buffer)) != -1) {
                    os.write(buffer, 0, count);
                }
                is.close();
                os.close();
                // If the file is missing, uri stays null.
                if (videoFile.exists()) {
                    uri = Uri.fromFile(videoFile);
                }
                // The player is built only once. When a PlayView already exists this block is
                // skipped and isPlaying is simply set again.
                if(playView == null) {
                    playView = new PlayView(context, videoLayout);
                    // The player loops, ignores touch, and shows no controls or loading indicator,
                    // so the video plays as a plain backdrop.
                    playView.setScaleType(1);
                    playView.setShowLoading(false);
                    playView.setShowControlPanl(false);
                    playView.setForbidTouch(true);
                    playView.hideControlPanl(true);
                    playView.setReplay(true);

                    playView.setVideoUri(uri);
                    playView.startPlay();
                }

                isPlaying = true;
            }catch (Exception e){
                // Any failure during the copy or the player setup leaves isPlaying false, so the
                // guard at the top does not block a later call.
                isPlaying = false;
                Log.i("denglin", " playView startPlay e =  " + e.getMessage());
            }

        }
    }

    @Override
    protected int getContentLayout() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏状态栏
        return R.layout.activity_logo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        handler = new Handler(Looper.getMainLooper());
        button = (RelativeLayout) findViewById(R.id.login_to_phone);
        videoLayout = (FrameLayout)findViewById(R.id.video_layout) ;
        // The button skips the wait and goes straight to the local display.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectTo();
            }
        });
        UpgradeService.checkAppVersion(context, false);
        DeviceManger deviceManger = getDeviceManger();
        // When a device is already connected, nothing is posted; navigation happens through
        // onResume or a Connected event.
        if(deviceManger == null || !deviceManger.isConnected()) {
            handler.postDelayed(runnable, 1500L);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (playView != null) {
            playView.onDestroy();
            isPlaying = false;
            playView = null;
        }

        // Removing the pending runnable stops a delayed start or redirect from firing after the
        // activity is destroyed.
        handler.removeCallbacks(runnable);
        handler = null;
        runnable = null;
    }

    @Override
    public void onDeviceStateChanged(final DeviceState state, DeviceInfo info) {
        switch (state) {
            case Disconnected:
                Log.i("denglin", " LogoActivity Disconnected ");
                // A dialog can appear only while the activity is not paused and before any earlier
                // disconnect has been handled.
                if(info != null && !isSdcardFind && !wasOnPause){
                    // Type 3 counts as an error only when the firmware string matches. Types 4, 5
                    // and -1 each map to their own message whatever the firmware, and any other
                    // type shows nothing.
                    if(!TextUtils.isEmpty(info.getFirmType()) && info.getFirmType().equals("HameCould_1.0") && info.getUdiskType() == 3){
                        showErrorDialog(getString(R.string.udisk_type_not_support), 0);
                    }
                    if(info.getUdiskType() == 4){
                        showErrorDialog(getString(R.string.udisk_type_not_support), 0);
                    }else if(info.getUdiskType() == 5){
                        showErrorDialog(getString(R.string.udisk_read_error), 0);
                    }else if(info.getUdiskType() == -1){
                        showErrorDialog(getString(R.string.udisk_not_find_sd), 0);
                    }
                    // Set even when no dialog matched, so only the first disconnect with info is
                    // examined.
                    isSdcardFind = true;
                }
                break;
            case Connected:
                Log.i("denglin" , " LogoActivity Connected ");
                UpgradeService.checkAppVersion(context, false);
                if(!isReaching){
                    Intent intent = new Intent(mContext , MainActivity.class) ;
                    startActivity(intent);
                    isReaching = true;
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(playView != null) {
            // Pausing clears isPlaying, but playView stays set, so a later startVideo call only
            // sets the flag again without rebuilding the player.
            playView.onPause();
            playView.updatePausePlay();
            isPlaying = false;
        }
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Re-arms the guard so a later Connected event can navigate again.
        isReaching = false;
        DeviceManger deviceManger = getDeviceManger();
        if(deviceManger != null && deviceManger.isConnected()) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpgradeService.checkAppVersion(context, false);
        isReaching = false;

        if(playView != null) {
            DeviceManger deviceManger = getDeviceManger();
            // The video resumes only while no device is connected; when connected, the block below
            // leaves for MainActivity.
            if(deviceManger == null || !deviceManger.isConnected()) {
                playView.onResume();
            }
        }
        DeviceManger deviceManger = getDeviceManger();
        // When the device is already connected on return, the activity goes to MainActivity
        // without waiting for a state event.
        if( deviceManger != null && deviceManger.isConnected()) {
            Intent intent = new Intent(mContext, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onStart(){
        super.onStart();

    }
}
