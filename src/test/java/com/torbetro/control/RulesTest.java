/*
 * Pins down per-model behavior and input checks: how init maps a Build model to a Model and a
 * serial device, and how each family hides bars and switches the screen. It also covers USB OTG
 * mode, the broadcast-only MZY_OPS_3566 path, limits on time and brightness, the serial-port
 * alarm, and the time-change guard on power-off. Input checks for install, IR, firmware and the
 * white list are covered too. setUp here does not call init, so each test picks its own model.
 */
package com.torbetro.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbetro.control.service.AlarmClockService;
import com.torbetro.control.utils.BuildPropUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        Board.reset();
        app = RuntimeEnvironment.getApplication();
        API.IS_TIME_SET = false;
    }

    /**
     * serialName is a private static of API, read by reflection to see which port init chose.
     */
    static String serialName() throws Exception {
        Field f = API.class.getDeclaredField("serialName");
        f.setAccessible(true);
        return (String) f.get(null);
    }

    @Test
    public void modelDetectionSerialPortAndRotationKeys() throws Exception {
        File dir = new File(JobsTest.TMP, "rotation");
        dir.mkdirs();
        // All three rotation keys hold different values, so the returned value shows which key
        // each model reads.
        Files.write(new File(dir, "build.prop").toPath(), ("ro.sf.hwrotation=90\nro.sf.rotation=180\n"
                + "ro.surface_flinger.primary_display_orientation=ORIENTATION_270\n").getBytes());

        // qy-a40i maps to BT_BD_A40I_M_7 with /dev/ttyS5 and reads ro.sf.rotation, giving 180.
        ShadowBuild.setModel("qy-a40i");
        API.init(app);
        assertEquals(Model.BT_BD_A40I_M_7, API.MODEL);
        assertEquals("/dev/ttyS5", serialName());
        BuildPropUtil.setBuildPropPath(dir.getPath());
        assertEquals("180", API.getScreenRotation());

        // An unknown model such as Pixel 9 falls back to BT_BD_3566_S_11, which reads the
        // surface_flinger key, so ORIENTATION_270 gives 270.
        ShadowBuild.setModel("Pixel 9");
        API.init(app);
        assertEquals(Model.BT_BD_3566_S_11, API.MODEL);
        assertEquals("/dev/ttyBT_G30", serialName());
        BuildPropUtil.setBuildPropPath(dir.getPath());
        assertEquals("270", API.getScreenRotation());

        // The two-argument init sets the model directly; the MZY and BT 3288 boards get different
        // ports.
        API.init(app, Model.MZY_OPS_3288_S_7);
        assertEquals(Model.MZY_OPS_3288_S_7, API.MODEL);
        assertEquals("/dev/ttyS3", serialName());
        API.init(app, Model.BT_BD_3288_S_7);
        assertEquals("/dev/ttyS4", serialName());
        try {
            Model.fromString(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void barsOfThe3288Family() {
        API.init(app, Model.BT_BD_3288_S_7);
        API.hideNavigationBar();
        // On the 3288 family a negative overscan hides the navigation bar and wm overscan reset
        // restores it, while the qy settings hold 0 or 1.
        assertTrue(Board.log().startsWith("wm overscan 0,0,0,-"));
        assertEquals("0", Board.setting("global", API.QY_NAVIGATION));
        API.showNavigationBar();
        assertTrue(Board.log().contains("\nwm overscan reset\n"));
        assertEquals("1", Board.setting("global", API.QY_NAVIGATION));
        API.hideStatusBar();
        assertEquals("0", Board.setting("global", API.QY_STATUS_BAR));
        API.showStatusBar();
        assertEquals("1", Board.setting("global", API.QY_STATUS_BAR));
        // Entries 2 and 3 of the sent list, counted from zero, must be the status-bar hide and
        // show intents.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("car.intent.systemui.hidestatusbar", sent.get(2).getAction());
        assertEquals("car.intent.systemui.showstatusbar", sent.get(3).getAction());
    }

    @Test
    public void barsOfThe3566Family() {
        API.init(app, Model.MZY_OPS_3566_S_11);
        API.hideNavigationBar();
        // The 3566 family stores the inverse, 1 meaning hidden, and its last root command is an am
        // broadcast of the hide-navigation action.
        assertEquals("1", Board.setting("global", API.SYSTEM_HIDE_NAVIGATION));
        API.hideStatusBar();
        assertEquals("1", Board.setting("global", API.SYSTEM_HIDE_STATUSBAR));
        API.showNavigationBar();
        assertEquals("0", Board.setting("global", API.SYSTEM_HIDE_NAVIGATION));
        API.showStatusBar();
        assertEquals("0", Board.setting("global", API.SYSTEM_HIDE_STATUSBAR));
        assertTrue(Board.log().endsWith("\nam broadcast -a action.ACTION_HIDE_NAVIGATION\n"));
    }

    @Test
    public void screenOfTheA40iGoesThroughTheDriver() {
        API.init(app, Model.BT_BD_A40I_M_7_V1);
        API.setBrightness(90);
        // On the A40I V1 the screen goes through /dev/disp, made writable by chmod, and no
        // backlight file is written; close returns 0 and open returns the saved 90.
        assertEquals("0", API.closeScreen());
        assertEquals("90", API.openScreen());
        assertTrue(Board.log().contains("chmod 777 /dev/disp"));
        assertNull(Board.file("sys/class/backlight/backlight/brightness"));
    }

    @Test
    public void openScreenWritesAtMost254() {
        API.init(app);
        // Even when 255 was stored, reopening the screen writes 254.
        API.setBrightness(255);
        API.closeScreen();
        API.openScreen();
        assertEquals("254", Board.file("sys/class/backlight/backlight/brightness"));
    }

    @Test
    public void otgPortForcesTheControllerMode() {
        API.init(app);
        // Closing the OTG port also writes 1 to force_usb_mode, besides storing 2 in its setting.
        API.closeUsbPort(UsbPwrEnum.USB_OTG);
        assertEquals("1", Board.file("sys/bus/platform/drivers/usb20_otg/force_usb_mode"));
        assertEquals("2", Board.setting("global", "btsj_usb_otg_on"));
    }

    @Test
    public void mzyOps3566UsesBroadcasts() throws Exception {
        // On this model screenshot, shutdown, time and timer all go out as broadcasts, so the root
        // log stays empty.
        API.init(app, Model.MZY_OPS_3566_S_11);
        API.screenshot("/sdcard/shot.png");
        API.shutdown();
        API.setSystemTime(new java.util.GregorianCalendar(2031, 4, 6, 7, 8, 9).getTimeInMillis());
        API.setTimedPowerOnOff(2031, 5, 6, 7, 8, 0, 1, null);
        assertEquals("/sdcard/shot.png",
                JobsTest.lastBroadcast(app, "android.intent.action.screencap").getStringExtra("filepath "));
        assertTrue(JobsTest.lastBroadcast(app, "com.android.yf_shutdown") != null);
        assertEquals(8, JobsTest.lastBroadcast(app, "com.android.yf_settime").getIntExtra("minute", 0));
        // setdate carries mon 5 for May, while the calendar above used the 0-based month 4.
        assertEquals(5, JobsTest.lastBroadcast(app, "com.android.yf_setdate").getIntExtra("mon", 0));
        Intent timer = JobsTest.lastBroadcast(app, "com.android.yf_set_timer_swtich");
        assertEquals(2031, timer.getIntArrayExtra("timeon")[0]);
        assertTrue(timer.getBooleanExtra("enable", false));
        assertEquals("", Board.log());
    }

    @Test
    public void systemTimePast2038IsNotSet() throws Exception {
        API.init(app);
        long before = ShadowSystem.currentTimeMillis();
        // 4 000 000 000 000 ms is 4 000 000 000 s, above the 2 147 483 647 limit of a signed
        // 32-bit seconds count, so the clock must not move.
        API.setSystemTime(4_000_000_000_000L);
        assertEquals(before, ShadowSystem.currentTimeMillis());
    }

    @Test
    public void olderDriverModelsSetTheAlarmBySerialPort() throws Exception {
        // This board sets power-on through the serial port; its listener gets OK in capitals, and
        // month 1 is January, as Gregorian month 0 shows.
        API.init(app, Model.MZY_OPS_3288_S_7);
        final JobsTest.Result result = new JobsTest.Result();
        API.setTimedPowerOnOff(2030, 1, 2, 3, 4, 5, 1, result);
        Board.await(() -> !result.events.isEmpty());
        assertEquals("[ok:OK]", result.events.toString());
        assertEquals(new java.util.GregorianCalendar(2030, 0, 2, 3, 4, 5).getTimeInMillis() / 1000, API.readAlarm());
    }

    @Test
    public void powerOffAlarmShutsDownUnlessTheClockWasJustChanged() {
        // Power-off is set one minute ahead, and firing that alarm starts AlarmClockService.
        API.init(app);
        API.setTimedPowerOnOff(System.currentTimeMillis() + 60_000L, 2);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmClockService.class.getName(), started.getComponent().getClassName());

        // A time-zone change raises the guard, so the service started while it is up must not shut
        // down.
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(AlarmClockService.class, started).create().startCommand(0, 1);
        assertFalse(Board.log().contains("reboot -p"));

        // Ten seconds pass the 5 s reset, and after that a second start does shut down, with
        // reboot -p as the only log line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(API.IS_TIME_SET);
        Robolectric.buildService(AlarmClockService.class, started).create().startCommand(0, 2);
        assertEquals("reboot -p\n", Board.log());
    }

    @Test
    public void installOfAFileThatIsNotAnApkSendsNoPackageName() throws Exception {
        API.init(app);
        File notApk = new File(JobsTest.TMP, "not.apk");
        Files.write(notApk.toPath(), "not an apk".getBytes());
        // A file that is not a valid APK is still installed, but the packageName extra is present
        // with a null value.
        API.install(notApk.getPath(), false);
        Board.await(() -> Board.log().contains("pm install"));
        Intent update = JobsTest.lastBroadcast(app, "com.torbetro.ACTION_UPDATE_APP");
        assertTrue(update.hasExtra("packageName"));
        assertNull(update.getStringExtra("packageName"));
    }

    @Test
    public void irKeyFileChecks() throws Exception {
        API.init(app);
        // Each failure has its own message: empty path, missing file, fewer than 32 values, and an
        // unparsable first token among 32.
        assertEquals("The file path is empty", API.setIRKeyCode(""));
        assertEquals("The file does not exist", API.setIRKeyCode(new File(JobsTest.TMP, "none.txt").getPath()));
        File file = new File(JobsTest.TMP, "ir-bad.txt");
        Files.write(file.toPath(), "0x01,0x02".getBytes());
        assertEquals("This file is not long enough", API.setIRKeyCode(file.getPath()));
        StringBuilder text = new StringBuilder("zz");
        for (int i = 1; i < 32; i++) {
            text.append(",0x01");
        }
        Files.write(file.toPath(), text.toString().getBytes());
        assertEquals("Failed to parse data", API.setIRKeyCode(file.getPath()));
    }

    @Test
    public void firmwareUpdateChecks() throws Exception {
        API.init(app);
        // Null counts as an empty path; the listener form reports a missing file through onFail
        // with the same message.
        assertEquals("The file path is empty", API.updateDevFirmware(null));
        String missing = new File(JobsTest.TMP, "none.bin").getPath();
        assertEquals("The file does not exist", API.updateDevFirmware(missing));
        final JobsTest.Result result = new JobsTest.Result();
        API.updateDevFirmware(missing, result);
        Board.await(() -> !result.events.isEmpty());
        assertEquals("[fail:The file does not exist]", result.events.toString());
    }

    @Test
    public void whiteListRefusesBlankNames() {
        API.init(app);
        WhiteListClientAPI.clearWhiteList();
        // Blank or null names are refused, and an empty name is never found.
        assertFalse(API.addToWhiteList("  "));
        assertFalse(API.removeFromWhiteList(null));
        assertFalse(WhiteListClientAPI.isInWhiteList(""));
        assertEquals(0, WhiteListClientAPI.getWhiteList().length);
    }
}
