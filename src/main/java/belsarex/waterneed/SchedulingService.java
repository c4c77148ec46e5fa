/*
 * Runs as queued background work that decides whether to post a drinking reminder or a low-intake
 * warning notification. onHandleWork stores the incoming intent and then calls
 * scheduleNotification. That method reads the preferences, turns the current, start and end times
 * into minutes since midnight, and branches on the intent's "type" extra. Warning requests compare
 * the daily totals of the last four days from WaterDatabaseHelper, while other requests post a
 * reminder only inside the configured start–end window. Both paths end in showNotification, which
 * posts under a fixed id, so a newer notification replaces the older one.
 */
package belsarex.waterneed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;

import belsarex.waterneed.database.WaterDatabaseHelper;
import belsarex.waterneed.notification.Cancel;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SchedulingService  extends JobIntentService {
	private NotificationManager notificationManager;
    private Intent startIntent;

	/**
	 * Every request uses job id 1000; JobIntentService expects one id per service class, so this
	 * value must stay fixed.
	 */
	static void enqueueWork(Context context, Intent work) {
		enqueueWork(context, SchedulingService.class, 1000, work);
	}

	/**
	 * Sound is attached only when the caller's flag, the "sound_enabled" preference and a
	 * non-silent ringer all agree; otherwise the notification is silent. Posting again with the
	 * same id replaces the notification already shown under it.
	 */
	private void showNotification(Boolean soundEnabled, String chooseSound, String title, String message, Integer id) {

		Boolean soundPreference = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("sound_enabled", true);

		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		PendingIntent pIntentHomeActivity = PendingIntent
				.getActivity(this, 0, new Intent(this,
						Home.class), 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(SchedulingService.this)
                .setSmallIcon(R.drawable.ic_stat_waterapp_notification_icon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_waterapp_notification_icon))
                .setContentTitle(title).setGroup("aqualert_group").setContentText(message)
                .setTicker(title).setStyle(
                        new NotificationCompat.BigTextStyle().bigText(message)).setAutoCancel(true)
                .setContentIntent(pIntentHomeActivity)
                .addAction(R.drawable.abc_ic_cab_done_holo_dark, getString(R.string.notification_action_ok), pIntentHomeActivity)
                .addAction(R.drawable.abc_ic_clear, getString(R.string.notification_action_cancel), PendingIntent.getBroadcast(this, 0, new Intent(this, Cancel.class), PendingIntent.FLAG_ONE_SHOT));


		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (soundEnabled && audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && soundPreference) {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			// Sound choices "1" and "2" select bundled raw resources; any other value keeps the
			// system default notification sound.
			if(chooseSound.compareTo("1") == 0) {
				notification = Uri.parse("android.resource://" + getPackageName() + "/"
            		+ R.raw.water_poured_from_jug_into_large_glass);
			} else if(chooseSound.compareTo("2") == 0) {
				notification = Uri.parse("android.resource://" + getPackageName() + "/"
					+ R.raw.drink);
			}
			builder.setSound(notification);
		}

		Notification notificationBuilt = builder.build();

		// The light flags are added to the built Notification after build(), so lights are
		// requested whatever the builder set.
		notificationBuilt.defaults |= Notification.DEFAULT_LIGHTS;
		notificationBuilt.flags |= Notification.FLAG_SHOW_LIGHTS;

		notificationManager.notify(id, notificationBuilt);

	}

	private void scheduleNotification() {
    	

		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		Boolean enableNotification = sharedPreferences.getBoolean(
				"notifications", true);

		Boolean appSound = sharedPreferences.getBoolean(
				"app_sound", true);
		String chooseSound = sharedPreferences.getString("sound", "1");

		Date now = new Date();

		Calendar cal = Calendar.getInstance(Locale.US);
		cal.setTime(now);

		int currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int currentMinute = cal.get(Calendar.MINUTE);

		Date dateEnd = WaterUtils.parseTodayTime(sharedPreferences
				.getString("end_time", "20:00"));

		cal = Calendar.getInstance(Locale.US);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);

		cal.setTime(dateEnd);

		int endHour = cal.get(Calendar.HOUR_OF_DAY);
		int endMinute = cal.get(Calendar.MINUTE);

		Date dateBegin = WaterUtils.parseTodayTime(sharedPreferences
				.getString("start_time", "10:00"));

		cal = Calendar.getInstance(Locale.US);
		cal.setTime(dateBegin);

		int beginHour = cal.get(Calendar.HOUR_OF_DAY);
		int beginMinute = cal.get(Calendar.MINUTE);

		// Minutes since midnight turn the window tests into integer comparisons; e.g. 10:00 gives
		// 600, 20:00 gives 1200 and 15:30 gives 930.
		int nowScope = currentHour * 60 + currentMinute;
		int endScope = endHour * 60 + endMinute;
		int beginScope = beginHour * 60 + beginMinute;

        // A "warning" intent takes its own path and always returns from inside this block, so it
        // never also posts the regular reminder.
        if(enableNotification && (startIntent != null && startIntent.getStringExtra("type") != null && startIntent.getStringExtra("type").equals("warning"))) {

            // When the first-warning flag is set, the else branch only clears it and returns
            // without notifying; only later warning requests run the intake check.
            if(!WaterUtils.isFirstNotificationWarning(this)) {
                try {
                    PackageInfo packageInfo = getPackageManager().getPackageInfo("link.waterneed", 0);
                    long installed = packageInfo.firstInstallTime;

                    Calendar calendar = Calendar.getInstance(Locale.US);

                    long diffInMillis = Math.abs(installed - calendar.getTimeInMillis());

                    // Integer division floors, so 3.9 days counts as 3; the check needs at least
                    // three whole days since the package's first install time.
                    int days = (int) (diffInMillis/(24*60*60*1000L));

                    if(days>=3) {
                        double target = new WaterUtils().getDailyWaterTarget(this);

                        // A daily target of 50.0 or more ends the check with no warning.
                        if(target >= 50.0) {
                            return;
                        }

                        // The calendar is moved to today's midnight and then one day ahead, so the
                        // loop's first window runs from today 00:00 to tomorrow 00:00.
                        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));
                        calendar.set(Calendar.MINUTE, calendar.getActualMinimum(Calendar.MINUTE));
                        calendar.set(Calendar.SECOND, calendar.getActualMinimum(Calendar.SECOND));
                        calendar.set(Calendar.MILLISECOND, calendar.getActualMinimum(Calendar.MILLISECOND));

                        Double[] intakes = new Double[4];

                        //first let's compute this day
                        calendar.add(Calendar.DAY_OF_YEAR, +1);

                        Date end;

                        // Each pass reuses the previous start as the new end and steps one day
                        // back, so intakes[0] is today, [1] yesterday, [2] two days ago and [3]
                        // three days ago.
                        for(int i = 0; i < 4; i++) {
                            end = calendar.getTime();
                            calendar.add(Calendar.DAY_OF_YEAR, -1);
                            Date start = calendar.getTime();

                            intakes[i] = new WaterDatabaseHelper(this).getTotalBetween(start, end);
                        }


                        Double today = intakes[0];
                        Double yesterday = intakes[1];
                        Double twoDaysAgo = intakes[2];
                        Double threeDaysAgo = intakes[3];

                        // Warns only when today's total is not above yesterday's and either intake
                        // fell on each of the three days before today, or yesterday was zero along
                        // with one of the two earlier days. Example: 1500, 1200 and 900 for three,
                        // two and one days ago with 800 today fires.
                        if(today <= yesterday && ((threeDaysAgo > twoDaysAgo && twoDaysAgo > yesterday) || (twoDaysAgo == 0.0 && yesterday == 0.0) || (threeDaysAgo == 0.0 && yesterday == 0.0) )) {
                            showNotification(appSound, chooseSound, WaterUtils.getNotificationTitle(this, "warning"), getString(R.string.notification_description_warning), 2);
                        }
                    }
                } catch (Exception e) {}

                // Reached whether or not a warning was posted; an exception in the check, such as
                // a failed package lookup, also ends here with nothing shown.
                return;
            } else {
                WaterUtils.saveFirstNotificationWarning(this, false);
                return;
            }
        }


		// The first regular request only clears its flag, and no reminder is shown.
		if (WaterUtils.isFirstNotification(SchedulingService.this)) {
			WaterUtils.saveFirstNotification(SchedulingService.this, false);
            return;
		}

		// When start is later than end, the window wraps past midnight: with start 22:00 (1320)
		// and end 06:00 (360), 23:00 (1380) and 05:00 (300) notify, but 12:00 (720) does not.
		if (enableNotification && beginScope > endScope) {

			if((endScope <= nowScope && beginScope <= nowScope) || (beginScope >= nowScope && endScope >= nowScope)) {
				showNotification(appSound, chooseSound,
						WaterUtils.getNotificationTitle(this, "notification"),
						WaterUtils.randomMessage(this, "notification"), 1);
			}
		} else if (beginScope < endScope
				&& endScope >= nowScope && beginScope <= nowScope
				&& enableNotification) {
			// The non-wrapping window includes both ends; equal start and end times match neither
			// branch, so no reminder is posted.
			showNotification(appSound, chooseSound,
					WaterUtils.getNotificationTitle(this, "notification"),
					WaterUtils.randomMessage(this, "notification"), 1);
		}

	}

    /**
     * The intent must be stored before scheduleNotification runs, because the warning branch reads
     * its "type" extra from this field.
     */
    @Override
    protected void onHandleWork(Intent intent) {
    startIntent = intent;
    scheduleNotification();
    }
}
