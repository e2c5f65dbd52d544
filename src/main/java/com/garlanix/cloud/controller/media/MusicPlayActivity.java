/*
 * Runs a music player screen. It takes a playlist and a start index, puts a two-page pager (lyrics
 * first, then the track list) into the view that MusicPlayView supplies, and starts the chosen
 * track. MusicPlayView reports play-state changes through the listener field, which refreshes the
 * list page and starts or stops lyrics on the lyrics page. The activity's pause, resume, stop and
 * destroy callbacks are passed on to the player view. When opened with from set to "from_security"
 * and the device manager holds an empty control password, each resume pauses playback and asks for
 * a password. The password is checked on the device, and the third error sends the user to
 * MainActivity.
 */
package com.garlanix.cloud.controller.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garlanix.cloud.R;
import com.garlanix.cloud.controller.common.BaseActivity;
import com.garlanix.cloud.controller.common.adapter.BaseFragmentPagerAdapter;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.controller.media.utils.PlayViewUtil;
import com.garlanix.cloud.disk.DeviceManger;
import com.garlanix.cloud.disk.DeviceState;
import com.garlanix.cloud.disk.command.EncryptpassConfirmCommand;
import com.garlanix.cloud.disk.command.listener.CommandListener;
import com.garlanix.cloud.disk.command.listener.CommandProgress;
import com.garlanix.cloud.disk.command.listener.DefaultProgress;
import com.garlanix.cloud.model.DeviceInfo;
import com.garlanix.cloud.model.FileInfo;
import com.garlanix.cloud.utils.DataTempStore;
import com.garlanix.cloud.utils.StringUtils;
import com.garlanix.cloud.utils.ToastUtils;
import com.garlanix.cloud.widget.dialog.DialogUtils;
import com.garlanix.cloud.widget.dialog.LoadingDialog;
import com.garlanix.cloud.widget.toolbar.DToolbar;
import com.garlanix.cloud.widget.ui.AlphaTransformer;
import com.garlanix.cloud.widget.ui.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Most player work is handed to musicPlayView, which stays null when onCreate finds no valid
 * track, so every later use of it is null-guarded.
 */
public class MusicPlayActivity extends BaseActivity {
    private MusicPlayView musicPlayView;
    private FrameLayout frameLayoutMusic;
    private BaseFragmentPagerAdapter adapter;
    private NoScrollViewPager viewPager;
    private FileInfo fileInfo;
    private List<FileInfo> fileInfoList;
    /**
     * Replaced in onCreate by the "position" extra, which defaults to 0 when absent.
     */
    private int curPosition = -1;
    private FileInfo curFileInfo;
    private LinearLayout mTabLayout;
    private String pass = "";
    /**
     * Read from the "isFloatView" extra, which launch never sets, so it is false for launches made
     * through launch.
     */
    private boolean isFloatView = false;
    /**
     * Passed to both fragments and to sharing, and compared with "from_security" in onResume to
     * decide whether a password is required.
     */
    private String from;
    /**
     * The same instance is given to MusicPlayView in onCreate and startPlayMusic, and getListener
     * exposes it, so every registration shares one callback.
     */
    private MusicPlayView.UpdatePlayStatusListener listener = new MusicPlayView.UpdatePlayStatusListener() {
        @Override
        public void updatePlayStatus(int stateType, FileInfo fileInfo) {
            // viewPager stays null when onCreate skipped player setup, and then there are no pages
            // to update.
            if (null != viewPager) {
                List<Fragment> fragmentList = adapter.getmFragments();
                // 334: playback started, show lyrics
                if (stateType == 334) {
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof MusicListFragment) {
                            ((MusicListFragment) fragment).notifyPlayStatus();
                        } else if (fragment instanceof MusicLrcFragment) {
                            ((MusicLrcFragment) fragment).showLrc(fileInfo);
                        }
                    }
                } else {
                    // Any state code other than 334 refreshes the list page and stops lyric
                    // playback.
                    for (Fragment fragment : fragmentList) {
                        if (fragment instanceof MusicListFragment) {
                            ((MusicListFragment) fragment).notifyPlayStatus();
                        } else if (fragment instanceof MusicLrcFragment) {
                            ((MusicLrcFragment) fragment).stopLrcPlay();
                        }
                    }
                }
            }
        }
    };

    /**
     * 启动音乐播放界面
     *
     * @param context
     * @param musicList
     * @param position
     * @param from
     */
    public static void launch(Context context, ArrayList<FileInfo> musicList, int position, String from) {
        // These extra keys must match the ones onCreate reads, or onCreate falls back to
        // DataTempStore.
        Intent intent = new Intent(context, MusicPlayActivity.class);
        intent.putParcelableArrayListExtra("musicInfoList", musicList);
        intent.putExtra("position", position);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.music_play_activity;
    }

    /**
     * Carries no extras, so onCreate takes its playlist from DataTempStore and starts at index 0.
     */
    public static Intent getCallingIntent(Context context) {
        return new Intent(context.getApplicationContext(), MusicPlayActivity.class);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        from = intent.getStringExtra("from");
        curPosition = intent.getIntExtra("position", 0);
        fileInfoList = intent.getParcelableArrayListExtra("musicInfoList");
        if (fileInfoList == null || fileInfoList.isEmpty()) {
            fileInfoList = new ArrayList<FileInfo>();
            // The store is cleared right after copying, so its data can be used by only one
            // launch.
            fileInfoList.addAll(DataTempStore.getInstance().getData());
            DataTempStore.getInstance().clear();
        }
        isFloatView = intent.getBooleanExtra("isFloatView", false);
        // An out-of-range index gives null. For example, a list of 3 with position 3 leaves
        // fileInfo null, and the whole player setup below is skipped.
        fileInfo = (null != fileInfoList && curPosition >= 0 && curPosition < fileInfoList.size()
                ? fileInfoList.get(curPosition) : null);
        frameLayoutMusic = (FrameLayout) findViewById(R.id.music_layout); //播放音乐窗口
        toolbar = (DToolbar) findViewById(R.id.music_toolbar);
        toolbar.setBackgroundResource(android.R.color.transparent);
        // Page order matters: index 0 is the lyrics fragment and index 1 the list. onStop and
        // onOptionsItemSelected rely on getItem(0) being MusicLrcFragment, and the tab radios map
        // pages by child index.
        adapter = new BaseFragmentPagerAdapter.Holder(getSupportFragmentManager())
                .add(MusicLrcFragment.newInstance(from))
                .add(MusicListFragment.newInstance(from))
                .build("MusicLrcFragment", "MusicListFragment");

        if (fileInfo != null) {
            curFileInfo = fileInfo;
            musicPlayView = new MusicPlayView(context, frameLayoutMusic);
            viewPager = musicPlayView.getControllableViewPager();
            if (null != viewPager) {
                viewPager.setPageTransformer(true, new AlphaTransformer());
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(0);
            }
            // This must run after viewPager is assigned, because setUpTabLayout returns early when
            // it is null. It also has to inflate mTabLayout before setToolbar receives it.
            setUpTabLayout();
            setToolbar(true, R.drawable.player_botton_return_selector, mTabLayout);
            setSupportActionBar(toolbar.getToolbar());
            musicPlayView.setToolbar(toolbar.getToolbar());
            // The playlist and listener are set before startPlayMusic so the first status callback
            // already reaches the fragments.
            musicPlayView.setPlayList(fileInfoList);
            musicPlayView.setUpdatePlayStatusListener(listener);
            musicPlayView.startPlayMusic(fileInfo, isFloatView);
        }
    }

    /**
     * The radios are made unclickable, so they only show which page is current. Checking one
     * enables it and disables the other.
     */
    private void setUpTabLayout() {
        if (viewPager == null) {
            return;
        }
        if (mTabLayout == null) {
            // The toolbar is given as parent only for layout parameters. Because attachToRoot is
            // false, the view is attached later through setToolbar.
            mTabLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.tab_view, toolbar, false);
        }
        final RadioGroup group = (RadioGroup) mTabLayout.findViewById(R.id.tab_radio);
        final RadioButton radioLrc = (RadioButton) mTabLayout.findViewById(R.id.tab_radio_lrc);
        final RadioButton radioList = (RadioButton) mTabLayout.findViewById(R.id.tab_radio_list);
        radioLrc.setClickable(false);
        radioList.setClickable(false);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_radio_lrc:
                        radioLrc.setEnabled(true);
                        radioList.setEnabled(false);
                        break;
                    case R.id.tab_radio_list:
                        radioLrc.setEnabled(false);
                        radioList.setEnabled(true);
                        break;
                }
            }
        });
        // Checking the lyrics radio fires the listener above, so the initial enabled state matches
        // page 0.
        radioLrc.setChecked(true);    //默认选中歌词

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the page index to the radio group child at the same index. Page 1 therefore
                // selects the second child, so the child order in the layout must follow the
                // adapter's page order.
                int checkedID = group.getChildAt(position).getId();
                if (checkedID == R.id.tab_radio_lrc) {
                    radioLrc.setChecked(true);
                } else if (checkedID == R.id.tab_radio_list) {
                    radioList.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_player_bar, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (musicPlayView != null) {
            musicPlayView.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (musicPlayView != null) {
            musicPlayView.onPause();
        }
        DeviceManger deviceManger = getDeviceManger();
        Fragment fragment = adapter.getItem(0);
        if (fragment instanceof MusicLrcFragment) {
            ((MusicLrcFragment) fragment).isShare();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.share) {
            if (musicPlayView != null) {
                FileInfo info = musicPlayView.getCurrentMusic();
                if (info != null) {
                    Fragment fragment = adapter.getItem(0);
                    if (fragment instanceof MusicLrcFragment) {
                        ((MusicLrcFragment) fragment).shareFile(info, from);
                    }
                }
            }
        } else if (id == R.id.close) {
            if (musicPlayView != null) {
                musicPlayView.onDestroy();
                musicPlayView.releasePlayMusic();
                finish();
            }
        }
        // The super result is returned for every item, including the two handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (musicPlayView != null) {
            musicPlayView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (musicPlayView != null) {
            musicPlayView.onResume();
            if (playViewUtil != null) {
                playViewUtil.removePlayView(true);
            }
        }
        // The gate runs on every resume. While the device manager's control password is empty,
        // playback is paused and the password dialog shows again.
        if (null != from) {
            if (from.equals("from_security")) {
                DeviceManger deviceManger = getDeviceManger();
                Fragment fragment = adapter.getItem(0);
                if (deviceManger != null && TextUtils.isEmpty(deviceManger.getControlPass())) {
                    if (musicPlayView != null) {
                        musicPlayView.pausePlay();
                    }
                    startComfirmAgain();
                }
            }
        }

    }

    //设备状态监听
    @Override
    public void onDeviceStateChanged(DeviceState state, DeviceInfo deviceInfo) {
        super.onDeviceStateChanged(state, deviceInfo);
        switch (state) {

        }
    }

    @Override
    public void showTransferView(DefaultProgress progress) {
        if (null != toolbar) {
            toolbar.hideTransferView();
        }
    }

    /**
     * Registers the listener and the current playlist again before playing, and always starts in
     * non-float mode.
     */
    public void startPlayMusic(FileInfo fileInfo) {
        if (musicPlayView != null) {
            musicPlayView.setUpdatePlayStatusListener(listener);
            musicPlayView.setPlayList(fileInfoList);
            musicPlayView.startPlayMusic(fileInfo, false);
        }
    }

    /**
     * Counts failed confirmations across dialogs. It is reset only when it reaches the limit.
     */
    private int encryptCount = 0;

    /**
     * In the input callback, empty text is ignored. Text that fails inputIsSecurityCode is cleared
     * and an error hint is shown while the dialog stays open. Valid text closes the dialog and
     * goes to the device check. The other button opens MainActivity without finishing this
     * activity.
     */
    private void startComfirmAgain() {
        showInputPassDialog(getString(R.string.security),
                getString(R.string.input_pass_encrypt_content), new LoadingDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull LoadingDialog dialog, EditText editText) {
                        String value = editText.getText().toString();
                        if (!TextUtils.isEmpty(value)) {
                            if (!StringUtils.inputIsSecurityCode(value)) {
                                editText.getText().clear();
                                editText.setHint(R.string.input_pass_security_error);
                                editText.setHintTextColor(DialogUtils.getColor(context, R.color.md_edittext_error));
                            } else {
                                dialog.dismiss();
                                startConfirmPassOnly(value);
                            }
                        }
                    }

                    @Override
                    public void onPositiveClick(@NonNull LoadingDialog dialog) {
                        dialog.dismiss();
                    }
                }, new LoadingDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull LoadingDialog dialog, @NonNull LoadingDialog.DialogAction action) {
                        dialog.dismiss();
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                    }
                });
    }

    /**
     * When no device manager is connected, a Wi-Fi settings dialog is shown and no command is
     * sent.
     */
    private void startConfirmPassOnly(final String pass) {
        final DeviceManger deviceManger = getDeviceManger();
        if (deviceManger == null || !deviceManger.isConnected()) {
            showWifiSettingDialog(getString(R.string.not_cloud_disk), 0);
        } else {
            EncryptpassConfirmCommand command = new EncryptpassConfirmCommand(context, pass);
            command.setCommandListener(new CommandListener<Void>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(CommandProgress progress) {

                }

                @Override
                public void onResult(Void data) {
                    dismissDialog();
                    deviceManger.setControlPass(pass);
                    if (null != musicPlayView && !musicPlayView.isPlaying()) {
                        musicPlayView.startPlay();
                    }
                }

                @Override
                public void onCancel() {
                    dismissDialog();
                }

                @Override
                public void onError(Exception e) {
                    dismissDialog();
                    encryptCount++;
                    // Trace: the first error sets the count to 1 and prompts again, the second
                    // sets it to 2 and prompts again, and the third reaches 3, resets it to 0 and
                    // opens MainActivity.
                    if (encryptCount < 3) {
                        ToastUtils.showToast(getString(R.string.encrypt_compare_failed));
                        startComfirmAgain();
                    } else {
                        encryptCount = 0;
                        Intent intent = new Intent(context, MainActivity.class);
                        startActivity(intent);
                    }
                }

                @Override
                public void onComplete() {
                }
            });
            deviceManger.executeCommand(command);
        }
    }

    public PlayViewUtil getPlayViewUtil() {
        return playViewUtil;
    }

    /**
     * Returns false when there is no playViewUtil, so callers need no null check.
     */
    public boolean isVolumeViewShow() {
        if (playViewUtil != null) {
            return playViewUtil.isVolumeFloatShowing();
        } else {
            return false;
        }
    }

    public MusicPlayView.UpdatePlayStatusListener getListener() {
        return listener;
    }

    public void removeVolumeFloatView() {
        if (playViewUtil != null) {
            playViewUtil.removeVolumeView(true);
        }
    }

    @Override
    public void removePlayFloatView() {
        if (playViewUtil != null) {
            playViewUtil.removePlayView(false);
        }
    }

    public String getFrom() {
        return from;
    }

    /**
     * Returns the activity's own list rather than a copy, so changes made by callers affect the
     * playlist given to the player.
     */
    public List<FileInfo> getFileInfoList() {
        return fileInfoList;
    }
}
