/*
 * Calls each library job through API and checks what it left behind: board files, global settings,
 * the root-shell log, sent broadcasts, scheduled alarms or listener events. Before every test,
 * setUp wipes the board folder, lowers API.IS_TIME_SET and re-inits API with the Robolectric
 * application, so no test sees another's board writes. Work done on the library's own threads is
 * waited for with Board.await, which idles the main looper between polls. Result turns listener
 * callbacks into prefixed strings, so a whole sequence can be compared in one assertion.
 */
package com.torbetro.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.torbetro.control.service.AlarmClockService;
import com.torbetro.control.utils.BuildPropUtil;
import com.torbetro.drv.BtsjDrv;
import com.torbetro.drv.BtsjTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** One short test for each job of the library, through API as a caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Scratch inputs such as screenshots, IR tables, firmware and build.prop copies go under the
     * JVM temp folder, which Board.reset does not clear.
     */
    static final File TMP = new File(System.getProperty("java.io.tmpdir"));
    Application app;

    @Before
    public void setUp() throws Exception {
        Board.reset();
        app = RuntimeEnvironment.getApplication();
        // The flag is static and outlives a single test, so it is lowered before init.
        API.IS_TIME_SET = false;
        API.init(app);
    }

    /**
     * Scans every broadcast sent so far and keeps the last one with the given action, or returns
     * null when none matched.
     */
    static Intent lastBroadcast(Application app, String action) {
        Intent found = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    /**
     * A single object serves all three listener types, so set, clear and firmware-update outcomes
     * land in the same list.
     */
    static final class Result implements API.OnSetTimedPowerOnOffListener, API.OnClearTimedPowerOnOffListener,
            API.OnUpdateDevFirmwareListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onSuccess(String result) {
            events.add("ok:" + result);
        }

        @Override
        public void onFail(String errorMsg) {
            events.add("fail:" + errorMsg);
        }

        @Override
        public void onProgress(int progress) {
            events.add("progress:" + progress);
        }
    }

    @Test
    public void start() {
        // Init reads Build.MODEL, so the model is set first and init runs again, because setUp
        // already ran it with Robolectric's own model.
        ShadowBuild.setModel("BT_BD_3568_S_11");
        API.init(app);
        assertEquals(Model.BT_BD_3568_S_11, API.MODEL);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        // The flag is still up here because idle runs only tasks that are already due, and the
        // receiver's reset is posted 5 s ahead.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(API.IS_TIME_SET);
    }

    @Test
    public void navigationBar() {
        API.init(app, Model.BT_BD_PX30_S_8);
        API.hideNavigationBar();
        assertEquals("0", API.getNavigationBarStatus());
        API.showNavigationBar();
        assertEquals("1", API.getNavigationBarStatus());
    }

    @Test
    public void statusBar() {
        API.init(app, Model.BT_BD_PX30_S_8);
        API.hideStatusBar();
        assertEquals("0", API.getStatusBarStatus());
        API.showStatusBar();
        assertEquals("1", API.getStatusBarStatus());
    }

    @Test
    public void screenshot() {
        // The space in the folder name checks that the path reaches the shell single-quoted and
        // that missing parent folders are created first.
        File shot = new File(TMP, "shots/a b/screen.png");
        API.screenshot(shot.getPath());
        assertTrue(shot.getParentFile().isDirectory());
        assertTrue(Board.log().contains("screencap '" + shot.getPath() + "'\n"));
    }

    @Test
    public void installAndUninstall() throws Exception {
        // The package name read from this resource is what the update broadcast and the uninstall
        // call both carry.
        final String apk = new File(getClass().getResource("/sample.apk").toURI()).getPath();
        API.install(apk, true);
        API.uninstall("com.torbetro.sample");
        // Install and uninstall finish off the calling thread, so the test waits until the
        // uninstall shows in the root log.
        Board.await(() -> Board.log().contains("pm uninstall"));
        Intent update = lastBroadcast(app, "com.torbetro.ACTION_UPDATE_APP");
        assertEquals("com.torbetro.tools", update.getPackage());
        assertEquals("com.torbetro.sample", update.getStringExtra("packageName"));
        assertTrue(update.getBooleanExtra("autoStart", false));
        // Comparing the whole log fixes both commands, their order and the single quotes around
        // each argument.
        assertEquals("pm install -r -d '" + apk + "'\npm uninstall 'com.torbetro.sample'\n", Board.log());
    }

    @Test
    public void rebootAndShutdown() {
        API.reboot();
        // Before rebooting, the job writes 0 to the backlight and 1 to gpio_bt_reset, and reboot
        // is the last command sent.
        assertEquals("0", Board.file("sys/class/backlight/backlight/brightness"));
        assertEquals("1", Board.file("dev/gpio_bt_reset"));
        assertTrue(Board.log().endsWith("\nreboot\n"));
        API.shutdown();
        assertTrue(Board.log().endsWith("\nreboot -p\n"));
    }

    @Test
    public void macAddressPrefersEth0() throws Exception {
        // Both interfaces have addresses; eth0 wins, and its value comes back trimmed and
        // upper-cased.
        Board.write("sys/class/net/wlan0/address", "11:22:33:44:55:66\n");
        Board.write("sys/class/net/eth0/address", "aa:bb:cc:dd:ee:0f\n");
        assertEquals("AA:BB:CC:DD:EE:0F", API.getMacAddress());
    }

    @Test
    public void serialNumberAndUniqueId() {
        // The serial property set here feeds both getters, and the ID's last four characters match
        // the serial's last four.
        API.setSystemProperties("ro.serialno", "SN0012345678");
        assertEquals("SN0012345678", API.getDeviceSN());
        assertEquals("E1" + "FB5C" + "5678", API.getUniqueDevicesId());
    }

    @Test
    public void screenOffThenOnRestoresBrightness() {
        // Brightness 120 is stored before the screen goes off, so openScreen can write it back
        // after the off step wrote 0.
        API.setBrightness(120);
        API.closeScreen();
        assertEquals("0", Board.file("sys/class/backlight/backlight/brightness"));
        // The off step is checked on backlight2 and the on step on backlight1, besides the main
        // backlight node and the HDMI status file.
        assertEquals("0", Board.file("sys/class/backlight/backlight2/brightness"));
        assertEquals("off", Board.file("sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status"));
        API.openScreen();
        assertEquals("120", Board.file("sys/class/backlight/backlight/brightness"));
        assertEquals("120", Board.file("sys/class/backlight/backlight1/brightness"));
        assertEquals("on", Board.file("sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status"));
    }

    @Test
    public void usbPortPower() {
        // Closing USB2 stores 2 in its global setting and opening stores 1, each with one
        // USB-switch broadcast, so exactly two are sent.
        API.closeUsbPort(UsbPwrEnum.USB2);
        assertEquals("2", Board.setting("global", "btsj_usb_hub2_on"));
        API.openUsbPort(UsbPwrEnum.USB2);
        assertEquals("1", Board.setting("global", "btsj_usb_hub2_on"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        assertEquals(API.ACTION_BTSJ_USB_SWITCH, sent.get(0).getAction());
        assertEquals(API.ACTION_BTSJ_USB_SWITCH, sent.get(1).getAction());
    }

    @Test
    public void brightness() {
        // Values outside 0..255, such as 256 and -1, return the message and leave the stored level
        // at 200.
        API.setBrightness(200);
        assertEquals(200, API.getBrightness());
        assertEquals("Invalid value", API.setBrightness(256));
        assertEquals("Invalid value", API.setBrightness(-1));
        assertEquals(200, API.getBrightness());
    }

    @Test
    public void volumeIsClamped() {
        // A maximum above 3 makes 3 a legal value; out-of-range requests are clamped, so max+10
        // gives max and -5 gives 0.
        int max = API.getMaxVolume();
        assertTrue(max > 3);
        assertTrue(API.setVolume(3));
        assertEquals(3, API.getVolume());
        API.setVolume(max + 10);
        assertEquals(max, API.getVolume());
        API.setVolume(-5);
        assertEquals(0, API.getVolume());
    }

    @Test
    public void systemTime() throws Exception {
        long time = System.currentTimeMillis() + 3_600_000L;
        API.setSystemTime(time);
        assertEquals(time, ShadowSystem.currentTimeMillis());
    }

    @Test
    public void whiteList() {
        // Cleared first so earlier entries cannot change the expected list; the name added with
        // surrounding spaces is later found without them.
        WhiteListClientAPI.clearWhiteList();
        assertTrue(WhiteListClientAPI.isServiceAvailable());
        assertTrue(API.addToWhiteList(" com.a "));
        assertTrue(API.addToWhiteList("com.b"));
        assertTrue(WhiteListClientAPI.isInWhiteList("com.a"));
        assertTrue(API.removeFromWhiteList("com.b"));
        assertFalse(WhiteListClientAPI.isInWhiteList("com.b"));
        assertArrayEquals(new String[]{"com.a"}, WhiteListClientAPI.getWhiteList());
        WhiteListClientAPI.clearWhiteList();
        assertArrayEquals(new String[0], WhiteListClientAPI.getWhiteList());
    }

    @Test
    public void lockAndUnlockScreen() {
        API.lockScreen();
        API.unlockScreen();
        // Lock and unlock are the first two broadcasts; unlock targets the lockscreen package with
        // FLAG_INCLUDE_STOPPED_PACKAGES, so a stopped app still receives it.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.torbetro.lockscreen.ACTION_LOCK", sent.get(0).getAction());
        assertEquals("com.torbetro.lockscreen.ACTION_UNLOCK", sent.get(1).getAction());
        assertEquals("com.torbetro.lockscreen", sent.get(1).getPackage());
        assertTrue((sent.get(1).getFlags() & Intent.FLAG_INCLUDE_STOPPED_PACKAGES) != 0);
    }

    @Test
    public void timedPowerOnOff() throws Exception {
        // Power-on is a fixed future local time of 07:30:00.000 and power-off is 3 600 000 ms, one
        // hour, later.
        Calendar on = Calendar.getInstance();
        on.set(2030, Calendar.MARCH, 4, 7, 30, 0);
        on.set(Calendar.MILLISECOND, 0);
        long off = on.getTimeInMillis() + 3_600_000L;
        final Result result = new Result();
        API.setTimedPowerOnOff(on.getTimeInMillis(), off, result);
        Board.await(() -> !result.events.isEmpty());
        assertEquals("[ok:ok]", result.events.toString());
        // Power-on is read back in whole seconds, while power-off is an AlarmManager alarm whose
        // intent targets AlarmClockService.
        assertEquals(on.getTimeInMillis() / 1000, API.readAlarm());
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(off / 1000, alarm.getTriggerAtMs() / 1000);
        assertEquals(AlarmClockService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        final Result cleared = new Result();
        // Clearing reports ok, zeroes the stored power-on time and removes the scheduled power-off
        // alarm.
        API.clearPowerOnOff(cleared);
        Board.await(() -> !cleared.events.isEmpty());
        assertEquals("[ok:ok]", cleared.events.toString());
        assertEquals(0, API.readAlarm());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void screenRotation() throws Exception {
        File dir = new File(TMP, "vendor");
        dir.mkdirs();
        File prop = new File(dir, "build.prop");
        // Only the orientation line should change; the first line is checked afterwards to show
        // the rest of build.prop is kept.
        Files.write(prop.toPath(), ("ro.product.name=board\n"
                + "ro.surface_flinger.primary_display_orientation=ORIENTATION_0\n").getBytes());
        // Points the property helper at this temp copy, so the job edits the copy.
        BuildPropUtil.setBuildPropPath(dir.getPath());
        assertEquals("0", API.getScreenRotation());
        // With false no reboot follows; the one-argument form reboots, so reboot ends the log
        // after the 270 change.
        API.setScreenRotation("90", false);
        assertEquals("90", API.getScreenRotation());
        assertEquals("ORIENTATION_90", API.getSystemProperties("ro.surface_flinger.primary_display_orientation"));
        assertTrue(new String(Files.readAllBytes(prop.toPath())).startsWith("ro.product.name=board\n"));
        assertFalse(Board.log().contains("reboot"));
        API.setScreenRotation("270");
        assertEquals("270", API.getScreenRotation());
        assertTrue(Board.log().endsWith("\nreboot\n"));
        // A build.prop that can't be copied still gets its usual permissions back.
        String none = new File(TMP, "no-vendor").getPath();
        BuildPropUtil.setBuildPropPath(none);
        API.setScreenRotation("90", false);
        assertTrue(Board.log().endsWith("chmod 755 " + none + "\nchmod 644 " + none + "/build.prop\n"));
    }

    @Test
    public void irKeyCodes() throws Exception {
        // A 32-byte table that is zero except for its last byte is accepted directly.
        byte[] codes = new byte[32];
        codes[31] = (byte) 0xAB;
        assertTrue(API.setIRKeyCode(codes));
        StringBuilder text = new StringBuilder();
        // Builds the 32 values e0..ff with 0x on even indexes and a space after every third comma,
        // e.g. "0xe0,e1,0xe2, e3", so the file parser must accept both forms.
        for (int i = 0; i < 32; i++) {
            text.append(i == 0 ? "" : i % 3 == 0 ? ", " : ",").append(i % 2 == 0 ? "0x" : "")
                    .append(Integer.toHexString(i + 0xE0));
        }
        text.append("\n");
        File file = new File(TMP, "ir.txt");
        Files.write(file.toPath(), text.toString().getBytes());
        String reply = API.setIRKeyCode(file.getPath());
        // The reply echoes the 32 parsed bytes as lowercase hex after OK.
        assertTrue(reply.startsWith("OK e0e1e2"));
        assertTrue(reply.endsWith("fdfeff"));
        assertTrue(API.setIRPowerKeyCode(0x45));
    }

    @Test
    public void powerBoardRunModeAndVersion() {
        assertEquals("APP", API.getDevRunMode());
        assertEquals("V1.0-stand-in", API.getDevFirmwareVersion());
    }

    @Test
    public void firmwareUpdate() throws Exception {
        File firmware = new File(TMP, "firmware.bin");
        Files.write(firmware.toPath(), "123456789".getBytes());
        // CRC-32/MPEG-2 of "123456789" is 0x0376E6E7.
        assertEquals("OK len=9 crc=0376e6e7", API.updateDevFirmware(firmware.getPath()));
        final Result result = new Result();
        // The listener form reports the same reply through onSuccess, and once that event is seen
        // the last recorded event must be progress 100.
        API.updateDevFirmware(firmware.getPath(), result);
        Board.await(() -> result.events.contains("ok:OK len=9 crc=0376e6e7"));
        assertEquals("progress:100", result.events.get(result.events.size() - 1));
    }

    @Test
    public void settingsAndSystemProperties() {
        // The apostrophe checks that a value with a shell quote survives the round trip; an unset
        // key reads back as the string null.
        API.putSettingsGlobal("btsj_name", "it's a board");
        assertEquals("it's a board", API.getSettingsGlobal("btsj_name"));
        assertEquals("null", API.getSettingsGlobal("btsj_unset"));
        API.setSystemProperties("persist.btsj.test", "7");
        assertEquals("7", API.getSystemProperties("persist.btsj.test"));
    }

    @Test
    public void cpuLoad() {
        assertEquals("ok", CPU.createThreads());
        assertEquals("ok", CPU.setCpuPercent(60));
        assertEquals("ok", CPU.destroyThreads());
    }

    @Test
    public void led() throws Exception {
        // On writes 1 to the LED node, and flashing alternates echo 1 and echo 0 through the root
        // shell.
        Light.setLed(true);
        assertEquals("1", Board.file("dev/gpio_BT"));
        Light.setLedFlashing();
        Board.await(() -> Board.log().endsWith("echo 1 > /dev/gpio_BT\necho 0 > /dev/gpio_BT\n"));
        Light.setLed(false);
        // After switching off, the log length is saved and must not grow within a second, so the
        // flashing thread has stopped.
        int lines = Board.log().length();
        Thread.sleep(1000);
        assertEquals(lines, Board.log().length());
        assertEquals("0", Board.file("dev/gpio_BT"));
        // Switching the LED waits for the flashing thread, so none of its commands comes after the
        // switch, and flashing asked for right after it starts again.
        String on = "echo 1 > /dev/gpio_BT\n";
        String off = "echo 0 > /dev/gpio_BT\n";
        // Each of six rounds is measured from the log position saved at its start; the await
        // passes once the text since then is exactly two on/off pairs.
        for (int i = 0; i < 6; i++) {
            int from = Board.log().length();
            Light.setLedFlashing();
            Light.setLed(false);
            Light.setLedFlashing();
            Board.await(() -> Board.log().substring(from).equals(on + off + on + off));
            Light.setLed(false);
        }
    }

    @Test
    public void gpioTest() throws Exception {
        // All four pins start at 1; testGpio runs on another thread, and the await ends once the
        // last pin reads 0.
        String[] pins = {"GPIO8A6", "GPIO8A7", "GPIO8B0", "GPIO8B1"};
        for (String pin : pins) {
            BtsjDrv.setGpio(pin, (byte) 1);
        }
        com.torbetro.control.Test.testGpio();
        Board.await(() -> BtsjDrv.getGpioValue("GPIO8B1") == 0);
        com.torbetro.control.Test.stopTestGpio();
        // Sleeps 2.3 s after stopping, then requires every pin to read 0.
        Thread.sleep(2300);
        for (String pin : pins) {
            assertEquals(0, BtsjDrv.getGpioValue(pin));
        }
    }

    @Test
    public void uartTest() {
        assertEquals(0, BtsjTest.TestUart("/dev/ttyS4", 1));
    }
}
