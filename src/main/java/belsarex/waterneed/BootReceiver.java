package belsarex.waterneed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

/**
 * Alarms are lost on reboot, so the reminders are scheduled again from the saved settings once
 * the device has booted. AlarmReceiver.scheduleReminders enables this receiver.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        WaterUtils.scheduleAlarm(PreferenceManager.getDefaultSharedPreferences(context), context);
    }
}
