/*
 * Service started by the alarm from AlarmClockManager; when API.IS_TIME_SET is false it cancels
 * that alarm and calls API.shutdown().
 */
package com.torbetro.control.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torbetro.control.API;

public class AlarmClockService extends Service {

    public static final String TAG = "AlarmClockService";

    public AlarmClockService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.i(TAG, "onStartCommand: shutdown " + API.IS_TIME_SET);
            // A null intent is only logged. Cancelling before shutdown clears the registered
            // PendingIntent so the same alarm does not fire again.
            if (!API.IS_TIME_SET) {
                AlarmClockManager.cancelAlarmClock(this);
                API.shutdown();
            }
        } else {
            Log.i(TAG, "onStartCommand: intent=null");
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
