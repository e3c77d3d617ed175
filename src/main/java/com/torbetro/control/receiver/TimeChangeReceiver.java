/*
 * Raises the shared API.IS_TIME_SET on every broadcast it receives, whatever the action, and
 * lowers it five seconds later through a runnable posted to the main looper.
 */
package com.torbetro.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.torbetro.control.API;

/**
 * 时间或时区改变时置位 API.IS_TIME_SET，使因时钟跳过而触发的定时关机闹钟不执行关机；
 * 数秒后复位，之后的闹钟照常关机
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "TimeChangeReceiver";
    private static final long RESET_DELAY_MILLIS = 5000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive: " + intent.getAction());
        API.IS_TIME_SET = true;
        // Earlier resets are not cancelled: after changes at 0 s and 3 s, the first reset still
        // lowers the flag at 5 s.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                API.IS_TIME_SET = false;
            }
        }, RESET_DELAY_MILLIS);
    }
}
