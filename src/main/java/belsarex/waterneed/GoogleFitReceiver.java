/*
 * On any broadcast, schedules ReminderScheduler's job, but only while the saved Google Fit setting
 * is active.
 */
package belsarex.waterneed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GoogleFitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (WaterUtils.isGoogleFitActive(context)) {
            ReminderScheduler.scheduleJob(context);
        }
    }
}
