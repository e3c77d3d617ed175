/*
 * Declares static JNI entry points into the native library BtsjDrv for alarm setting and clearing,
 * HDMI on and off, backlight, a power-on/off device (IR keys, run mode, version, update with
 * progress), CPU percent, thread creation and GPIO. Results come back from native code as Strings
 * or ints.
 */
package com.torbetro.drv;

public class BtsjDrv {
    static {
        // Runs once, when the class is first initialized, and if the library cannot be loaded that
        // first use fails with UnsatisfiedLinkError.
        System.loadLibrary("BtsjDrv");
    }

    public static native String GetLibVersion();

    public static native String setAlarm(int year , int mon , int mday , int hour , int min , int sec);

    public static native String clearAlarm();

    public static native String setAlarmOld(String devname,int year , int mon , int mday , int hour , int min , int sec);

    public static native String clearAlarmOld(String devname);

    public static native int turnOnHdmi(String devname);

    public static native int turnOffHdmi(String devname);

    public static native int setBacklight(String devname, int brightness);


    public static native String powerOnOffSetIRPowerKey(String devname,int powerkey);

    public static native String powerOnOffSetIRKeyCode(String devname,byte[] byteArray);

    public static native String powerOnOffGetRunMode(String devname);

    public static native String powerOnOffGetVersion(String devname);

    public static native String powerOnOffUpdateDev(String devname, byte[] data ,int datalen, int crc);

    public static native int powerOnOffGetUpdateDevProgress();


    public static native String setCpuPercent(int percent);

    public static native String createThreads();
    public static native String destroyThreads();

    public static native int setGpio(String gpioRtc,byte value);
    public static native int getGpioValue(String gpioRtc);


    public static native int btsjSetAlarm(long millis);
    public static native long btsjReadAlarm();
    public static native int btsjClearAlarm();
}
