package com.garlanix.cloud.controller.media;

import android.content.Intent;
import android.view.View;

import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.display.DisplayActivity;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.controller.media.lrc.impl.LrcView;
import com.garlanix.cloud.controller.media.service.MusicPlayManagerImpl;
import com.garlanix.cloud.disk.DeviceService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;

import tv.danmaku.ijk.media.player.PlayView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The players as a user opens them from the file manager; the phone plays any medium as a minute
 * long.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class PlayersTest {

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private AppRunner open(String folder, String name, Class<?> player) {
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000);
        return app.click(R.id.main_scan).runUntil(DisplayActivity.class, 5000).runUntilShown(folder, 5000)
                .click(folder).runUntilShown(name, 5000).click(name)
                .runUntil(player.asSubclass(android.app.Activity.class), 3000);
    }

    private AppRunner openSongs() throws Exception {
        File music = new File(disk.root, "MyMusic");
        // the disk lists the newest first: alpha, then beta
        disk.file(music, "alpha.mp3", 1000).setLastModified(1700000060000L);
        disk.file(music, "beta.mp3", 1000).setLastModified(1700000000000L);
        try (FileWriter lyrics = new FileWriter(new File(music, "alpha.lrc"))) {
            lyrics.write("[00:00.00]first line\n[00:05.00]second line\n[00:10.00]third line\n");
        }
        return open(text(R.string.my_music), "alpha.mp3", MusicPlayActivity.class);
    }

    private static String playing() {
        return MusicPlayManagerImpl.getInstance().getCurrentPlayMusic().getName();
    }

    @Test
    public void aSongPlaysAndItsLyricsFollow() throws Exception {
        AppRunner app = openSongs().run(2000);
        LrcView lyrics = (LrcView) app.current().findViewById(R.id.lrcView);
        assertEquals("alpha.mp3", playing());
        assertTrue(MusicPlayManagerImpl.getInstance().isPlaying());
        assertEquals("MusicPlayService", shadowOf(ShadowPowerManager.getLatestWakeLock()).getTag());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, (int) ReflectionHelpers.getField(lyrics, "highlightRow"));
        app.run(5000);
        assertEquals(1, (int) ReflectionHelpers.getField(lyrics, "highlightRow"));
    }

    @Test
    public void nextAndPreviousWalkThePlaylist() throws Exception {
        AppRunner app = openSongs().run(2000);
        app.click(R.id.music_right).run(2000);
        assertEquals("beta.mp3", playing());
        app.click(R.id.music_left).run(2000);
        assertEquals("alpha.mp3", playing());
    }

    @Test
    public void anotherPlayersPauseCommandPausesTheSong() throws Exception {
        AppRunner app = openSongs().run(2000);
        app.current().sendBroadcast(new Intent(DeviceService.PAUSE_ACTION));
        app.run(500);
        assertFalse(MusicPlayManagerImpl.getInstance().isPlaying());
    }

    @Test
    public void theMiniPlayerKeepsTheSongOverOtherScreensAndReopensIt() throws Exception {
        AppRunner app = openSongs().run(1000);
        app.current().onBackPressed();
        app.runUntil(DisplayActivity.class, 3000).run(1000);
        assertTrue(MusicPlayManagerImpl.getInstance().isPlaying());
        View mini = ReflectionHelpers.getField(ReflectionHelpers.getField(app.current(), "playViewUtil"), "mFloatLayout");
        mini.performClick();
        app.runUntil(MusicPlayActivity.class, 3000);
        assertTrue(app.current() instanceof MusicPlayActivity);
        assertEquals("alpha.mp3", playing());
    }

    @Test
    public void aVideoReopensWhereItWasLeft() throws Exception {
        disk.file(new File(disk.root, "MyVideo"), "clip.mp4", 1000);
        AppRunner app = open(text(R.string.my_video), "clip.mp4", VideoActivity.class).run(5000);
        app.current().onBackPressed();
        app.runUntil(DisplayActivity.class, 3000).click("clip.mp4").runUntil(VideoActivity.class, 3000).run(1000);
        app.click(text(R.string.positive)).run(1000);
        PlayView player = ReflectionHelpers.getField(app.current(), "playView");
        assertTrue(player.getCurrentPosition() >= 5000);
    }
}
