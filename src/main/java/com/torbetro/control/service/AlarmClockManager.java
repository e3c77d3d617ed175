/*
 * Schedules and cancels a wall-clock wake-up that starts AlarmClockService. Both methods build the
 * same Intent with the same REQUEST_CODE, so cancel matches the PendingIntent that set created.
 * Setting again replaces any earlier alarm.
 */
package com.torbetro.control.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AlarmClockManager {

    public static final String TAG = "AlarmClockService";
    public static final int REQUEST_CODE = 4080552;

    /**
     * alarmTime is epoch milliseconds, because RTC_WAKEUP uses wall-clock time and wakes the
     * device.
     */
    public static void setAlarmClock(Context context, long alarmTime) {
        Intent intent = new Intent(context, AlarmClockService.class);
        Log.i(TAG, "setAlarmClock\nalarmTime:" + alarmTime + "\nrequestCode:" + REQUEST_CODE);
        PendingIntent pIntent = PendingIntent.getService(context, REQUEST_CODE, intent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, this variant also fires while the device is in Doze idle.
            manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
        } else {
            manager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pIntent);
        }
    }

    public static void cancelAlarmClock(Context context) {
        Log.i(TAG, "cancelAlarmClock" + "\nrequestCode:" + REQUEST_CODE);
        Intent intent = new Intent(context, AlarmClockService.class);
        PendingIntent pIntent = PendingIntent.getService(context, REQUEST_CODE, intent, 0);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pIntent);
    }
}
