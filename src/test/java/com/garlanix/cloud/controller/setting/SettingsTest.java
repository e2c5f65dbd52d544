package com.garlanix.cloud.controller.setting;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.garlanix.cloud.AppRunner;
import com.garlanix.cloud.R;
import com.garlanix.cloud.SimulatedDisk;
import com.garlanix.cloud.controller.main.MainActivity;
import com.garlanix.cloud.disk.HMIAdapter;
import com.garlanix.cloud.utils.AppConfig;
import com.google.common.io.ByteStreams;
import com.garlanix.server.MakerServer;
import com.garlanix.disk.sim.SimDisk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The settings as a user reaches them from the home screen's navigation icon.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class SettingsTest {

    @Rule
    public SimulatedDisk disk = new SimulatedDisk();

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private AppRunner settings() {
        disk.connect();
        return new AppRunner().launch().runUntil(MainActivity.class, 30000).run(500).clickHome()
                .runUntil(SettingActivity.class, 3000).run(500);
    }

    private static void type(AppRunner app, int field, String value) {
        ((EditText) app.current().findViewById(field)).setText(value);
    }

    @Test
    public void theHotspotIsRenamedAndAnEmptyNameRefused() {
        AppRunner app = settings().click(R.id.ll_setting_wifi_name).runUntil(SettingNameActivity.class, 3000);
        app.click(R.id.btn_set_wifi_name);
        assertEquals(text(R.string.setting_hint_set_wifi_name_not_null),
                ((EditText) app.current().findViewById(R.id.etx_set_wifi_name)).getHint().toString());
        type(app, R.id.etx_set_wifi_name, "Home-Disk");
        app.click(R.id.btn_set_wifi_name).run(2000);
        assertEquals("Home-Disk", SimDisk.current().getName());
    }

    @Test
    public void aBridgePasswordShorterThanEightIsRefused() throws Exception {
        new File(disk.root, ".udisk").mkdirs();
        try (FileWriter networks = new FileWriter(new File(disk.root, ".udisk/networks"))) {
            networks.write("Cafe,psk2,80,2,6,secret123\n");
        }
        AppRunner app = settings().click(R.id.ll_setting_wifi_bridge).runUntil(SettingBridgeWifiActivity.class, 3000)
                .runUntilShown("Cafe", 5000).click("Cafe").runUntil(SettingBridgePasswordActivity.class, 3000);
        type(app, R.id.wifi_bridge_pass_edit, "short");
        app.click(R.id.wifi_bridge_connect);
        assertEquals(text(R.string.wifi_bridge_input_pass_length_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals("0", SimDisk.current().getState("bridgeStatus", "0"));
    }

    @Test
    public void autoPowerOffIsSetToTenMinutes() {
        AppRunner app = settings().click(R.id.ll_setting_auto_lock).runUntil(SettingAutoShutDownActivity.class, 3000).run(1000);
        app.click(R.id.rb_shut_10_min).run(2000);
        assertEquals("600", SimDisk.current().getState("powerOff", ""));
    }

    @Test
    public void theEncryptionPasswordIsChangedAndTheOldOneNoLongerOpens() {
        AppRunner app = settings().click(R.id.ll_setting_encrypt).runUntil(SettingFileEncryptActivity.class, 3000);
        app.click(R.id.ll_setting_change_pwd).run(300);
        MaterialDialog old = (MaterialDialog) ShadowDialog.getLatestDialog();
        old.getInputEditText().setText("123456");
        old.getActionButton(DialogAction.POSITIVE).performClick();
        app.run(1000);
        MaterialDialog change = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) change.getCustomView().findViewById(R.id.newPassText)).setText("654321");
        ((EditText) change.getCustomView().findViewById(R.id.reNewPassText)).setText("654321");
        change.getActionButton(DialogAction.POSITIVE).performClick();
        app.run(2000);
        assertEquals(0, SimDisk.current().checkPassword("654321"));
        assertTrue(SimDisk.current().checkPassword("123456") != 0);
    }

    @Test
    public void anOlderFirmwareIsFlashedAndTheNewVersionReadBack() {
        SimDisk.current().setState("firmVer", "20160101000000");
        AppRunner app = settings().click(R.id.ll_setting_update).run(500).click(text(R.string.positive)).run(8000);
        assertEquals("20170503104812", SimDisk.current().getFirmwareVersion());
    }

    @Test
    public void helpOpensTheFaqPageOfTheServer() throws Exception {
        AppRunner app = settings();
        HMIAdapter.getInstance().getDeviceManger().setControlPass("12&34 5");
        app.click(R.id.ll_setting_help).run(500);
        Intent page = app.handedOut.get(app.handedOut.size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("12&34 5", page.getData().getQueryParameter("key"));
        try (InputStream in = new URL(page.getDataString()).openStream()) {
            assertTrue(new String(ByteStreams.toByteArray(in), "UTF-8").contains("Questions"));
        }
    }

    @Test
    public void theToolbarArrowLeavesTheScreen() {
        AppRunner app = settings().clickHome();
        assertTrue(app.current() instanceof MainActivity);
    }

    @Test
    public void tenTapsOnTheVersionTurnDeveloperModeOn() {
        AppRunner app = settings();
        assertFalse(app.current().findViewById(R.id.setting_develop).isShown());
        for (int i = 0; i < 10; i++) {
            app.current().findViewById(R.id.app_version_click).performClick();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.run(100);
        assertTrue(AppConfig.isDevelopMode(app.current()));
        assertTrue(app.current().findViewById(R.id.setting_develop).isShown());
    }

    private void serve(String version) throws Exception {
        File data = server.getRoot();
        new File(data, "app/update").mkdirs();
        try (FileWriter list = new FileWriter(new File(data, "app/update/hamemusic.php"))) {
            list.write("{\"upgradeInfoList\": [{\"version\": \"1.0\", \"type\": 0, \"url\": \"\", \"note\": \"\"},"
                    + " {\"version\": \"" + version + "\", \"type\": 0, \"url\": \"${server}/app/cloud.apk\", \"note\": \"Faster\\nSafer\"}]}");
        }
        Files.write(new File(data, "app/cloud.apk").toPath(), new byte[100 * 1024]);
        MakerServer.start(data);
    }

    @Test
    public void aNewerAppIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        serve("3.7");
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000).runUntilShown(text(R.string.discover_upgrade), 5000);
        app.click(text(R.string.upgrade_app));
        Intent install = null;
        for (int wait = 0; wait < 100 && install == null; wait++) {
            app.run(200);
            for (Intent intent : app.handedOut) {
                install = "application/vnd.android.package-archive".equals(intent.getType()) ? intent : install;
            }
        }
        assertNotNull(install);
        assertArrayEquals(new byte[100 * 1024], Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void noUpdateIsOfferedWhenTheServersVersionIsNotNewer() throws Exception {
        serve("3.6");
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000).run(3000);
        assertFalse(app.shows(text(R.string.discover_upgrade)));
    }

    @Test
    public void aVersionWithATwoDigitPartIsNewer() throws Exception {
        serve("3.10");
        disk.connect();
        AppRunner app = new AppRunner().launch().runUntil(MainActivity.class, 30000).runUntilShown(text(R.string.discover_upgrade), 5000);
        assertTrue(app.shows(text(R.string.discover_upgrade)));
    }
}
