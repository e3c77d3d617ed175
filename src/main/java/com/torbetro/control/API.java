/*
 * Adapts a set of device-control operations to the board model detected or passed at init: system
 * bars, screenshots, package install and removal, power, backlight, USB power, volume, clock,
 * scheduled power on/off, rotation, IR key codes and peripheral firmware. init stores the
 * application context and calls config, which chooses the serial device path and rotation property
 * keys from MODEL, reads the navigation bar height and registers a time-change receiver. Most
 * methods read mContext, MODEL, serialName or those keys, so init must run first. Work goes
 * through root shell commands, global settings, system properties, broadcasts or BtsjDrv calls.
 * Blocking or retried work runs on executors, and listener callbacks are posted to the main
 * looper.
 */
package com.torbetro.control;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.torbetro.control.receiver.TimeChangeReceiver;
import com.torbetro.control.service.AlarmClockManager;
import com.torbetro.control.utils.BuildPropUtil;
import com.torbetro.control.utils.FileUtil;
import com.torbetro.control.utils.MD5Util;
import com.torbetro.control.utils.MacAddressUtil;
import com.torbetro.control.utils.RootCmdUtil;
import com.torbetro.control.utils.SystemProperties;
import com.torbetro.drv.BtsjDrv;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static com.torbetro.control.Model.BT_BD_3566_S_11;
import static com.torbetro.control.Model.BT_BD_3568_S_11;
import static com.torbetro.control.Model.BT_BD_A40I_M_7;
import static com.torbetro.control.Model.BT_BD_A40I_M_7_V1;
import static com.torbetro.control.Model.BT_BD_PX30_S_8;
import static com.torbetro.control.Model.MZY_OPS_3288_S_7;
import static com.torbetro.control.Model.MZY_OPS_3566_S_11;

/**
 * 系统工具类
 */
public class API {
    /**
     * Written to the log by init and config so a device log shows which build of this class is
     * running.
     */
    public static final String VERSION = "1.2.50";
    public static final String TAG = "btsjAPI";
    /**
     * 当前所适配的设备
     */
    public static Model MODEL = Model.BT_BD_3288_S_7;
    /**
     * Application context set by either init overload; the broadcast, settings and property
     * helpers dereference it, so calling them before init throws NullPointerException, and
     * getAudioManager checks it explicitly instead.
     */
    private static Context mContext;
    private static ContentResolver resolver;
    /**
     * Runs install, uninstall and the timed power-on and clear tasks one at a time in submission
     * order; a failing task resubmits itself here, so its retry queues behind any work submitted
     * in the meantime.
     */
    private static ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Two threads, so the blocking firmware update and its progress poller can run at the same
     * time; a single thread would keep the poller from starting until the update had already
     * returned.
     */
    private static ExecutorService fixedExecutor = Executors.newFixedThreadPool(2);
    /**
     * Every listener callback from an executor is posted through this handler, so listeners run on
     * the main thread whichever worker produced the result.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    //串口名称
    private static String serialName;
    //导航栏高度
    private static int mNavigationBarHeight;
    //用于开启/关闭屏幕时记录背光值
    private static int mBrightness;
    //定时开机重试次数
    private static int setErrCount = 0;
    //取消定时开机重试次数
    private static int clearErrCount = 0;
    /**
     * Property that holds the rotation; config replaces it for the A40I and 3568/3566 models, and
     * getScreenRotation and setScreenRotation read and write under whatever value it has after
     * init.
     */
    private static String keyRotation = "ro.sf.hwrotation";
    /**
     * Companion property that stores the rotation as an index from 0 to 3; config changes the key
     * name only for the 3568/3566 models.
     */
    private static String keyRotationEinit = "persist.sys.rotation.einit";
    /**
     * Shared by the firmware update task and its poller: false while powerOnOffUpdateDev is
     * blocking, true once it returns, which tells the poller to stop.
     */
    private static boolean isEnd;
    public static final String
            EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM", ACTION_REQUEST_SHUTDOWN = "android.intent.action.ACTION_REQUEST_SHUTDOWN";
    /**
     * Sent through am as root after each 3568/3566 change to the status bar or navigation bar,
     * once the matching global setting has been written.
     */
    public static final String ACTION_HIDE_NAVIGATION = "action.ACTION_HIDE_NAVIGATION";
    /**
     * Global settings keys: the qy_ pair is used on the older models with 1 meaning shown and 0
     * hidden, the hide_ pair on 3568/3566 with the meaning inverted, 1 hidden and 0 shown.
     */
    public static final String QY_STATUS_BAR = "qy_statusbar";
    public static final String SYSTEM_HIDE_STATUSBAR = "hide_statusbar";
    public static final String QY_NAVIGATION = "qy_navigation";
    public static final String SYSTEM_HIDE_NAVIGATION = "hide_navigation";
    /**
     * Broadcast after every USB power change so the receiver can apply the new btsj_usb_* global
     * settings.
     */
    public static final String ACTION_BTSJ_USB_SWITCH = "android.intent.action.BTSJ_USB_SWITCH";
    public static boolean IS_TIME_SET = false;

    /**
     * Only static members, so no instance is ever needed.
     */
    private API() {
    }

    /**
     * 初始化方法
     */
    public static void init(Context context) {
        // Any exception from mapping Build.MODEL falls back to BT_BD_3566_S_11, not to the field's
        // declared default.
        try {
            MODEL = Model.fromString(Build.MODEL);
        } catch (Exception e) {
            MODEL = BT_BD_3566_S_11;
        }
        // The application context is kept, so the static field never holds an Activity for the
        // life of the process.
        mContext = context.getApplicationContext();
        config();
    }

    /**
     * Skips detection from Build.MODEL; use it when that string does not identify the board.
     */
    public static void init(Context context, Model model) {
        MODEL = model;
        mContext = context.getApplicationContext();
        Log.d(TAG, "init: VERSION=" + VERSION + "  MODEL=" + MODEL.name());
        config();
    }

    //进行相关配置
    private static void config() {
        resolver = mContext.getContentResolver();
        // Chooses the serial path used by every driver call that takes serialName; models not
        // listed, such as BT_BD_3288_S_7 and MZY_OPS_3566_S_11, fall to the default /dev/ttyS4.
        switch (MODEL) {
            case BT_BD_A40I_M_7: {
                serialName = "/dev/ttyS5";
            }
            break;
            case MZY_OPS_3288_S_7: {
                serialName = "/dev/ttyS3";
            }
            break;
            case BT_BD_3288_S_7_V1: {
                serialName = "/dev/ttyBT_G30";
            }
            break;
            case BT_BD_3568_S_11: {
                serialName = "/dev/ttyBT_G30";
            }
            break;
            case BT_BD_3566_S_11: {
                serialName = "/dev/ttyBT_G30";
            }
            break;
            case BT_BD_A40I_M_7_V1: {
                serialName = "/dev/ttyBT_G30";
            }
            break;
            case BT_BD_PX30_S_8: {
                serialName = "/dev/ttyBT_G30";
            }
            break;
            default: {
                serialName = "/dev/ttyS4";
            }
            break;
        }
        // Rotation keys differ per platform; for PX30 only the build.prop location changes and the
        // default rotation keys are kept.
        if (MODEL.equals(BT_BD_A40I_M_7) || MODEL.equals(BT_BD_A40I_M_7_V1)) {
            keyRotation = "ro.sf.rotation";
        } else if (MODEL.equals(BT_BD_3568_S_11) || MODEL.equals(BT_BD_3566_S_11)) {
            keyRotation = "ro.surface_flinger.primary_display_orientation";
            keyRotationEinit = "persist.sys.rotation.einit-1";
            // Points BuildPropUtil at /vendor, which affects later reads in getScreenRotation and
            // writes in setScreenRotation.
            BuildPropUtil.setBuildPropPath("/vendor");
        } else if (MODEL.equals(BT_BD_PX30_S_8)) {
            BuildPropUtil.setBuildPropPath("/vendor");
        }
        //获取导航栏高度
        mNavigationBarHeight = getNavigationBarHeight(mContext);
        //注册时间改变广播接收者
        registerTimeChangeReceiver();
        // Logs the final configuration so the chosen serial path and rotation key can be checked
        // on the device.
        Log.d(TAG, "init: VERSION=" + VERSION + "  MODEL=" + MODEL.name() + "  serialName=" + serialName + "  keyRotation=" + keyRotation);
    }

    /**
     * 获取导航栏高度
     *
     * @param context
     * @return
     */
    private static int getNavigationBarHeight(Context context) {
        // Looks the framework dimension up by name; getIdentifier returns 0 when it is absent, and
        // the method then returns 0, which makes the overscan in hideNavigationBar hide nothing.
        Resources resources = context.getResources();
        //获取该资源的id
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        //获取导航栏的高度
        if (resourceId > 0) {//存在
            int navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            Log.d(TAG, "getNavigationBarHeight: " + navigationBarHeight);
            return navigationBarHeight;
        }
        return 0;
    }

    /**
     * --隐藏底部导航栏
     */
    public static void hideNavigationBar() {
        // Three mechanisms by model: overscan plus a global setting and broadcast, a global
        // setting plus an am broadcast, or a system property on PX30; a MODEL value not listed
        // does nothing.
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case MZY_OPS_3288_S_7:
            case BT_BD_3288_S_7_V1:
            case BT_BD_A40I_M_7_V1:
            case BT_BD_3288_S_7: {
                // A negative bottom overscan equal to the bar height pushes the bar off screen,
                // for example a 48 px bar gives "wm overscan 0,0,0,-48"; showNavigationBar undoes
                // it with wm overscan reset.
                RootCmdUtil.execRootCmd("wm overscan 0,0,0," + -mNavigationBarHeight);
                putSettingsGlobal(QY_NAVIGATION, "0");
                mContext.sendBroadcast(new Intent("car.intent.systemui.shownavigation"));
            }
            break;
            case BT_BD_3568_S_11:
            case BT_BD_3566_S_11:
            case MZY_OPS_3566_S_11: {
                // The setting is written first and the broadcast sent afterwards, so the value is
                // already in place when the broadcast goes out.
                putSettingsGlobal(SYSTEM_HIDE_NAVIGATION, "1");
                RootCmdUtil.execRootCmd("am broadcast -a " + ACTION_HIDE_NAVIGATION);
            }
            break;
            case BT_BD_PX30_S_8:
                // PX30 stores the state in a property that getNavigationBarStatus reads back.
                setSystemProperties("persist.btsj.navigationbar", "0");
                break;
        }
    }

    /**
     * --显示底部导航栏
     */
    public static void showNavigationBar() {
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case MZY_OPS_3288_S_7:
            case BT_BD_3288_S_7_V1:
            case BT_BD_A40I_M_7_V1:
            case BT_BD_3288_S_7: {
                RootCmdUtil.execRootCmd("wm overscan reset");
                putSettingsGlobal(QY_NAVIGATION, "1");
                mContext.sendBroadcast(new Intent("car.intent.systemui.shownavigation"));
            }
            break;
            case BT_BD_3568_S_11:
            case BT_BD_3566_S_11:
            case MZY_OPS_3566_S_11: {
                putSettingsGlobal(SYSTEM_HIDE_NAVIGATION, "0");
                RootCmdUtil.execRootCmd("am broadcast -a " + ACTION_HIDE_NAVIGATION);
            }
            break;
            case BT_BD_PX30_S_8: {
                setSystemProperties("persist.btsj.navigationbar", "1");
            }
            break;
        }
    }

    /**
     * --获取底部导航栏显示状态
     *
     * @return 0表示隐藏状态，1表示显示状态
     */
    public static String getNavigationBarStatus() {
        // Reads only persist.btsj.navigationbar, which only the PX30 branches write; on other
        // models it returns whatever that property already holds.
        return getSystemProperties("persist.btsj.navigationbar");
    }

    /**
     * --隐藏顶部状态栏
     */
    public static void hideStatusBar() {
        // Same model split as hideNavigationBar, except the older models rely only on the setting
        // and broadcast with no overscan; the 3568/3566 branch sends the same navigation action
        // after writing hide_statusbar.
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case MZY_OPS_3288_S_7:
            case BT_BD_3288_S_7_V1:
            case BT_BD_A40I_M_7_V1:
            case BT_BD_3288_S_7: {
                putSettingsGlobal(QY_STATUS_BAR, "0");
                mContext.sendBroadcast(new Intent("car.intent.systemui.hidestatusbar"));
            }
            break;
            case BT_BD_3568_S_11:
            case BT_BD_3566_S_11:
            case MZY_OPS_3566_S_11: {
                putSettingsGlobal(SYSTEM_HIDE_STATUSBAR, "1");
                RootCmdUtil.execRootCmd("am broadcast -a " + ACTION_HIDE_NAVIGATION);
            }
            break;
            case BT_BD_PX30_S_8: {
                setSystemProperties("persist.btsj.statusbar", "0");
            }
            break;
        }
    }

    /**
     * --显示顶部状态栏
     */
    public static void showStatusBar() {
        // Mirror of hideStatusBar with each value inverted and the show broadcast for the older
        // models.
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case MZY_OPS_3288_S_7:
            case BT_BD_3288_S_7_V1:
            case BT_BD_A40I_M_7_V1:
            case BT_BD_3288_S_7: {
                putSettingsGlobal(QY_STATUS_BAR, "1");
                mContext.sendBroadcast(new Intent("car.intent.systemui.showstatusbar"));
            }
            break;
            case BT_BD_3568_S_11:
            case BT_BD_3566_S_11:
            case MZY_OPS_3566_S_11: {
                putSettingsGlobal(SYSTEM_HIDE_STATUSBAR, "0");
                RootCmdUtil.execRootCmd("am broadcast -a " + ACTION_HIDE_NAVIGATION);
            }
            break;
            case BT_BD_PX30_S_8: {
                setSystemProperties("persist.btsj.statusbar", "1");
            }
            break;
        }
    }

    /**
     * 获取顶部状态栏显示状态
     *
     * @return 0表示隐藏状态，1表示显示状态
     */
    public static String getStatusBarStatus() {
        // Like getNavigationBarStatus, only the PX30 branches write this property.
        return getSystemProperties("persist.btsj.statusbar");
    }

    /**
     * 截图
     * <br>MZY_OPS_3566_S_11 通过广播 android.intent.action.screencap 截图，其他机型执行 screencap 命令
     *
     * @param filePath 截图保存的本地路径
     */
    public static void screenshot(String filePath) {
        // The path is shell-quoted for the screencap command, and its parent directory is created
        // first so the output location exists when screencap runs as root.
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case MZY_OPS_3288_S_7:
            case BT_BD_3288_S_7_V1:
            case BT_BD_3568_S_11:
            case BT_BD_3566_S_11:
            case BT_BD_A40I_M_7_V1:
            case BT_BD_PX30_S_8:
            case BT_BD_3288_S_7: {
                String cmd = "screencap " + shellQuote(filePath);
                FileUtil.createOrExistsDir(new File(filePath).getParentFile());
                RootCmdUtil.execRootCmd(cmd);
            }
            break;
            case MZY_OPS_3566_S_11: {
                // This model hands the path to a receiver in an extra and does not create the
                // directory itself.
                Intent intent = new Intent("android.intent.action.screencap");
                intent.putExtra("filepath ", filePath);
                mContext.sendBroadcast(intent);
            }
            break;
        }
    }

    /**
     * 安装指定路径的apk文件
     */
    public static void install(final String apkFilePath, boolean isAutoStart) {
        // Runs on singleExecutor so the caller does not wait. The package name is read from the
        // archive and broadcast to com.torbetro.tools with the autoStart flag before pm install
        // starts; -r replaces an installed app and -d allows a lower version code. An unreadable
        // archive still sends the broadcast, with a null name.
        singleExecutor.submit(new Runnable() {
            @Override
            public void run() {
                String packageName = getPackageName(apkFilePath);
                Intent intent = new Intent("com.torbetro.ACTION_UPDATE_APP");
                intent.setPackage("com.torbetro.tools");
                intent.putExtra("packageName", packageName);
                intent.putExtra("autoStart", isAutoStart);
                mContext.sendBroadcast(intent);
                RootCmdUtil.execRootCmd("pm install -r -d " + shellQuote(apkFilePath));
            }
        });
    }

    /**
     * Parses the archive with GET_ACTIVITIES, then GET_SERVICES, then no flags, stopping at the
     * first non-null result; returns null when all three fail, when the name is empty or when any
     * exception is thrown.
     */
    private static String getPackageName(String apkFilePath) {
        try {
            Log.i(TAG, "getPackageName  " + apkFilePath);
            PackageManager pm = mContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_ACTIVITIES);
            if (info == null) {
                info = pm.getPackageArchiveInfo(apkFilePath, PackageManager.GET_SERVICES);
            }
            if (info == null) {
                info = pm.getPackageArchiveInfo(apkFilePath, 0);
            }
            if (info == null) {
                return null;
            }
            String packageName = info.applicationInfo.packageName;
            Log.i(TAG, "getPackageName APKpath=" + apkFilePath + "  packageName=" + packageName);

            // 判断包名是否有效
            if (packageName != null && packageName.length() > 0) {
                return packageName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 通过包名卸载APK应用程序
     */
    public static void uninstall(final String packageName) {
        // Queued on the same single thread as install, so an install followed by an uninstall of
        // the same package runs in that order.
        singleExecutor.submit(new Runnable() {
            @Override
            public void run() {
                RootCmdUtil.execRootCmd("pm uninstall " + shellQuote(packageName));
            }
        });
    }

    /**
     * 重启机器
     */
    public static void reboot() {
        // The backlight is switched off and the GPIO node written before reboot runs, so the
        // screen is dark for the rest of the shutdown.
        RootCmdUtil.execRootCmd("echo 0 > /sys/class/backlight/backlight/brightness");//先关背光
        RootCmdUtil.execRootCmd("echo 1 >/dev/gpio_bt_reset");
        RootCmdUtil.execRootCmd("reboot");
    }

    /**
     * Power-off is reboot -p on the listed models and a broadcast on MZY_OPS_3566_S_11; a model
     * not listed does nothing.
     */
    public static void shutdown() {
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case MZY_OPS_3288_S_7:
            case BT_BD_3288_S_7_V1:
            case BT_BD_3568_S_11:
            case BT_BD_3566_S_11:
            case BT_BD_A40I_M_7_V1:
            case BT_BD_PX30_S_8:
            case BT_BD_3288_S_7: {
                RootCmdUtil.execRootCmd("reboot -p");
            }
            break;
            case MZY_OPS_3566_S_11: {
                Intent intent = new Intent("com.android.yf_shutdown");
                mContext.sendBroadcast(intent);
            }
            break;
        }
    }

    /**
     * 获取mac地址
     */
    public static String getMacAddress() {
        return MacAddressUtil.getMacAddress();
    }

    /**
     * 获取唯一设备号
     * <br>机型代码(2位)+序列号MD5的后4位+序列号后4位(大写)
     *
     * @return 序列号为空时返回空字符串
     */
    public static String getUniqueDevicesId() {
        //机型代码
        String model = "A1";
        // The two-character code defaults to "A1", which covers BT_BD_A40I_M_7, MZY_OPS_3566_S_11
        // and any other model not listed. The id is code + last 4 characters of MD5(serial) + last
        // 4 serial characters upper-cased, so serial "ab12cd9x" on BT_BD_3288_S_7 gives "C1", then
        // four MD5 characters, then "CD9X". A serial shorter than 4 characters makes substring
        // throw.
        switch (MODEL) {
            case MZY_OPS_3288_S_7:
                model = "B1";
                break;
            case BT_BD_3288_S_7_V1:
                model = "C2";
                break;
            case BT_BD_3568_S_11:
                model = "D1";
                break;
            case BT_BD_3566_S_11:
                model = "E1";
                break;
            case BT_BD_A40I_M_7_V1:
                model = "A2";
                break;
            case BT_BD_PX30_S_8:
                model = "F1";
                break;
            case BT_BD_3288_S_7:
                model = "C1";
                break;
        }
        String serial = getDeviceSN();
        if (TextUtils.isEmpty(serial)) {
            return "";
        }
        String serialMd5 = MD5Util.md5(serial);
        String md5 = serialMd5.substring(serialMd5.length() - 4);
        String serialStr = serial.substring(serial.length() - 4).toUpperCase();
        Log.d(TAG, "getUniqueDevicesId: serial=" + serial + "  model=" + MODEL.getModel());
        return model + md5 + serialStr;
    }

    /**
     * 获取设备序列号
     * 优先读取 ro.serialno，为空时使用 Build.SERIAL
     *
     * @return
     */
    public static String getDeviceSN() {
        // Calls the hidden android.os.SystemProperties.get(String) through reflection; passing the
        // Class as receiver works because invoke ignores the receiver for static methods. Any
        // reflection failure or empty result falls back to Build.SERIAL.
        String serial = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(serial)) {
            serial = Build.SERIAL;
        }
        return serial;
    }

    /**
     * 关屏
     */
    public static String closeScreen() {
        String res;
        // Saves the current brightness setting before darkening, so openScreen can restore it.
        // A40I models call the driver with level 0; other models write four sysfs nodes in one
        // root shell run, joined by newlines. The result is the driver return code as text or the
        // shell output.
        mBrightness = getBrightness();
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case BT_BD_A40I_M_7_V1: {
                RootCmdUtil.execRootCmd("chmod 777 /dev/disp");
                res = String.valueOf(BtsjDrv.setBacklight(MODEL.getModel(), 0));
            }
            break;
            default: {
                String cmd1 = "echo 0" + " >/sys/class/backlight/backlight/brightness";
                String cmd2 = "echo off > /sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status";
                String cmd3 = "echo 0" + " >/sys/class/backlight/backlight1/brightness";
                String cmd4 = "echo 0" + " >/sys/class/backlight/backlight2/brightness";
                res = RootCmdUtil.execRootCmd(cmd1 + "\n" + cmd2 + "\n" + cmd3 + "\n" + cmd4);
            }
            break;
        }
        return res;
    }

    /**
     * 获取背光值，开屏
     */
    public static String openScreen() {
        // mBrightness is 0 when closeScreen never ran or getBrightness failed, so the setting is
        // read again. On the sysfs path the value is clamped to 1..254: 255 becomes 254 and 0
        // becomes 1, so opening never writes 0. The A40I driver path gets the value unclamped.
        if (mBrightness == 0) {
            mBrightness = getBrightness();
        }
        String res;
        switch (MODEL) {
            case BT_BD_A40I_M_7:
            case BT_BD_A40I_M_7_V1: {
                RootCmdUtil.execRootCmd("chmod 777 /dev/disp");
                res = String.valueOf(BtsjDrv.setBacklight(MODEL.getModel(), mBrightness));
            }
            break;
            default: {
                if (mBrightness > 254) {
                    mBrightness = 254;
                } else if (mBrightness < 1) {
                    mBrightness = 1;
                }
                String cmd1 = "echo " + mBrightness + " >/sys/class/backlight/backlight/brightness";
                String cmd2 = "echo " + mBrightness + " >/sys/class/backlight/backlight2/brightness";
                String cmd3 = "echo " + mBrightness + " >/sys/class/backlight/backlight1/brightness";
                String cmd4 = "echo on > /sys/devices/platform/display-subsystem/drm/card0/card0-HDMI-A-1/status";
                res = RootCmdUtil.execRootCmd(cmd1 + "\n" + cmd4 + "\n" + cmd3 + "\n" + cmd2);
            }
            break;
        }
        return res;
    }

    /**
     * 关闭指定USB接口供电
     */
    public static void closeUsbPort(UsbPwrEnum upe) {
        // Each port has its own btsj_usb_* global key; USB_OTG also forces the OTG controller mode
        // through sysfs before its key is written. The broadcast is sent after any value, so the
        // receiver always re-reads the settings.
        switch (upe) {
            case USB1:
                putSettingsGlobal("btsj_usb_hub1_on", "2");//2 关闭状态  1 开启状态
                break;
            case USB2:
                putSettingsGlobal("btsj_usb_hub2_on", "2");
                break;
            case USB3:
                putSettingsGlobal("btsj_usb_hub3_on", "2");
                break;
            case USB4:
                putSettingsGlobal("btsj_usb_hub4_on", "2");
                break;
            case USB_HOST:
                putSettingsGlobal("btsj_usb_host_on", "2");
                break;
            case USB_OTG:
                RootCmdUtil.execRootCmd("echo 1  >/sys/bus/platform/drivers/usb20_otg/force_usb_mode");
                putSettingsGlobal("btsj_usb_otg_on", "2");
                break;
        }
        Intent intent = new Intent(ACTION_BTSJ_USB_SWITCH);
        mContext.sendBroadcast(intent);
    }

    /**
     * 打开指定USB接口供电
     */
    public static void openUsbPort(UsbPwrEnum upe) {
        // Only the settings are written here; the force_usb_mode value written by closeUsbPort for
        // USB_OTG is not changed back.
        switch (upe) {
            case USB1:
                putSettingsGlobal("btsj_usb_hub1_on", "1");
                break;
            case USB2:
                putSettingsGlobal("btsj_usb_hub2_on", "1");
                break;
            case USB3:
                putSettingsGlobal("btsj_usb_hub3_on", "1");
                break;
            case USB4:
                putSettingsGlobal("btsj_usb_hub4_on", "1");
                break;
            case USB_HOST:
                putSettingsGlobal("btsj_usb_host_on", "1");
                break;
            case USB_OTG:
                putSettingsGlobal("btsj_usb_otg_on", "1");
                break;
        }
        Intent intent = new Intent(ACTION_BTSJ_USB_SWITCH);
        mContext.sendBroadcast(intent);
    }

    /**
     * 获取系统亮度
     */
    public static int getBrightness() {
        // Parses the output of settings get; any failure, such as non-numeric output, leaves 0,
        // which openScreen treats as no saved value.
        int brightness = 0;
        try {
            String res = RootCmdUtil.execRootCmd("settings get system screen_brightness");
            brightness = Integer.parseInt(res);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * 设置系统亮度
     *
     * @param value 亮度值 (0-255)
     */
    public static String setBrightness(int value) {
        // Values outside 0..255 return the text "Invalid value" and run nothing; otherwise returns
        // the shell output. Only the brightness setting changes, which is also what closeScreen
        // and openScreen read.
        if (value > 255 || value < 0) {
            Log.e(TAG, "setBrightness: Invalid value");
            return "Invalid value";
        }
        return RootCmdUtil.execRootCmd("settings put system screen_brightness " + value);
    }

    /**
     * 设置系统媒体音量
     *
     * @param volume 音量值 (0到getMaxVolume())
     * @return true表示设置成功
     */
    public static boolean setVolume(int volume) {
        try {
            AudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                // 确保音量在有效范围内
                int maxVolume = getMaxVolume();
                // Clamps into 0..max, so 20 with a maximum of 15 sets 15 and -3 sets 0; flag 0
                // changes the volume without showing any volume UI.
                int safeVolume = Math.max(0, Math.min(volume, maxVolume));
                // 设置系统媒体音量
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, safeVolume, 0);
                return true;
            }
        } catch (Exception e) {
            Log.e(TAG, "设置音量失败", e);
        }
        return false;
    }

    /**
     * 获取当前系统媒体音量
     *
     * @return 当前音量值
     */
    public static int getVolume() {
        // Returns 0 on any failure, including a missing init, so a failure looks the same as a
        // muted stream.
        try {
            AudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            Log.e(TAG, "获取音量失败", e);
        }
        return 0;
    }

    /**
     * 获取系统最大媒体音量
     *
     * @return 最大音量值
     */
    public static int getMaxVolume() {
        // Returns 0 on failure, which makes setVolume clamp every request to 0.
        try {
            AudioManager audioManager = getAudioManager();
            if (audioManager != null) {
                return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            Log.e(TAG, "获取最大音量失败", e);
        }
        return 0;
    }

    /**
     * 获取AudioManager实例
     */
    private static AudioManager getAudioManager() {
        // The callers wrap this in catch (Exception), so a missing init reaches them as false or 0
        // rather than as this exception.
        if (mContext == null) {
            throw new IllegalStateException("API未初始化，请先调用init()");
        }
        return (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 设置系统时间
     *
     * @param time 要设置的时间(单位为ms)
     * @throws IOException
     */
    public static void setSystemTime(long time) throws IOException {
        // Splits the instant into local-time fields, with the month converted to 1-based, for the
        // MZY_OPS_3566_S_11 broadcasts; other models set the clock directly. 2147483647000 ms
        // gives exactly Integer.MAX_VALUE seconds and is skipped, since the test is strictly less
        // than, and nothing reports the skip.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        switch (MODEL) {
            case MZY_OPS_3566_S_11: {
                Intent intent1 = new Intent("com.android.yf_settime");
                intent1.putExtra("hour", hour);
                intent1.putExtra("minute", minute);
                intent1.putExtra("second", second);
                mContext.sendBroadcast(intent1);
                Intent intent2 = new Intent("com.android.yf_setdate");
                intent2.putExtra("year", year);
                intent2.putExtra("mon", month);
                intent2.putExtra("day", day);
                mContext.sendBroadcast(intent2);
            }
            break;
            default: {
                //秒数超出int范围(2038年之后)时不设置
                if ((time / 1000) < Integer.MAX_VALUE) {
                    SystemClock.setCurrentTimeMillis(time);
                }
            }
            break;
        }
    }

    /**
     * 向白名单中添加指定包
     *
     * @param packageName
     * @return
     */
    public static boolean addToWhiteList(String packageName) {
        // Delegates to WhiteListClientAPI and returns its result unchanged.
        return WhiteListClientAPI.addToWhiteList(packageName);
    }

    /**
     * 将指定包移出白名单
     *
     * @param packageName
     * @return
     */
    public static boolean removeFromWhiteList(String packageName) {
        return WhiteListClientAPI.removeFromWhiteList(packageName);
    }

    /**
     * 通知锁屏程序进行锁屏
     */
    public static void lockScreen() {
        // The explicit package plus FLAG_INCLUDE_STOPPED_PACKAGES lets the broadcast reach the
        // lock screen app even while it is in the stopped state.
        Intent intent = new Intent("com.torbetro.lockscreen.ACTION_LOCK");
        intent.setPackage("com.torbetro.lockscreen");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * 通知锁屏程序进行解屏
     */
    public static void unlockScreen() {
        // Same delivery as lockScreen, with the unlock action.
        Intent intent = new Intent("com.torbetro.lockscreen.ACTION_UNLOCK");
        intent.setPackage("com.torbetro.lockscreen");
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        mContext.sendBroadcast(intent);
    }

    /**
     * 清除定时开关机设置
     */
    public static void clearPowerOnOff(OnClearTimedPowerOnOffListener onClearTimedPowerOnOffListener) {
        Log.d(TAG, "clearPowerOnOff");
        // MZY_OPS_3566_S_11 disables its timer by broadcast and calls onSuccess at once on the
        // caller's thread, not through mainHandler. Other models reset the shared retry counter
        // and queue the driver task.
        if (MODEL.equals(MZY_OPS_3566_S_11)) {
            Intent intent = new Intent();
            intent.setAction("com.android.yf_set_timer_swtich");
            intent.putExtra("enable", false);
            mContext.sendBroadcast(intent);
            if (onClearTimedPowerOnOffListener != null) {
                onClearTimedPowerOnOffListener.onSuccess("ok");
            }
        } else {
            // The counter is static and shared by all clear tasks, so resetting it here gives each
            // request a fresh set of attempts.
            clearErrCount = 0;//重试次数清零
            singleExecutor.submit(new ClearTimedPowerOnTask(onClearTimedPowerOnOffListener));
        }
    }

    /**
     * 清除定时开关机设置
     *
     * @see #clearPowerOnOff(OnClearTimedPowerOnOffListener)
     */
    public static void clearPowerOnOff() {
        clearPowerOnOff(null);
    }

    //取消定时开关机任务
    private static class ClearTimedPowerOnTask implements Runnable {
        /**
         * Kept so that every retry of this task reports to the same listener.
         */
        private OnClearTimedPowerOnOffListener onClearTimedPowerOnOffListener;

        public ClearTimedPowerOnTask(OnClearTimedPowerOnOffListener onClearTimedPowerOnOffListener) {
            this.onClearTimedPowerOnOffListener = onClearTimedPowerOnOffListener;
        }

        @Override
        public void run() {
            // Cancels the AlarmClockManager alarm before clearing the driver alarm. If the driver
            // library cannot link, the default message containing "err" is kept, so the failure is
            // retried like any other. With the counter at 0, attempts 1 and 2 sleep 200 ms and
            // resubmit; attempt 3 pushes it to 3, above 2, and reports onFail.
            AlarmClockManager.cancelAlarmClock(mContext);
            String s = "err:couldn't find \"libmzyalarm.so\"";
            try {
                if (MODEL == MZY_OPS_3288_S_7 || MODEL == MZY_OPS_3566_S_11 || MODEL == BT_BD_A40I_M_7) {
                    s = BtsjDrv.clearAlarmOld(serialName);
                } else {
                    int result = BtsjDrv.btsjClearAlarm();
                    s = result == 0 ? "ok" : "err:" + result;
                }
            } catch (LinkageError error) {
            }
            Log.e(TAG, "clearalarmToJni:" + s);
            // A final copy, so the posted runnables can capture the result.
            final String finalMsg = s;
            if (finalMsg.contains("err")) {//没有清除成功
                clearErrCount++;
                if (clearErrCount > 2) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onClearTimedPowerOnOffListener != null) {
                                onClearTimedPowerOnOffListener.onFail(finalMsg);
                            }
                        }
                    });
                } else {
                    try {
                        // The sleep runs on the executor thread, delaying any other queued work by
                        // 200 ms before the resubmission.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    singleExecutor.submit(this);
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onClearTimedPowerOnOffListener != null) {
                            onClearTimedPowerOnOffListener.onSuccess(finalMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置指定时间的定时开关机
     *
     * @param year                        年 例如:2017
     * @param month                       月 例如:01
     * @param day                         日 例如:01
     * @param hour                        时 例如:18
     * @param minute                      分 例如:30
     * @param second                      秒 例如:45
     * @param type                        1表示开机 2表示关机
     * @param onSetTimedPowerOnOffListener 设置监听器
     */
    public static void setTimedPowerOnOff(int year, int month, int day, int hour, int minute, int second, int type, OnSetTimedPowerOnOffListener onSetTimedPowerOnOffListener) {
        // Type 1 schedules power-on; any other value schedules power-off through
        // AlarmClockManager. On MZY_OPS_3566_S_11 the same time goes into both the timeon and
        // timeoff arrays, seconds dropped, and success is reported at once.
        String time = year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
        Log.d(TAG, "setTimedPowerOnOff: " + time + " " + type);
        if (type == 1) {//定时开机
            if (MODEL.equals(MZY_OPS_3566_S_11)) {
                int[] timeon = new int[]{year, month, day, hour, minute};
                int[] timeoff = new int[]{year, month, day, hour, minute};
                Intent intent = new Intent();
                intent.setAction("com.android.yf_set_timer_swtich");
                intent.putExtra("timeon", timeon);
                intent.putExtra("timeoff", timeoff);
                intent.putExtra("enable", true);
                mContext.sendBroadcast(intent);
                if (onSetTimedPowerOnOffListener != null) {
                    onSetTimedPowerOnOffListener.onSuccess("ok");
                }
            } else {
                setErrCount = 0;//设置错误次数清零
                TimedPowerOnTask timedPowerOnTask = new TimedPowerOnTask(year, month, day, hour, minute, second, onSetTimedPowerOnOffListener);
                singleExecutor.submit(timedPowerOnTask);
            }
        } else {//定时关机
            // The previous alarm is cancelled before the new one is set, so only one scheduled
            // power-off exists. The Calendar starts from the current instant and only its fields
            // down to seconds are set, so the current milliseconds stay in getTimeInMillis.
            AlarmClockManager.cancelAlarmClock(mContext);
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            // Calendar months are zero-based, so month 1 becomes JANUARY.
            c.set(Calendar.MONTH, month - 1);
            c.set(Calendar.DAY_OF_MONTH, day);
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, second);
            AlarmClockManager.setAlarmClock(mContext, c.getTimeInMillis());
            // The power-off path reports success synchronously on the caller's thread.
            if (onSetTimedPowerOnOffListener != null) {
                onSetTimedPowerOnOffListener.onSuccess("ok");
            }
        }
    }

    /**
     * @param millis
     * @param type
     * @param onSetTimedPowerOnOffListener
     * @see #setTimedPowerOnOff(int, int, int, int, int, int, int, OnSetTimedPowerOnOffListener)
     */
    public static void setTimedPowerOnOff(long millis, int type, OnSetTimedPowerOnOffListener onSetTimedPowerOnOffListener) {
        // Converts millis to local fields with the month made 1-based, which is what the field
        // overload expects; milliseconds are dropped.
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(millis));
        setTimedPowerOnOff(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), type, onSetTimedPowerOnOffListener);
    }

    /**
     * @param millis
     * @param type
     * @see #setTimedPowerOnOff(long, int, OnSetTimedPowerOnOffListener)
     */
    public static void setTimedPowerOnOff(long millis, int type) {
        setTimedPowerOnOff(millis, type, null);
    }

    /**
     * 设置定时开机，成功后再设置定时关机
     *
     * @param powerOnTime  开机时间（毫秒）
     * @param powerOffTime 关机时间（毫秒）
     */
    public static void setTimedPowerOnOff(final long powerOnTime, final long powerOffTime) {
        // Power-off is scheduled only from the power-on success callback; if power-on fails,
        // nothing is scheduled and nothing is reported.
        setTimedPowerOnOff(powerOnTime, 1, new OnSetTimedPowerOnOffListener() {
            @Override
            public void onSuccess(String s) {
                setTimedPowerOnOff(powerOffTime, 2, null);
            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    /**
     * 设置定时开机，成功后再设置定时关机，并回调设置结果
     *
     * @param powerOnTime  开机时间（毫秒）
     * @param powerOffTime 关机时间（毫秒）
     * @param onSetTimedPowerOnOffListener
     */
    public static void setTimedPowerOnOff(final long powerOnTime, final long powerOffTime, final OnSetTimedPowerOnOffListener onSetTimedPowerOnOffListener) {
        // As the two-time overload, but the caller's listener receives the power-on result:
        // onSuccess after power-off has been scheduled, or onFail.
        setTimedPowerOnOff(powerOnTime, 1, new OnSetTimedPowerOnOffListener() {
            @Override
            public void onSuccess(String s) {
                setTimedPowerOnOff(powerOffTime, 2, null);
                if (onSetTimedPowerOnOffListener != null) {
                    onSetTimedPowerOnOffListener.onSuccess(s);
                }
            }

            @Override
            public void onFail(String s) {
                if (onSetTimedPowerOnOffListener != null) {
                    onSetTimedPowerOnOffListener.onFail(s);
                }
            }
        });
    }

    /**
     * 定时开机任务
     */
    private static class TimedPowerOnTask implements Runnable {
        /**
         * The requested time is kept in fields so every retry of this task sends the same values.
         */
        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;
        private int second;
        private OnSetTimedPowerOnOffListener onSetTimedPowerOnOffListener;

        public TimedPowerOnTask(int year, int month, int day, int hour, int minute, int second, OnSetTimedPowerOnOffListener onSetTimedPowerOnOffListener) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
            this.second = second;
            this.onSetTimedPowerOnOffListener = onSetTimedPowerOnOffListener;
        }

        @Override
        public void run() {
            // Kept as the result when the driver library cannot link, so a missing library counts
            // as a failure and is retried.
            String s = "err:couldn't find \"libmzyalarm.so\"";
            try {
                if (MODEL == MZY_OPS_3288_S_7 || MODEL == MZY_OPS_3566_S_11 || MODEL == BT_BD_A40I_M_7) {
                    s = BtsjDrv.setAlarmOld(serialName, year, month, day, hour, minute, second);
                } else {
                    // Fields set on the current instant keep its milliseconds, but dividing by
                    // 1000 drops them, leaving whole epoch seconds for the driver.
                    Calendar c = Calendar.getInstance();
                    c.set(year, month - 1, day, hour, minute, second);
                    int result = BtsjDrv.btsjSetAlarm(c.getTimeInMillis() / 1000);
                    s = result == 0 ? "ok" : "err:" + result;
                }
                // readAlarm runs inside the try, so a LinkageError from it after a successful set
                // lands in the catch while s already holds "ok", and the set is still reported as
                // a success.
                Log.e(TAG, "setalarmToJni:" + s + "  readAlarm=" + readAlarm());
            } catch (LinkageError error) {
                // A missing library fails the first driver call, and every later one fails with
                // NoClassDefFoundError.
                Log.e(TAG, "setalarmToJni:" + s);
            }
            final String finalMsg = s;
            // Same retry scheme as the clear task, using setErrCount: three attempts in all, 200
            // ms apart, then onFail on the main thread.
            if (finalMsg.contains("err")) {//没有设置成功
                setErrCount++;
                if (setErrCount > 2) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (onSetTimedPowerOnOffListener != null) {
                                onSetTimedPowerOnOffListener.onFail(finalMsg);
                            }
                        }
                    });
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    singleExecutor.submit(this);
                }
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (onSetTimedPowerOnOffListener != null) {
                            onSetTimedPowerOnOffListener.onSuccess(finalMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * 获取屏幕旋转角度
     *
     * @return 旋转角度
     */
    public static String getScreenRotation() {
        // On 3568/3566 the stored ORIENTATION_xx form is turned into degrees, such as
        // ORIENTATION_90 into "90"; any other stored value is returned unchanged.
        String rotation = BuildPropUtil.getKeyValue(keyRotation);
        //3568/3566机型的属性值为ORIENTATION_xx格式
        if (MODEL.equals(BT_BD_3568_S_11) || MODEL.equals(BT_BD_3566_S_11)) {
            switch (rotation) {
                case "ORIENTATION_0":
                    rotation = "0";
                    break;
                case "ORIENTATION_90":
                    rotation = "90";
                    break;
                case "ORIENTATION_180":
                    rotation = "180";
                    break;
                case "ORIENTATION_270":
                    rotation = "270";
                    break;
            }
        }
        return rotation;
    }

    /**
     * 设置屏幕旋转角度，设置后重启
     *
     * @param rotation 0/90/180/270
     */
    public static void setScreenRotation(String rotation) {
        // Always reboots after writing.
        setScreenRotation(rotation, true);
    }

    /**
     * 设置屏幕旋转角度
     *
     * @param rotation 0/90/180/270
     * @param isReboot 设置后是否重启
     */
    public static void setScreenRotation(String rotation, boolean isReboot) {
        //3568/3566机型的属性值为ORIENTATION_xx格式
        if (MODEL.equals(BT_BD_3568_S_11) || MODEL.equals(BT_BD_3566_S_11)) {
            // Degrees are turned into the ORIENTATION_xx form these models store; a value outside
            // the four is written unchanged.
            switch (rotation) {
                case "0":
                    rotation = "ORIENTATION_0";
                    break;
                case "90":
                    rotation = "ORIENTATION_90";
                    break;
                case "180":
                    rotation = "ORIENTATION_180";
                    break;
                case "270":
                    rotation = "ORIENTATION_270";
                    break;
            }
        }
        String einit;
        // The rotation value is mapped to an einit index from 0 to 3, also from the ORIENTATION_xx
        // form of 3568/3566 models.
        switch (rotation.replace("ORIENTATION_", "")) {
            case "90":
                einit = "1";
                break;
            case "180":
                einit = "2";
                break;
            case "270":
                einit = "3";
                break;
            default:
                einit = "0";
                break;
        }
        // Each key is written both to the build.prop file through BuildPropUtil and to the live
        // property store; with isReboot false, the caller decides when the device restarts.
        BuildPropUtil.modifyBuildProp(mContext, keyRotation, rotation);
        SystemProperties.set(mContext, keyRotation, rotation);
        BuildPropUtil.modifyBuildProp(mContext, keyRotationEinit, einit);
        SystemProperties.set(mContext, keyRotationEinit, einit);
        if (isReboot) {
            reboot();
        }
    }

    /**
     * 读取定时开关机设置的时间
     *
     * @return 定时开关机时间
     */
    public static long readAlarm() {
        // Calls the driver directly; a missing library surfaces here as a LinkageError that this
        // method does not catch.
        return BtsjDrv.btsjReadAlarm();
    }

    /**
     * 设置红外遥控器键码
     *
     * @param codes 长度为32的字节数组
     */
    public static boolean setIRKeyCode(byte[] codes) {
        // Success is judged only by whether the driver response contains "OK".
        String res = BtsjDrv.powerOnOffSetIRKeyCode(serialName, codes);
        Log.d(TAG, "setIRKeyCode: " + res);
        return res.contains("OK");
    }

    /**
     * 通过指定的配置文件设置红外遥控器键码
     *
     * @param filePath 配置文件绝对路径
     */
    public static String setIRKeyCode(String filePath) {
        // The file holds 32 comma-separated hex values. Each is trimmed, loses "0x" and is parsed
        // in base 16; byteValue keeps the low 8 bits, so "0xff" and "0x1FF" both become -1. split
        // drops trailing empty strings, so a trailing comma still leaves 32 fields. Returns the
        // driver response or one of the error texts.
        if (TextUtils.isEmpty(filePath)) {
            Log.d(TAG, "updateDevFirmware: The file path is empty. filePath=" + filePath);
            return "The file path is empty";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "updateDevFirmware: The file does not exist. filePath=" + filePath);
            return "The file does not exist";
        }
        byte[] b = FileUtil.getBytesByFile(file);
        if (b == null) {
            Log.d(TAG, "updateDevFirmware: Failed to read this file. filePath=" + filePath);
            return "Failed to read this file";
        }
        String text = new String(b);
        String[] bs = text.split(",");
        if (bs.length != 32) {//键码长度固定为32个字节
            Log.d(TAG, "updateDevFirmware: This file is not long enough. filePath=" + filePath);
            return "This file is not long enough";
        }
        String res;
        try {
            byte[] codes = new byte[32];
            for (int i = 0; i < bs.length; i++) {
                String s = bs[i].trim().replace("0x", "");
                codes[i] = new BigInteger(s, 16).byteValue();
            }
            res = BtsjDrv.powerOnOffSetIRKeyCode(serialName, codes);
            Log.d(TAG, "setIRKeyCode: " + res);
        } catch (Exception e) {
            Log.d(TAG, "updateDevFirmware: Failed to parse data. err:" + e.getMessage() + "filePath=" + filePath);
            return "Failed to parse data";
        }
        return res;
    }

    /**
     * 设置红外电源键码
     *
     * @param code 电源键码
     */
    public static boolean setIRPowerKeyCode(int code) {
        // As with setIRKeyCode, success means the response contains "OK".
        String res = BtsjDrv.powerOnOffSetIRPowerKey(serialName, code);
        Log.d(TAG, "setIRPowerKeyCode: " + res);
        return res.contains("OK");
    }

    /**
     * 获取设备当前运行模式
     *
     * @return 当前运行模式
     */
    public static String getDevRunMode() {
        // Removes the "OK " prefix from the driver reply, leaving only the mode text.
        return BtsjDrv.powerOnOffGetRunMode(serialName).replace("OK ", "");
    }

    /**
     * 获取设备固件版本
     *
     * @return 固件版本
     */
    public static String getDevFirmwareVersion() {
        // Removes the "OK " prefix the same way as getDevRunMode.
        return BtsjDrv.powerOnOffGetVersion(serialName).replace("OK ", "");
    }

    /**
     * 升级设备固件(阻塞方法)
     * 若要在升级过程中监听进度，请使用 API.updateDevFirmware(filePath, onUpdateDevFirmwareListener);
     *
     * @param filePath 文件的绝对路径
     * @return 升级结果
     */
    public static String updateDevFirmware(String filePath) {
        // Checks the path, reads the whole file, then passes the bytes, their length and their CRC
        // to the driver, which blocks until the transfer ends; each error text is returned instead
        // of calling the driver.
        if (TextUtils.isEmpty(filePath)) {
            Log.d(TAG, "updateDevFirmware: The file path is empty. filePath=" + filePath);
            return "The file path is empty";
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Log.d(TAG, "updateDevFirmware: The file does not exist. filePath=" + filePath);
            return "The file does not exist";
        }
        byte[] b = FileUtil.getBytesByFile(file);
        if (b == null) {
            Log.d(TAG, "updateDevFirmware: Failed to read this file. filePath=" + filePath);
            return "Failed to read this file";
        }
        int len = b.length;
        int crc = crc32(b, 0, len);
        Log.d(TAG, "updateDevFirmware: len=" + b.length + "  crc32=" + crc);
        //阻塞方法，需在子线程中执行或单开子线程
        String res = BtsjDrv.powerOnOffUpdateDev(serialName, b, len, crc);
        Log.d(TAG, "updateDevFirmware: " + res);
        return res;
    }

    /**
     * @param b    需要校验的字节数组。
     * @param s    开始的位置。
     * @param ilen 校验的长度。
     * @return 校验值。
     */
    private static int crc32(byte[] b, int s, int ilen) {
        // Processes bits most significant first: it starts with all bits set, XORs each byte into
        // the top 8 bits and applies the polynomial whenever the top bit shifts out, with no final
        // inversion. Sign extension does not matter: byte 0x80 is -128, and -128 << 24 is
        // 0x80000000. An empty range returns 0xffffffff, which is -1.
        int i, j, iIndex;
        int iVal = 0xffffffff;
        for (i = s; i < s + ilen; i++) {
            iIndex = b[i];
            iVal ^= (iIndex << 24);
            for (j = 0; j < 8; j++) {
                if ((iVal & 0x80000000) != 0) {
                    iVal <<= 1;
                    iVal ^= 0x04c11db7;
                } else
                    iVal <<= 1;
            }
        }
        return iVal;
    }

    /**
     * 单开线程升级不会阻塞
     *
     * @param filePath
     * @param onUpdateDevFirmwareListener
     */
    public static void updateDevFirmware(final String filePath, final OnUpdateDevFirmwareListener onUpdateDevFirmwareListener) {
        //开线程升级
        fixedExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // isEnd is set false before the blocking call and true after it, so the poller
                // keeps polling only while the update runs. A result containing "OK" gives
                // onSuccess and then onProgress(100), both on the main thread.
                isEnd = false;
                //执行升级，阻塞当前线程
                final String result = updateDevFirmware(filePath);
                isEnd = true;
                if (onUpdateDevFirmwareListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (result.contains("OK")) {
                                onUpdateDevFirmwareListener.onSuccess(result);
                                Log.d(TAG, "updateDevFirmware: 升级进度=100%");
                                onUpdateDevFirmwareListener.onProgress(100);
                            } else {
                                onUpdateDevFirmwareListener.onFail(result);
                            }
                        }
                    });
                }
            }
        });
        // With no listener nothing would receive progress, so the poller is never started.
        if (onUpdateDevFirmwareListener == null) {
            return;
        }
        //开线程跟踪进度
        fixedExecutor.submit(new Runnable() {
            @Override
            public void run() {
                // Wakes every 500 ms and ends by interrupting itself once isEnd is true. An
                // interrupt during sleep clears the flag, so the loop then goes on until isEnd.
                // The top byte of the progress value is the status and the low 24 bits the
                // percentage, so 0x03000032 is status 3 at 50%; only status 3 is reported, and a
                // negative value means no update is running.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isEnd) {
                        Thread.currentThread().interrupt();
                    } else {
                        int progress = getUpdateDevProgress();
                        if (progress < 0) {
                            Log.d(TAG, "updateDevFirmware: 未进行升级");
                        } else {
                            //高8位为升级状态，低24位为进度
                            int status = progress & 0xFF000000;
                            if (status == (1 << 24)) {
                                Log.d(TAG, "updateDevFirmware: 跳转中");
                            } else if (status == (2 << 24)) {
                                Log.d(TAG, "updateDevFirmware: 正在发送校验数据");
                            } else if (status == (3 << 24)) {
                                final int finalProgress = progress & 0x00FFFFFF;
                                Log.d(TAG, "updateDevFirmware: 升级进度=" + finalProgress + "%");
                                if (onUpdateDevFirmwareListener != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            onUpdateDevFirmwareListener.onProgress(finalProgress);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Both key and value are shell-quoted, so spaces and quotes reach settings intact; a null
     * value becomes the literal text "null" through String.valueOf.
     */
    public static void putSettingsGlobal(String key, String value) {
        RootCmdUtil.execRootCmd("settings put global " + shellQuote(key) + " " + shellQuote(value));
    }

    /**
     * Returns the raw output of settings get, without trimming or parsing.
     */
    public static String getSettingsGlobal(String key) {
        return RootCmdUtil.execRootCmd("settings get global " + shellQuote(key));
    }

    /**
     * Wraps the argument in single quotes and turns each embedded quote into '\'' so the shell
     * rejoins it: it's becomes 'it'\''s'.
     */
    private static String shellQuote(String arg) {
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    /**
     * Goes through the SystemProperties helper with the stored context, so init must have run.
     */
    public static void setSystemProperties(String propName, String propValue) {
        SystemProperties.set(mContext, propName, propValue);
    }

    public static String getSystemProperties(String propName) {
        return SystemProperties.get(mContext, propName);
    }

    /**
     * 获取当前开关机设备升级进度，与更新设备方法 updateDevFirmware 配套使用
     *
     * @return
     */
    private static int getUpdateDevProgress() {
        // Raw packed value; the poller in updateDevFirmware splits it into status and percentage.
        return BtsjDrv.powerOnOffGetUpdateDevProgress();
    }

    /**
     * 注册时间改变广播接收者
     */
    private static void registerTimeChangeReceiver() {
        // Listens for clock and time zone changes on the application context; config calls it, so
        // each init call registers another receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        TimeChangeReceiver timeChangeReceiver = new TimeChangeReceiver();
        mContext.registerReceiver(timeChangeReceiver, intentFilter);
    }

    /**
     * Progress and result callbacks from updateDevFirmware, all delivered on the main thread
     * through mainHandler.
     */
    public interface OnUpdateDevFirmwareListener {
        /**
         * 更新进度回调
         *
         * @param progress 当前进度百分比(0-100)
         */
        void onProgress(int progress);

        /**
         * 更新成功
         *
         * @param result
         */
        void onSuccess(String result);

        /**
         * 更新失败
         *
         * @param result
         */
        void onFail(String result);
    }

    /**
     * onSuccess is called on the caller's thread for MZY_OPS_3566_S_11 and on the main thread for
     * the driver path; onFail comes only after the third failed attempt.
     */
    public interface OnClearTimedPowerOnOffListener {
        void onSuccess(String result);

        void onFail(String errorMsg);
    }

    /**
     * Delivered like the clear listener; the power-off path and the MZY_OPS_3566_S_11 power-on
     * path call onSuccess synchronously.
     */
    public interface OnSetTimedPowerOnOffListener {
        void onSuccess(String result);

        void onFail(String errorMsg);
    }
}
