/*
 * Drives the reminder path without a real scheduler. Broadcasts reach BootReceiver, AlarmReceiver
 * or Alarm, the JobScheduler shadow records each work intent they enqueue, and runWork replays
 * those intents through the SchedulingService created for each test. Notifications are read back
 * from the NotificationManager shadow: id 1 for the reminder and id 2 for the warning. Reminder
 * windows are "HH:mm" strings built from the current minute, so each check reads the clock first.
 */
package belsarex.waterneed;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;

import belsarex.waterneed.database.WaterDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowNotificationManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = ReminderTest.WorkLog.class)
public class ReminderTest extends AppTestCase {

    /** The host's JobScheduler, also keeping the work intents it is handed. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkLog extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so that the shadow and the test see the same list; because it lives across tests
         * it is cleared in setUp.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Records the intent before the normal enqueue, so the test can inspect queued work or
            // run it.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    private SchedulingService service;

    @Before
    public void setUp() {
        WorkLog.work.clear();
        service = Robolectric.buildService(SchedulingService.class).create().get();
    }

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    private static ShadowNotificationManager shown() {
        return shadowOf(notifications());
    }

    private static String hhmm(int minutes) {
        // Adding 1440 first brings a negative offset back into the day: -60 becomes 1380, giving
        // "23:00", and 1470 wraps to 30, giving "00:30".
        int m = (minutes + 1440) % 1440;
        return String.format(Locale.US, "%02d:%02d", m / 60, m % 60);
    }

    /** Minutes since midnight, away from a minute's end so that it holds through a check. */
    private static int nowMinutes() throws InterruptedException {
        Calendar now = Calendar.getInstance();
        // At second 55 or later the minute could turn during a check, so the test waits six
        // seconds and starts on the next minute.
        if (now.get(Calendar.SECOND) >= 55) {
            Thread.sleep(6000);
            now = Calendar.getInstance();
        }
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    private static void window(String start, String end) {
        prefs().edit().putString("start_time", start).putString("end_time", end).commit();
    }

    private static void deliver(Class<?> receiver, Intent intent) {
        app().sendBroadcast(intent.setClass(app(), receiver));
        idle();
    }

    /** Runs the queued work as the JobScheduler would. */
    private void runWork() {
        for (Intent intent : WorkLog.work) {
            service.onHandleWork(intent);
        }
        WorkLog.work.clear();
    }

    private void fireAlarm(long interval) {
        ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
        // The two scheduled alarms are told apart by their repeat interval; get() throws when no
        // alarm has that interval, which fails the test.
        alarms.fireAlarm(alarms.getScheduledAlarms().stream().filter(a -> a.getIntervalMs() == interval).findFirst().get());
        idle();
        runWork();
    }

    @Test
    public void afterRebootTheAlarmPostsAReminderThatItsCancelDismisses() throws Exception {
        int now = nowMinutes();
        window(hhmm(now - 60), hhmm(now + 60));
        new WaterDatabaseHelper(app()).addQuantity(250f);
        deliver(BootReceiver.class, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the window open and a serving logged, the boot broadcast leaves two alarms
        // scheduled.
        assertEquals(2, shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        // the first run right after scheduling posts nothing (the flag lasts 2 s)
        service.onHandleWork(new Intent());
        assertEquals("first run after scheduling", 0, shown().size());
        fireAlarm(AlarmManager.INTERVAL_HOUR);
        // Sends the pending intent of notification 1's second action; after idling, no
        // notification is left.
        shown().getNotification(1).actions[1].actionIntent.send();
        idle();
        assertEquals(0, shown().size());
    }

    private boolean posts(String start, String end) {
        window(start, end);
        notifications().cancelAll();
        // Runs the work directly, so only the window and the notifications setting decide whether
        // notification 1 appears.
        service.onHandleWork(new Intent(app(), SchedulingService.class));
        return shown().getNotification(1) != null;
    }

    @Test
    public void reminderComesOnlyInsideTheWindow() throws Exception {
        int now = nowMinutes();
        // Both ends of the window count: a window that starts or ends on the current minute still
        // posts.
        assertTrue(posts(hhmm(now), hhmm(now + 60)));
        assertTrue(posts(hhmm(now - 60), hhmm(now)));
        // across midnight
        assertTrue(now >= 720 ? posts(hhmm(now - 60), "00:30") : posts("23:00", hhmm(now + 60)));
        assertFalse(posts(hhmm(now + 1), hhmm(now + 60)));
        assertFalse(posts(hhmm(now - 60), hhmm(now - 1)));
        assertFalse(posts(hhmm(now), hhmm(now)));
        prefs().edit().putBoolean("notifications", false).commit();
        assertFalse(posts(hhmm(now - 60), hhmm(now + 60)));
    }

    @Test
    public void alarmQueuesWorkOnlyBelowTheGoal() {
        prefs().edit().putFloat("water_intake", 2000f).commit();
        // 1990 ml against a 2000 ml goal is below it, so the alarm queues one work intent.
        new WaterDatabaseHelper(app()).addQuantity(1990f);
        deliver(AlarmReceiver.class, new Intent());
        assertEquals(1, WorkLog.work.size());
        new WaterDatabaseHelper(app()).addQuantity(10f);
        deliver(AlarmReceiver.class, new Intent());
        // Adding 10 ml reaches the goal exactly; the list is not cleared here, so it still holds
        // only the first intent.
        assertEquals(1, WorkLog.work.size());
    }

    @Test
    public void alarmHandsAnyBroadcastWithItsExtrasToTheService() {
        deliver(Alarm.class, new Intent("any").putExtra("type", "warning").putExtra("n", 7));
        Intent work = WorkLog.work.get(0);
        assertEquals("any warning 7", work.getAction() + " " + work.getStringExtra("type") + " " + work.getIntExtra("n", 0));
    }

    /** Intakes in ml from three days ago to today; true when the warning alarm posts notification 2. */
    private boolean warns(double... intakes) {
        SQLiteDatabase db = new WaterDatabaseHelper(app()).getWritableDatabase();
        db.delete("registry", null, null);
        Calendar day = Calendar.getInstance();
        // Starts intakes.length days back and steps forward before each insert, so four values
        // land three days ago, two days ago, yesterday and today, each at 00:01.
        day.add(Calendar.DAY_OF_YEAR, -intakes.length);
        for (double intake : intakes) {
            day.add(Calendar.DAY_OF_YEAR, 1);
            ContentValues row = new ContentValues();
            row.put("created_date", new SimpleDateFormat("yyyy-MM-dd 00:01:00", Locale.US).format(day.getTime()));
            row.put("quantity", intake);
            db.insert("registry", null, row);
        }
        notifications().cancelAll();
        deliver(AlarmReceiver.class, new Intent().putExtra("type", "warning"));
        runWork();
        return shown().getNotification(2) != null;
    }

    @Test
    public void warningFollowsTheLastFourDays() {
        PackageInfo app = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo("link.waterneed");
        // Installed three days and one minute ago; adding 120000 ms further down makes it one
        // minute short of three days, and then no warning is posted.
        app.firstInstallTime = Calendar.getInstance().getTimeInMillis() - 3 * 86400000L - 60000;
        prefs().edit().putFloat("water_intake", 2000f).commit();
        assertTrue(warns(1500, 1000, 500, 500));
        // Raising only today's 500 to 600 stops the warning.
        assertFalse(warns(1500, 1000, 500, 600));
        assertFalse(warns(1000, 1000, 1000, 900));
        assertTrue(warns(0, 800, 0, 0));
        assertTrue(warns(800, 0, 0, 0));
        // today at half the goal
        assertFalse(warns(3000, 2000, 1500, 1000));
        assertTrue(warns(3000, 2000, 1500, 990));
        // installed less than three days ago
        app.firstInstallTime += 120000;
        assertFalse(warns(1500, 1000, 500, 500));
    }
}
