package com.torbetro.control;

import android.util.Log;

import com.torbetro.control.utils.RootCmdUtil;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 灯光控制
 */
public class Light {
    private static String TAG = "btsjAPI_LED";

    /**
     * Shared by every setLed and setLedFlashing call so that stopping the flashing and switching
     * the LED happen as one step, and only one flashing thread is started.
     */
    private final static ReadWriteLock lock = new ReentrantReadWriteLock();   //线程同步锁
    private static volatile boolean isLedFlashing;  //LED闪烁状态

    //闪烁控制参数
    private static int flashingLedOnTime = 400;     //LED亮灯时间
    private static int flashingLedOffTime = 500;    //LED熄灭时间
    private static final int threadSleepTime = 100;  //毫秒，变更后闪烁灯效会变化

    private static FlashingLedThread flashingThread = new FlashingLedThread();

    /**
     * 开关LED，会先停止闪烁
     */
    public static void setLed(boolean enable) {
        lock.writeLock().lock();  //取得W锁，进入
        // Interrupting first ends the flashing loop at its next sleep, and waiting for it to end
        // keeps its last LED command before this one.
        stopLedFlashing();       //关闭闪烁线程
        execLedCmd(enable);      //执行开关命令
        lock.writeLock().unlock();
        Log.d(TAG, "SetLED: " + enable);
    }

    /**
     * 闪烁LED
     */
    public static void setLedFlashing() {
        lock.writeLock().lock();
        // Only one flashing thread runs at a time; a call while it is already flashing does
        // nothing.
        if (!flashingThread.isAlive()) {  //线程没开启
            flashingThread = new FlashingLedThread();
            // The flag must be set before start, or run would see false and exit at once.
            isLedFlashing = true;
            flashingThread.start();  //开启线程
        }
        lock.writeLock().unlock();
        Log.d(TAG, "SetLEDFlashing: ");
    }

    /**
     * 根据传入的enable值执行通断命令
     * @param enable
     */
    private static void execLedCmd(boolean enable) {
        if (enable) {
            RootCmdUtil.execRootCmd("echo 1 > /dev/gpio_BT");
        } else {
            RootCmdUtil.execRootCmd("echo 0 > /dev/gpio_BT");
        }
    }

    /**
     * 判断线程是否还在运行，在运行就停止
     */
    private static void stopLedFlashing() {
        if (flashingThread.isAlive()) {
            flashingThread.interrupt();
            try {
                flashingThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static class FlashingLedThread extends Thread {
        int ledRunTime = 0;  //闪灯执行时间

        @Override
        public void run() {
            try {
                while (isLedFlashing) {  //运行状态，循环
                    try {
                        if (ledRunTime == 0) {   //初始运行时间为0 点亮
                            execLedCmd(true);
                        } else if (flashingLedOnTime / threadSleepTime == ledRunTime / threadSleepTime) {  //超出点亮时间 关闭
                            execLedCmd(false);
                        }
                        if (isLedFlashing) {  //每次循环判断闪灯状态
                            Thread.sleep(threadSleepTime); //休眠一个周期
                            ledRunTime += threadSleepTime;        //运行时间增加一个周期
                            if (ledRunTime >= flashingLedOnTime + flashingLedOffTime) {  //超出设置的闪烁时间
                                ledRunTime = 0;       //归零
                            }
                        }
                    } catch (InterruptedException e) {
                        break; //被中断时结束闪烁
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Cleared on every exit path, so a later check sees the flashing as stopped.
                isLedFlashing = false;
            }
        }
    }
}
