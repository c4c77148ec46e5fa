/*
 * Static and instance helpers that keep the water-tracking profile and app flags in the default
 * SharedPreferences and turn them into derived values, dialogs, messages and date ranges. Weight,
 * weight unit and activity feed kgToLb and clampedIntake inside updateWaterIntake, which stores
 * the daily target in the chosen water unit; saveWeight and saveActivity rerun it after every
 * change, while saveFromView stores the target typed on the settings screen as is. Date helpers
 * build the string ranges that WaterDatabaseHelper queries take; getTotalIntake sums the
 * sleep-to-sleep window and getDailyWaterTarget turns it into a percentage of the stored target.
 * Dialog and text helpers reapply the stored language first, so resources load in that language.
 */
package belsarex.waterneed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import belsarex.waterneed.database.WaterDatabaseHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class WaterUtils {

	/**
	 * An empty locale returns before anything is stored. "zh_TW" needs its own mapping because the
	 * one-argument Locale constructor treats the whole string as a language code.
	 * Locale.setDefault also changes formatting for every default-locale call in the process.
	 */
	public static void setLanguage(Context context, String locale) {
		if ("".equals(locale))
			return;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString("language", locale);
		ed.apply();
		Configuration config = new Configuration();
		config.locale = (locale.equals("zh_TW") ? Locale.TRADITIONAL_CHINESE : new Locale(locale));
		Locale.setDefault(config.locale);
		context.getResources().updateConfiguration(config, null);
	}

	/**
	 * Passes the stored string, default "en_EN", whole to the one-argument Locale constructor;
	 * updateSpinners uses it to format weight labels.
	 */
	public static Locale getLocale(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return new Locale(pref.getString("language", "en_EN"));
	}

	/**
	 * "no" serves as the missing-value marker, so any stored language, even an empty one, counts
	 * as set.
	 */
	public static boolean isLanguageSet(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		return !pref.getString("language", "no").equals("no");
	}

	/**
	 * Nothing is written and false is returned unless the database day count has reached
	 * currentDays. Each threshold stores its remaining days under count_reward_<index>, never
	 * below 0, and true means some threshold equals the count exactly: rewards {7, 30} with 7 days
	 * store 0 and 23 and return true.
	 */
	public static boolean checkRewards(Context context, int[] rewards, int currentDays) {

		int totalDays = new WaterDatabaseHelper(context).getDayCount();
		boolean rewardReached = false;

		if (totalDays >= currentDays) {
			for (int i = 0; i < rewards.length; i++) {
				int missing = rewards[i] - totalDays;
				if (missing == 0)
					rewardReached = true;
				if (missing < 0)
					missing = 0;
				putPrefInt(context, "count_reward_" + i, missing);
			}
		}
		return rewardReached;
	}

	public static Double[] getIntakeValues(Context context, int period) {
		return new WaterDatabaseHelper(context).getRecentQuantities(context, period);
	}

	/**
	 * The language is reapplied before the layout is inflated so its strings resolve in the stored
	 * language. The dialog is shown full screen and returned so the caller can wire its views and
	 * dismiss it.
	 */
	public static Dialog showGoogleFitDialog(final Home context) {

		final Dialog dialogUpdate = new Dialog(context, R.style.FullHeightDialog);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		WaterUtils.setLanguage(context, sharedPrefs.getString("language", "en_EN"));
		dialogUpdate.setContentView(R.layout.fragment_googlefit);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialogUpdate.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialogUpdate.getWindow().setAttributes(lp);
		dialogUpdate.show();
		return dialogUpdate;
	}

	/**
	 * Writes a PNG to the external storage root under fileName; the quality argument is ignored
	 * for lossless PNG. Returns null when the file can't be opened or written.
	 */
	public static File saveBitmap(Bitmap bitmap, String fileName) {
		try {
			File file = new File(Environment.getExternalStorageDirectory() + File.separator + fileName);
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			return file;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * type chooses the layout: "congratulation", "alert", or the reminder layout for any other
	 * value. A sound plays only when the app_sound preference, default true, is on and sound is
	 * non-zero.
	 */
	public static void showMessageDialog(final Context context, String message, String type, int sound) {
		final Dialog dialog = new Dialog(context, R.style.FullHeightDialog);
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		WaterUtils.setLanguage(context, sharedPrefs.getString("language", "en_EN"));

		MediaPlayer mp;
		Boolean appSound = sharedPrefs.getBoolean("app_sound", true);

		if (type.equals("congratulation")) {
			dialog.setContentView(R.layout.congratulation_dialog);
			if (appSound && sound != 0) {
				mp = MediaPlayer.create(context, R.raw.congratulation);
				mp.start();
				// Each MediaPlayer frees itself when playback ends, since no reference is kept
				// after this method returns.
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		} else if (type.equals("alert")) {
			dialog.setContentView(R.layout.warning_dialog);
			if (appSound && sound != 0) {
				mp = MediaPlayer.create(context, R.raw.remember);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		} else {
			dialog.setContentView(R.layout.remember_dialog);
			if (appSound && sound != 0) {
				mp = MediaPlayer.create(context, R.raw.remember);
				mp.start();
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		}

		TextView dialogText = (TextView) dialog.findViewById(R.id.dialogText);
		dialogText.setText(message);

		ImageButton okButton = (ImageButton) dialog.findViewById(R.id.ok_button);
		// Sound effects are only ever switched on here, never off; with app_sound off the button
		// keeps its layout setting.
		if (appSound)
			okButton.setSoundEffectsEnabled(true);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// The full-size window parameters are copied from the current attributes and applied once
		// the dialog is showing.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(lp);

	}

	/**
	 * "start" gives the single first-day message while isFirstTime holds, otherwise a random start
	 * message; "notification" and "alert" pick from their arrays, and any other type picks an
	 * end-of-day message. nextInt throws on an empty array.
	 */
	public static String randomMessage(Context context, String messageType) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		WaterUtils.setLanguage(context, sharedPrefs.getString("language", "en_EN"));
		String[] messages;

		if (messageType.equals("start")) {
			if (isFirstTime(context)) {
				messages = new String[]{context.getResources().getString(R.string.message_start_day_first)};
			} else {
				messages = context.getResources().getStringArray(R.array.messages_start_day);
			}
		} else if (messageType.equals("notification")) {
			messages = context.getResources().getStringArray(R.array.messages_notification);
		} else if (messageType.equals("alert")) {
			messages = context.getResources().getStringArray(R.array.messages_alerts);
		} else {
			messages = context.getResources().getStringArray(R.array.messages_end_day);
		}

		Random rand = new Random();
		int r = rand.nextInt(messages.length);

		return messages[r];
	}

	public static String getNotificationTitle(Context context, String titleType) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		WaterUtils.setLanguage(context, sharedPrefs.getString("language", "en_EN"));
		// Only "warning" selects the warning title; every other value gets the normal title.
		if (titleType.equals("warning")) {
			return context.getResources().getString(R.string.notification_title_warning);
		} else {
			return context.getResources().getString(R.string.notification_title);
		}
	}

	/**
	 * Defaults to true, so a fresh install counts as first time until saveFirstTime stores false.
	 */
	public static boolean isFirstTime(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("isFirstTime", true);
	}

	public static boolean isFirstNotificationWarning(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("isFirstNotificationWarning", false);
	}

	public static int getActivity(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt("activity", 1);
	}

	/**
	 * Default of 75 goes with the default weight unit kg from getWeightType.
	 */
	public static float getWeightNumber(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getFloat("weight_number", 75f);
	}

	public static String getWeightType(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getString("weight_type", "kg");
	}

	public static Integer getBottleType(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt("bottle_type", 2);
	}

	/**
	 * Maps bottle type 0 to 7 to bottle_1 to bottle_8, one above the index; any other value,
	 * negatives included, falls back to bottle_1. The default type 2 gives bottle_3.
	 */
	public static String getBottleName(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		int bottleType = preferences.getInt("bottle_type", 2);
		String bottleName;

		switch (bottleType) {
			case 0:
				bottleName = "bottle_1";
				break;
			case 1:
				bottleName = "bottle_2";
				break;
			case 2:
				bottleName = "bottle_3";
				break;
			case 3:
				bottleName = "bottle_4";
				break;
			case 4:
				bottleName = "bottle_5";
				break;
			case 5:
				bottleName = "bottle_6";
				break;
			case 6:
				bottleName = "bottle_7";
				break;
			case 7:
				bottleName = "bottle_8";
				break;
			default:
				bottleName = "bottle_1";
				break;
		}

		return bottleName;
	}

	/**
	 * The default is 350 ml, or for oz users servingSizeFor(25) = 8.6 oz converted to about 254.33
	 * ml, so the value is handled in ml either way. getFloat throws ClassCastException when an int
	 * was stored under the key, so the int is read as a fallback.
	 */
	public static float getServingSize(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Double defaultSize = 350d;
		if (preferences.getString("water_unit", "ml").equals("oz")) {
			defaultSize = ozToMl(WaterUtils.servingSizeFor(25));
		}
		try {
			return preferences.getFloat("serving_size", defaultSize.floatValue());
		} catch (Exception e) {
			return preferences.getInt("serving_size", defaultSize.intValue());
		}
	}

	/**
	 * Default position 25 matches the oz default that getServingSize derives from
	 * servingSizeFor(25).
	 */
	public static int getServingSizePosition(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt("serving_size_position", 25);
	}

	/**
	 * Slot order is weight (Float), weight unit, activity (Integer), water unit, daily target
	 * (Float); getDailyWaterTarget casts slots 3 and 4 by position, so the order must stay.
	 */
	public Object[] getWaterPrefs(Context context) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		return new Object[] {
				preferences.getFloat("weight_number", 65f),
				preferences.getString("weight_type", "kg"),
				preferences.getInt("activity", 1),
				preferences.getString("water_unit", "ml"), preferences
						.getFloat("water_intake", 2751f) };
	}

	public static boolean isFirstNotification(Context applicationContext) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return preferences.getBoolean("isFirstNotification", false);
	}

	public static boolean isShowWeight(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("showWeight", false);
	}

	public static boolean isShowOverlay(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("showOverlay", false);
	}

	public static boolean isShowOverlayServingSize(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getBoolean("showOverlayServingSize", false);
	}

	/**
	 * With no stored time the default is now, so a fresh install counts as just synced and
	 * syncGoogleFitIfDue waits a full day.
	 */
	public static Long getGoogleSyncTime(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Calendar c = Calendar.getInstance(Locale.US);
		return preferences.getLong("google_sync_time_ago", c.getTime().getTime());
	}

	public static int getPrefInt(Context context, String prefName, int defaultValue) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return preferences.getInt(prefName, defaultValue);
	}

	/**
	 * The formula takes pounds, so kg weights are converted first. The result is in ounces and is
	 * converted for ml users. It is stored as a float holding the truncated value, as every reader
	 * expects: 75 kg at activity 1 gives about 88.77 oz, stored as 2625 ml.
	 */
	public static void updateWaterIntake(Context context) {

		// Multiplying by 1d widens the stored float to the Double that kgToLb and clampedIntake
		// take.
		Double weight = getWeightNumber(context) * 1d;
		Double intake;

		if (getWeightType(context).equals("kg")) {
			weight = kgToLb(weight);
		}
		intake = clampedIntake(weight, getActivity(context));
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();

		if (sharedPrefs.getString("water_unit", "ml").equals("ml")) {
			ed.putFloat("water_intake", ozToMl(intake).intValue());
		} else {
			ed.putFloat("water_intake", intake.intValue());
		}
		ed.apply();
	}

	public static void incrementAdCounter(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		// Read-increment-write; only shouldShowAd resets it.
		int adCounter = sharedPrefs.getInt("ad_counter", 0) + 1;
		ed.putInt("ad_counter", adCounter);
		ed.apply();

	}

	/**
	 * Returns true once at least six increments have built up, then resets the counter to 0 and
	 * clears ad_first_time; below six nothing is written.
	 */
	public static boolean shouldShowAd(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Integer adCounter = sharedPrefs.getInt("ad_counter", 0);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		if (adCounter >= 6) {
			ed.putBoolean("ad_first_time", false);
			ed.putInt("ad_counter", 0);
			ed.apply();
			return true;
		}
		return false;
	}

	public static void syncGoogleFitIfDue(Home home) {
		Long lastSync = getGoogleSyncTime(home);
		Long now = Calendar.getInstance(Locale.US).getTime().getTime();
		// 86400000 ms is 24 hours. The new time is saved only after syncActivity is called and
		// only when Google Fit is active, so an inactive setting leaves the old time in place.
		if (now - lastSync >= 86400000L && isGoogleFitActive(home)) {
			home.syncActivity();
			saveGoogleSyncTime(home, now);
		}
	}

	/**
	 * 2.2046 pounds per kilogram.
	 */
	public static double kgToLb(Double kg) {
		return kg * 2.2046d;
	}

	/**
	 * Result in ounces, clamped to 50.7215 to 135.2561 oz, about 1500 ml and 4000 ml. A 40 kg
	 * person at activity 0 gives 88.18 lb, 0.5167 × 88.18 × 0.85 ≈ 38.7 oz, raised to 50.7215.
	 */
	public static double clampedIntake(Double lb, Integer activity) {
		Double d = (0.5167 * lb + 19 * activity) * 0.85;
		if (d > 135.2561d) {
			d = 135.2561d;
		} else if (d < 50.7215d) {
			d = 50.7215d;
		}
		return d;
	}

	/**
	 * 29.5735 ml per US fluid ounce; ozToMl uses the same factor.
	 */
	public static double mlToOz(Double ml) {
		return ml / 29.5735d;
	}

	public static Double ozToMl(Double oz) {
		return oz * 29.5735d;
	}

	/**
	 * getSleepWindow is an instance method, so a throwaway instance supplies the "yyyy-MM-dd
	 * HH:mm" bounds the database sum needs.
	 */
	public static double getTotalIntake(Context context) {
		WaterDatabaseHelper db = new WaterDatabaseHelper(context);
		WaterUtils wu = new WaterUtils();
		String[] dates = wu.getSleepWindow(context);
		return db.sumBetween(dates[0], dates[1]);
	}

	/**
	 * Returns percent of target: 1375 consumed against a 2750 target gives 50.0. The sum is
	 * converted from ml only when the unit is oz. The division is in floating point, so a stored
	 * target of 0 yields Infinity or NaN instead of an exception.
	 */
	public double getDailyWaterTarget(Context context) {
		Double totalIntake = getTotalIntake(context);
		Object[] prefs = getWaterPrefs(context);
		float targetDailyIntake = (Float) prefs[4];
		if (((String) prefs[3]).trim().equals("oz")) {
			totalIntake = mlToOz(totalIntake);
		}

		return (totalIntake * 100d) / targetDailyIntake;
	}

	/**
	 * start_time is "HH:mm" for today, default 10:00; interval is a millisecond count stored as a
	 * string, default 3600000 (one hour), and parseInt throws on a non-numeric value.
	 */
	public static void scheduleAlarm(SharedPreferences prefs, Context context) {
		AlarmReceiver alarmReceiver = new AlarmReceiver();
		Date time = parseTodayTime(prefs.getString("start_time", "10:00"));
		int interval = Integer.parseInt(prefs.getString("interval", "3600000"));
		alarmReceiver.scheduleReminders(context, time, interval);
	}

	/**
	 * Joins today's date with the given time and parses both; if parsing fails, the current moment
	 * is returned instead.
	 */
	public static Date parseTodayTime(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US);
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
		String date = sdf2.format(new Date());
		Date dateParsed = new Date();
		try {
			dateParsed = sdf.parse(date + " " + time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateParsed;
	}

	/**
	 * Going through Double.toString rounds the decimal as printed, so 8.55 becomes 8.6 rather than
	 * following the binary value just below or above it.
	 */
	public static double roundHalfUp(double d, int places) {
		return new BigDecimal(Double.toString(d)).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	public static void saveFirstTime(Context context, Boolean isFirstTime) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("isFirstTime", isFirstTime);
		ed.apply();
	}

	public static void saveFirstNotification(Context context, Boolean isFirstNotification) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("isFirstNotification", isFirstNotification);
		ed.apply();
	}

	public static void saveFirstNotificationWarning(Context context, Boolean isFirstNotificationWarning) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("isFirstNotificationWarning", isFirstNotificationWarning);
		ed.apply();
	}

	public static void saveServingSize(Context context, double servingSize) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		// Stored rounded to one decimal place, as a float.
		ed.putFloat("serving_size", (float) WaterUtils.roundHalfUp(servingSize, 1));
		ed.apply();
	}

	public static void saveServingSizePosition(Context context, int position) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putInt("serving_size_position", position);
		ed.apply();
	}

	/**
	 * For "lb" the given value is multiplied by 2.2046 and rounded to a whole number before
	 * storing, so 70 becomes 154.
	 */
	public static void saveWeight(Context context, Float weight, String selectedItem) {

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putString("weight_type", selectedItem);

		if (selectedItem.equals("lb")) {
			weight = (float) kgToLb(weight.doubleValue());
			weight = (float) Math.round(weight);

		}
		ed.putFloat("weight_number", weight);
		ed.apply();
		// apply updates the in-memory preferences at once, so updateWaterIntake already reads the
		// new unit and weight.
		WaterUtils.updateWaterIntake(context);
	}

	public static void saveReminder(Context context, Integer reminderType) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();

		ed.putInt("reminderToCart", reminderType);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.UK);
		Date date = new Date();
		// The date goes in as an eight-digit yyyyMMdd integer, so later dates compare as larger
		// numbers.
		int dateReminder = Integer.parseInt(sdf.format(date));
		ed.putInt("dateReminder", dateReminder);
		ed.apply();
	}

	public static void saveActivity(Context context, Integer activityType) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putInt("activity", activityType);
		ed.apply();
		// The target is recomputed after the activity is stored, as in saveWeight.
		WaterUtils.updateWaterIntake(context);
	}

	public static void saveShowWeight(Context context, Boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("showWeight", value);
		ed.apply();
	}

	public static void saveShowOverlay(Context context, Boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("showOverlay", value);
		ed.apply();
	}

	public static void saveShowOverlayServingSize(Context context, Boolean value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("showOverlayServingSize", value);
		ed.apply();
	}

	public static void putPrefInt(Context context, String prefName, int value) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putInt(prefName, value);
		ed.apply();
	}

	public static void saveGoogleSyncTime(Context context, Long time) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putLong("google_sync_time_ago", time);
		ed.apply();
	}

	public static void saveGoogleFitActivate(Context context, Boolean showGoogleFitButton) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("google_fit_activate", showGoogleFitButton);
		ed.apply();
	}

	public static Boolean isGoogleFitActive(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPrefs.getBoolean("google_fit_activate", false);
	}

	public static void saveBottleType(Context context, int bottleType) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putInt("bottle_type", bottleType);
		ed.apply();
	}

	/**
	 * Two modes. With the weight spinner enabled, the selected weight is parsed, converted to
	 * pounds if needed, and the clamped target is written to the intake field in the selected
	 * water unit, rounded to two places; the method then returns, even for a weight of 0 or less.
	 * Otherwise, or if parsing fails, the spinners are refilled from saved preferences.
	 */
	public void updateSpinners(View view) {

		Spinner weightSpinner = (Spinner) view.findViewById(R.id.weight_number);
		Spinner weightTypeSpinner = (Spinner) view.findViewById(R.id.weight_type_spinner);
		Spinner activitySpinner = (Spinner) view.findViewById(R.id.activity_spinner);
		Spinner waterUnitSpinner = (Spinner) view.findViewById(R.id.water_unit_spinner);

		Log.d("Water", "UTIL weightTypeSpinner " + weightTypeSpinner);

		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		double weight = 65d;
		// Spinner positions index parallel resource arrays, so each array must list its values in
		// the same order as the spinner entries.
		String weight_type = view.getResources().getStringArray(R.array.weight_units_values)[weightTypeSpinner.getSelectedItemPosition()];
		String water_type = view.getResources().getStringArray(R.array.water_units_values)[waterUnitSpinner.getSelectedItemPosition()];
		Integer activityRadio = activitySpinner.getSelectedItemPosition();

		if (weightSpinner.isEnabled()) {
			try {
				weight = nf.parse(weightSpinner.getSelectedItem().toString()).doubleValue();
				if (weight > 0) {
					if (weight_type.equals("kg")) {
						weight = kgToLb(weight);
					}
					double readyWater = clampedIntake(weight, activityRadio);
					EditText textWaterIntake = (EditText) view.findViewById(R.id.water_intake_id);
					if (water_type.equals("ml")) {
						readyWater = ozToMl(readyWater);
					}
					String readyWaterTxt = "" + roundToPlaces(readyWater, 2);
					textWaterIntake.setText(readyWaterTxt);
				}
				return;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Fill the spinners from the saved preferences
		weight_type = getWeightType(view.getContext());
		weight = getWeightNumber(view.getContext()) * 1d;
		ArrayList<String> list = new ArrayList<>();

		// kg offers 20 to 250 and lb 40 to 400; an unknown unit keeps the kg range and leaves the
		// unit spinner unchanged.
		int from = 20;
		int to = 250;
		if (weight_type.equals("kg")) {
			weightTypeSpinner.setSelection(0);

		} else if (weight_type.equals("lb")) {
			from = 40;
			to = 400;
			weightTypeSpinner.setSelection(1);
		}
		// The weight list and activity are refilled only when the selected water unit is ml.
		if (water_type.equals("ml")) {
			for (int i = from; i <= to; i++) {
				list.add(String.format(getLocale(view.getContext()), "%d", i));
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<>(view.getContext(),
					android.R.layout.simple_spinner_item, list);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			weightSpinner.setAdapter(adapter);
			// The saved weight is truncated to an int to match a label; if no label matches,
			// getPosition gives -1.
			weightSpinner.setSelection(adapter.getPosition(String.format(getLocale(view.getContext()), "%d", (int) weight)), true);

			activityRadio = getActivity(view.getContext());
			activitySpinner.setSelection(activityRadio);
		}
	}

	/**
	 * Stores unit, activity, water unit, target and weight straight from the views.
	 * updateWaterIntake is not called, so a target typed into the intake field is kept. A weight
	 * that fails to parse falls back to 65, and a target that isn't a number to 2750.
	 */
	public void saveFromView(View view) {
		EditText water_intake = (EditText) view.findViewById(R.id.water_intake_id);

		Spinner weightSpinner = (Spinner) view.findViewById(R.id.weight_number);
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		Double weight = 65d;
		try {
			weight = nf.parse(weightSpinner.getSelectedItem().toString()).doubleValue();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Spinner weightTypeSpinner = (Spinner) view.findViewById(R.id.weight_type_spinner);
		Spinner activitySpinner = (Spinner) view.findViewById(R.id.activity_spinner);
		Spinner waterUnitSpinner = (Spinner) view.findViewById(R.id.water_unit_spinner);

		// Get the position of the currently selected item in the spinner
		int weightTypePosition = weightTypeSpinner.getSelectedItemPosition();
		String weight_type = view.getResources().getStringArray(R.array.weight_units_values)[weightTypePosition];
		// Get the position of the currently selected item in the spinner
		int waterUnitPosition = waterUnitSpinner.getSelectedItemPosition();
		String water_type = view.getResources().getStringArray(R.array.water_units_values)[waterUnitPosition];
		// Get the position of the currently selected item in the spinner
		int activityPosition = activitySpinner.getSelectedItemPosition();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(view.getContext());
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putString("weight_type", weight_type);
		ed.putInt("activity", activityPosition);
		ed.putString("water_unit", water_type);
		try {
			Log.d("Water", "MLMLML " + Float.parseFloat(water_intake.getText().toString()));
			ed.putFloat("water_intake", Float.parseFloat(water_intake.getText().toString()));
		} catch (NumberFormatException e) {
			ed.putFloat("water_intake", 2750f);
		}
		ed.putFloat("weight_number", Float.parseFloat(weight.toString()));

		ed.apply();

	}

	/**
	 * from is a week offset: 0 for the current week, -1 for the previous one. Slots are start and
	 * end as "yyyy-MM-dd", the same two as Dates, and the day count 7; with Locale.US the week
	 * starts on Sunday.
	 */
	public Object[] getWeekRange(Integer from) {
		Object[] interval = new Object[5];

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Calendar time = Calendar.getInstance(Locale.US);

		// change the clock to midnight
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.clear(Calendar.MINUTE);
		time.clear(Calendar.SECOND);
		time.clear(Calendar.MILLISECOND);

		time.add(Calendar.WEEK_OF_YEAR, from);
		// Setting the day of week after moving the week lands on the first day of that shifted
		// week.
		time.set(Calendar.DAY_OF_WEEK, time.getFirstDayOfWeek());

		interval[0] = sdf.format(time.getTime());
		interval[2] = time.getTime();

		Calendar c2 = Calendar.getInstance(Locale.US);
		c2.setTime(time.getTime());
		c2.add(Calendar.DAY_OF_MONTH, 6);
		interval[1] = sdf.format(c2.getTime());
		interval[3] = c2.getTime();
		interval[4] = 7;
		return interval;
	}

	/**
	 * Covers the whole current month from its first day to its last; slot 4 holds the number of
	 * days, 28 to 31.
	 */
	public Object[] getMonthRange() {

		// Slot layout matches getWeekRange so callers can use either range.
		Object[] interval = new Object[5];

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

		Calendar time = Calendar.getInstance(Locale.US);

		// change the clock to midnight
		time.set(Calendar.HOUR_OF_DAY, 0);
		time.clear(Calendar.MINUTE);
		time.clear(Calendar.SECOND);
		time.clear(Calendar.MILLISECOND);

		time.set(Calendar.DAY_OF_MONTH, time.getActualMinimum(Calendar.DAY_OF_MONTH));
		interval[0] = sdf.format(time.getTime());
		interval[2] = time.getTime();
		time.set(Calendar.DAY_OF_MONTH, time.getActualMaximum(Calendar.DAY_OF_MONTH));
		interval[1] = sdf.format(time.getTime());
		interval[3] = time.getTime();
		interval[4] = time.getActualMaximum(Calendar.DAY_OF_MONTH);
		return interval;
	}

	// Returns the one-day window that starts at the latest sleep time before now
	public String[] getSleepWindow(Context context) {
		// Today's date plus sleep_time, default 00:00, is the cut. After it, the window runs from
		// today's cut to tomorrow's; before it, from yesterday's cut to today's. With 23:00 and
		// now at 10:00, that is yesterday 23:00 to today 23:00.
		while (true) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			String startTime = sharedPreferences.getString("sleep_time", "00:00");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			String date = sdf2.format(new Date());
			Date d = new Date();
			try {
				Date d2 = sdf.parse(date + " " + startTime);

				Calendar c = Calendar.getInstance(Locale.US);
				c.setTime(d2);
				if (d.getTime() > d2.getTime()) {
					Date begin = c.getTime();
					c.add(Calendar.DAY_OF_YEAR, 1);
					Date end = c.getTime();

					String[] dates = new String[2];
					dates[0] = sdf.format(begin);
					dates[1] = sdf.format(end);
					return dates;
				} else {
					c.add(Calendar.DAY_OF_YEAR, -1);
					Date begin = c.getTime();

					String[] dates = new String[2];
					dates[0] = sdf.format(begin);
					dates[1] = sdf.format(d2);
					return dates;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns seven rows of day-of-month ("dd") and a position. For from == 0, each day is
	 * "before", "now" or "after" today; any other offset marks every day "after".
	 */
	public String[][] getWeekDays(Integer from) {

		String[][] weekdays = new String[7][2];
		SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.UK);

		// set the calendar to start of today
		Calendar starttime = Calendar.getInstance(Locale.US);
		starttime.set(Calendar.HOUR_OF_DAY, 0);
		starttime.clear(Calendar.MINUTE);
		starttime.clear(Calendar.SECOND);
		starttime.clear(Calendar.MILLISECOND);
		starttime.setFirstDayOfWeek(starttime.getFirstDayOfWeek());

		// and get that as a Date
		Date today = starttime.getTime();

		// The week is shifted first, then moved to its first day, as in getWeekRange, so the two
		// methods describe the same days.
		starttime.add(Calendar.WEEK_OF_YEAR, from);
		starttime.set(Calendar.DAY_OF_WEEK, starttime.getFirstDayOfWeek());
		weekdays[0][0] = sdf2.format(starttime.getTime());

		String pos = "before";

		if (today.equals(starttime.getTime())) {
			pos = "now";
		} else if (today.before(starttime.getTime())) {
			pos = "after";
		}
		if (from == 0) {
			weekdays[0][1] = pos;
		} else {
			weekdays[0][1] = "after";
		}

		Calendar c2 = Calendar.getInstance(Locale.US);
		for (int l = 1; l < 7; l++) {
			c2.setTime(starttime.getTime());
			c2.add(Calendar.DAY_OF_MONTH, l);
			if (today.equals(c2.getTime())) {
				pos = "now";
			} else if (today.before(c2.getTime())) {
				pos = "after";
			} else {
				pos = "before";
			}
			weekdays[l][0] = sdf2.format(c2.getTime());
			if (from == 0) {
				weekdays[l][1] = pos;
			} else {
				weekdays[l][1] = "after";
			}
		}
		return weekdays;

	}

	/**
	 * The number of weeks the current month spans under US week rules, 4 to 6.
	 */
	public int getMaxWeekOfMonth() {
		Calendar c = Calendar.getInstance(Locale.US);
		return c.getActualMaximum(Calendar.WEEK_OF_MONTH);
	}

	/**
	 * An empty string throws StringIndexOutOfBoundsException, since there is no first character.
	 */
	public static String capitalize(String str) {
		return Character.toUpperCase(str.charAt(0)) + str.substring(1);
	}

	/**
	 * Scales by 10^d, rounds to the nearest long and scales back: 2625.236 with 2 places becomes
	 * 262523.6, then 262524, then 2625.24.
	 */
	public static double roundToPlaces(double n, int d) {
		if (d < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, d);
		n = n * factor;
		long tmp = Math.round(n);
		return (double) tmp / factor;
	}

	/**
	 * Maps a spinner position to a serving size in ounces: 0.3 + 0.33 × position below 120, then
	 * 40 + 0.5 × (position − 119). Position 25 gives 8.55, rounded to 8.6; 119 gives 39.6 and 120
	 * gives 40.5.
	 */
	public static final double servingSizeFor(int position) {
		double alfa = 0.3;
		double beta = 0.33;
		int base = position;
		if (position >= 120) {
			alfa = 40;
			beta = 0.5;
			base -= 119;
		}
		return WaterUtils.roundHalfUp(alfa + beta * base, 1);
	}

	public static String[] getUpdateSounds(Resources res) {
		return res.getStringArray(R.array.updateSound);
	}

	/**
	 * Zero or below gives 10; 1 to 89 gives 10 × activity + 10, so 3 gives 40; 90 gives 1; above
	 * 90 gives 1 + 0.25 × (activity − 90), so 94 gives 2.
	 */
	public static double activityFactor(int activity) {
		double factor = 10;
		if (activity > 0) {
			if (activity > 89) {
				if (activity != 90) {
					double adj = activity;
					adj -= 90;
					adj *= 0.25;
					factor = 1 + adj;

				} else {
					factor = 1;
				}
			} else {
				factor = activity;
				factor *= 10;
				factor += 10;
			}
		}
		return factor;

	}

}
