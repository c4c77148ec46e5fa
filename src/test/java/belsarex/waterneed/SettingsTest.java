/*
 * Exercises the settings tab and the weight dialog inside a running Home: preference summaries,
 * the sound, interval and language choices, the switches tied to the boot receiver, the time
 * pickers, and the daily goal that each weight setting gives. Preferences are found by key among
 * the rows of the fragment's list and clicked there, list dialogs are answered by position, and
 * alarms are read from the AlarmManager shadow. The last test calls the goal arithmetic directly
 * and reads the stored result.
 */
package belsarex.waterneed;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestCase {

    private static SettingsFragment settings(Home home) {
        // Picks the SettingsFragment among Home's fragments; get() fails the test if there is
        // none.
        return (SettingsFragment) home.getFragmentManager().getFragments().stream()
                .filter(page -> page instanceof SettingsFragment).findFirst().get();
    }

    /** Taps the row of this preference; with an item, picks it in the list dialog that opens. */
    private static void tap(SettingsFragment settings, String key, int... item) {
        ListView list = settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                // Clicks the list row rather than the preference object, so the click goes through
                // the list as a tap would.
                list.performItemClick(null, i, i);
                idle();
                for (int position : item) {
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
                }
                idle();
                return;
            }
        }
        // A key with no row fails the test with that key as the message.
        throw new AssertionError(key);
    }

    private static String summary(SettingsFragment settings, String key) {
        // Lowercased so that the checks do not depend on capital letters in the summary text.
        return settings.findPreference(key).getSummary().toString().toLowerCase();
    }

    private static List<ScheduledAlarm> alarms() {
        return shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void settingsShowSummariesRescheduleRemindersAndRestartOnLanguage() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects every MediaPlayer created, so the sound preview can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Home home = home(2).get();
        SettingsFragment settings = settings(home);
        assertTrue(settings.getView().findViewById(android.R.id.list).getHeight() > 0);
        assertEquals("every hour|water jug|10:00 am|08:00 pm|english", String.join("|", summary(settings, "interval"),
                summary(settings, "sound"), summary(settings, "start_time"), summary(settings, "end_time"),
                summary(settings, "language")));

        tap(settings, "sound", 2);
        assertEquals("drink", summary(settings, "sound"));
        assertEquals(1, players.size());
        // Picking item 2 creates one player for the drink sound and leaves it started.
        assertEquals(R.raw.drink + " STARTED", players.get(0).getSourceResId() + " " + players.get(0).getState());

        tap(settings, "interval", 2);
        assertEquals("every 2 hours", summary(settings, "interval"));
        assertEquals(2, alarms().size());
        // Both alarms are rescheduled, and the shorter interval, 7200000 ms, is the two hours
        // chosen.
        assertEquals(7200000, Math.min(alarms().get(0).getIntervalMs(), alarms().get(1).getIntervalMs()));

        PackageManager pm = app().getPackageManager();
        ComponentName boot = new ComponentName(app(), BootReceiver.class);
        // The boot receiver is disabled before each switch is tapped, so finding it enabled
        // afterwards shows that tapping the switch turned it back on.
        for (String key : new String[] {"notifications", "sound_enabled"}) {
            pm.setComponentEnabledSetting(boot, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            tap(settings, key);
            assertEquals(key, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(boot));
        }
        // After the sound_enabled switch has been tapped, the sound choice is disabled.
        assertFalse(settings.findPreference("sound").isEnabled());

        tap(settings, "language", 1);
        Intent restart = shadowOf(home).getNextStartedActivity();
        assertEquals(Home.class.getName(), restart.getComponent().getClassName());
        // Choosing a language restarts Home on the settings tab and finishes the old Home.
        assertEquals(2, restart.getIntExtra("current", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void timePickedIsStoredAsHoursAndMinutesAndAnUntouchedDialogSavesNothing() {
        SettingsFragment settings = settings(home(2).get());
        tap(settings, "start_time");
        TimePicker picker = (TimePicker) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        picker.setHour(19);
        picker.setMinute(5);
        ok();
        assertEquals("19:05", prefs().getString("start_time", null));
        // The summary may be in 24-hour or 12-hour form, so both are accepted; on failure the
        // message shows the text found.
        assertTrue(summary(settings, "start_time"), summary(settings, "start_time").matches("19:05|0?7:05 pm"));
        assertEquals(2, alarms().size());

        tap(settings, "end_time");
        ok();
        assertFalse(prefs().contains("end_time"));
    }

    /**
     * Selects with animation, then idles so that the dialog's listeners run before the goal text
     * is read.
     */
    private static void select(AlertDialog dialog, int spinner, int position) {
        ((Spinner) dialog.findViewById(spinner)).setSelection(position, true);
        idle();
    }

    @Test
    public void weightDialogRecomputesTheGoalAndTheDrinkTabFollows() {
        Home home = home(0).get();
        // Tapping the goal label on the Drink tab scrolls the pager to the settings tab, where the
        // weight dialog opens.
        home.findViewById(R.id.seventy).performClick();
        // the pager's scroll to the settings tab ends
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.getPager().computeScroll();
        home.getPager().computeScroll();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView goal = dialog.findViewById(R.id.water_intake_id);
        // Position 60 of the weight spinner reads 80; the goal text follows each spinner straight
        // away, in the order weight, activity, unit, weight type.
        select(dialog, R.id.weight_number, 60);
        assertEquals("80 kg", "2768.37", goal.getText().toString());
        select(dialog, R.id.activity_spinner, 2);
        assertEquals("high", "3245.99", goal.getText().toString());
        select(dialog, R.id.water_unit_spinner, 1);
        assertEquals("oz", "109.76", goal.getText().toString());
        select(dialog, R.id.weight_type_spinner, 1);
        assertEquals("80 lb", "67.44", goal.getText().toString());
        ok();
        home.getPager().setCurrentItem(0);
        idle();
        // The saved goal shows on the Drink tab in the unit picked, here 67.44 oz.
        assertEquals("67.44oz", ((TextView) home.findViewById(R.id.seventy)).getText().toString());

        // the settings entry opens it again with what was saved
        home.getPager().setCurrentItem(2);
        idle();
        tap(settings(home), "weight_dialog");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("80 lb", ((Spinner) dialog.findViewById(R.id.weight_number)).getSelectedItem() + " "
                + ((Spinner) dialog.findViewById(R.id.weight_type_spinner)).getSelectedItem());
    }

    @Test
    public void dailyGoalFromWeightAndActivity() {
        // pounds in, ounces out, clamped; stored as a float in the water unit, truncated
        assertEquals(88.77, WaterUtils.clampedIntake(165.345, 1), 0.005);
        // The two far weights, 40 and 500, give exactly 50.7215 and 135.2561.
        assertEquals(50.7215, WaterUtils.clampedIntake(40d, 0), 0);
        assertEquals(135.2561, WaterUtils.clampedIntake(500d, 2), 0);
        prefs().edit().putFloat("weight_number", 75f).putString("weight_type", "kg").putInt("activity", 1).commit();
        WaterUtils.updateWaterIntake(app());
        // 75 kg at activity 1 is stored as 2625 in ml.
        assertEquals(2625f, prefs().getFloat("water_intake", 0), 0);
        prefs().edit().putFloat("weight_number", 165f).putString("weight_type", "lb").putString("water_unit", "oz").commit();
        WaterUtils.updateWaterIntake(app());
        // Activity stays at 1 from the earlier edit, so 165 lb in ounces is stored as 88, with the
        // fraction cut off.
        assertEquals(88f, prefs().getFloat("water_intake", 0), 0);
    }
}
