/*
 * Schedules wake-up alarms that target this same receiver. On each alarm it forwards work to
 * SchedulingService, but only while the saved daily water target is below 100. scheduleReminders
 * cancels and then re-creates a repeating reminder alarm and a daily warning alarm, and it enables
 * BootReceiver. scheduleAlarm sets a single one-off alarm. Alarms carry a "type" extra that
 * onReceive copies onto the service intent.
 */
package belsarex.waterneed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * Sets one alarm interval milliseconds from now. Its intent has no "type" extra, so onReceive
     * forwards it without one.
     */
    public void scheduleAlarm(Context context, int interval) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);
        manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, pendingIntent);
    }


    public void scheduleReminders(Context context, Date wakeUpTime, int interval) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("type", "normal");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling with a PendingIntent equal to the one set earlier removes the old reminder,
        // so repeated calls replace alarms rather than add them.
        manager.cancel(pendingIntent);

        Intent warningIntent = new Intent(context, AlarmReceiver.class);
        warningIntent.putExtra("type", "warning");
        // The data URI makes the warning intent differ from the reminder intent under
        // Intent.filterEquals. This keeps the two PendingIntents, both with request code 0,
        // separate instead of one updating the other.
        warningIntent.setData(Uri.parse(warningIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent warningPendingIntent = PendingIntent.getBroadcast(context, 0, warningIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(warningPendingIntent);

        Calendar today = Calendar.getInstance(Locale.US);
        today.setTime(wakeUpTime);
        // The schedule starts one day before wakeUpTime. For a wake-up at 07:00, reminders start
        // at 07:00 the previous day and the warning at 08:00 that day.
        today.add(Calendar.DAY_OF_YEAR, -1);

        // With an interval of 100 or below, the old alarms stay cancelled and none are set, but
        // BootReceiver is still enabled below.
        if (interval > 100) {

            WaterUtils.saveFirstNotification(context, true);
            WaterUtils.saveFirstNotificationWarning(context, true);

            // Both first-notification flags stay true for about two seconds. Then the timer task
            // clears them and cancels its own timer.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    WaterUtils.saveFirstNotification(context, false);
                    WaterUtils.saveFirstNotificationWarning(context, false);
                }
            }, 2000);

            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, today.getTimeInMillis() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_DAY, warningPendingIntent);
            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, today.getTimeInMillis(), interval, pendingIntent);
        }

        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, BootReceiver.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        WaterUtils wu = new WaterUtils();
        double target = wu.getDailyWaterTarget(context);

        // Work is enqueued only while the target is below 100; otherwise the alarm is dropped.
        if (target < 100) {
            Intent scheduler = new Intent(context, SchedulingService.class);
            if (intent.getStringExtra("type") != null) {
                scheduler.putExtra("type", intent.getStringExtra("type"));
            }

            SchedulingService.enqueueWork(context, scheduler);
        }

    }
}
