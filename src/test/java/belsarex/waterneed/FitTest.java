/*
 * Drives the Fit integration through Home against the fake HistoryServer. fitData seeds a newest
 * weight plus activity periods of which, going by the expected levels, only walking and running in
 * the three days before today count; activateFit opens the Settings weight dialog and turns Fit on
 * in its confirm dialog. The tests check the weight, unit, activity level and goal that are saved,
 * Fit being switched off after a missing weight, failed read, lost connection or refused
 * authorization, the daily sync on start and restart, and the level thresholds and messages of
 * connectFit and syncActivity.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.fitness.HistoryServer;
import com.google.android.gms.fitness.data.DataPoint;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FitTest extends AppTestCase {

    /** The given hour, daysAgo days before today. */
    static long at(int daysAgo, int hour) {
        // Local time of the default calendar, so hour 8 is 08:00 on the device's clock.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Fit data: the newest weight, and `minutes` of activity in the three days before today among periods that do not count. */
    static void fitData(float kg, int minutes) {
        HistoryServer.clear();
        // The older 50 kg point checks that the newest weight, not the first stored, is the one
        // read.
        HistoryServer.insert(DataPoint.weight(at(1, 8), kg));
        HistoryServer.insert(DataPoint.weight(at(9, 8), 50f));
        // minutes is split between two days: 45 gives 22 minutes of walking and 23 of running.
        HistoryServer.insert(DataPoint.activity("walking", at(3, 9), at(3, 9) + minutes / 2 * 60000L));
        HistoryServer.insert(DataPoint.activity("running", at(1, 9), at(1, 9) + (minutes - minutes / 2) * 60000L));
        // Still and in-vehicle periods, running four days ago, and running today are all expected
        // to add nothing to the level.
        HistoryServer.insert(DataPoint.activity("still", at(2, 9), at(2, 12)));
        HistoryServer.insert(DataPoint.activity("in_vehicle", at(2, 13), at(2, 15)));
        HistoryServer.insert(DataPoint.activity("running", at(4, 9), at(4, 11)));
        HistoryServer.insert(DataPoint.activity("running", at(0, 0), at(0, 0) + 7200000L));
    }

    /** Settings tab: opens the weight dialog, ticks its Fit box and activates Fit. */
    static AlertDialog activateFit(Home home) {
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        // The weight dialog is the latest AlertDialog, and the confirm dialog opened by the tick
        // becomes the latest Dialog.
        AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
        weight.findViewById(R.id.googleFitActivate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.googleFitActive).performClick();
        // Lets the Fit reads posted to the main looper finish before the caller checks results.
        idle();
        return weight;
    }

    static boolean ticked(AlertDialog weight) {
        return ((CheckBox) weight.findViewById(R.id.googleFitActivate)).isChecked();
    }

    @Test
    public void fitOnSavesFitWeightLevelAndGoal() {
        fitData(100f, 60);
        Home home = home(2).get();
        AlertDialog weight = activateFit(home);
        assertTrue(WaterUtils.isGoogleFitActive(app()));
        assertEquals(100f, WaterUtils.getWeightNumber(app()), 0f);
        assertEquals("kg", WaterUtils.getWeightType(app()));
        // 60 minutes over three days average 20 a day, above the 15 needed for level 2.
        assertEquals(2, WaterUtils.getActivity(app()));
        assertEquals(3818f, prefs().getFloat("water_intake", 0), 0f);
        Spinner number = weight.findViewById(R.id.weight_number);
        assertEquals("100", number.getSelectedItem());
        // While Fit supplies the weight, the number spinner is expected to be locked.
        assertFalse(number.isEnabled());
        assertTrue(ticked(weight));

        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        home.getPager().setCurrentItem(0);
        idle();
        // The 3818 ml goal is shown rounded to one decimal of a litre.
        assertEquals("3.8l", text(home, R.id.seventy));
    }

    @Test
    public void fitWeightIsKeptAfterTheWeightUnitWasSwitchedInOunces() {
        prefs().edit().putString("water_unit", "oz").commit();
        fitData(100f, 60);
        Home home = home(2).get();
        ((ListView) home.findViewById(android.R.id.list)).performItemClick(null, 0, 0);
        AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) weight.findViewById(R.id.weight_type_spinner)).setSelection(1, true);
        idle();
        weight.findViewById(R.id.googleFitActivate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.googleFitActive).performClick();
        idle();
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(100f, WaterUtils.getWeightNumber(app()), 0f);
        assertEquals("kg", WaterUtils.getWeightType(app()));
    }

    @Test
    public void noWeightFailedReadOrConnectionSwitchesFitOff() {
        String weightError = app().getString(R.string.google_fit_error_weight);
        String error = app().getString(R.string.google_fit_error);
        for (int k = 0; k < 3; k++) {
            fitData(80f, 60);
            // Case 0 has no weight at all, case 1 has data but reads fail, case 2 cannot reach the
            // server; only case 0 expects the weight-specific error text.
            if (k == 0) {
                HistoryServer.clear();
            }
            HistoryServer.setReadsFail(k == 1);
            HistoryServer.setReachable(k != 2);
            AlertDialog weight = activateFit(home(2).get());
            // Advances the main looper clock by 300 ms so work posted with a delay up to that
            // runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            assertFalse(WaterUtils.isGoogleFitActive(app()));
            assertFalse(ticked(weight));
            assertEquals(k == 0 ? weightError : error,
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }

    @Test
    public void authorizationGrantedConnectsAndReadsElseFitOff() {
        fitData(82f, 0);
        // With authorization required, Home is expected to start an activity for result with
        // request code 100.
        HistoryServer.setAuthorizationRequired(true);
        Home home = home(2).get();
        AlertDialog weight = activateFit(home);
        ShadowActivity.IntentForResult asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        // A cancelled authorization must leave Fit off and the box unticked.
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(WaterUtils.isGoogleFitActive(app()));
        assertFalse(ticked(weight));

        home = home(2).get();
        weight = activateFit(home);
        asked = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(100, asked.requestCode);
        // Cleared before the OK result so that the reconnect after it succeeds.
        HistoryServer.setAuthorizationRequired(false);
        shadowOf(home).receiveResult(asked.intent, Activity.RESULT_OK, null);
        idle();
        assertTrue(WaterUtils.isGoogleFitActive(app()));
        assertTrue(ticked(weight));
        assertEquals(82f, WaterUtils.getWeightNumber(app()), 0f);
        // Zero minutes of activity gives level 0.
        assertEquals(0, WaterUtils.getActivity(app()));
    }

    static void syncDue(long ago, int level) {
        // google_sync_time_ago holds the time of the last sync, so now minus ago makes the sync
        // that old.
        prefs().edit().putLong("google_sync_time_ago", System.currentTimeMillis() - ago)
                .putInt("activity", level).putBoolean("google_fit_activate", true).commit();
    }

    /** The text of the message dialog in front, or null when it is the sync's wait dialog. */
    static String message() {
        // The wait dialog has no dialogText view, which is how it is told apart.
        TextView t = ShadowDialog.getLatestDialog().findViewById(R.id.dialogText);
        return t == null ? null : t.getText().toString();
    }

    @Test
    public void dailySyncOnStartAndRestart() {
        String up = app().getString(R.string.google_fit_congratulation);
        fitData(100f, 60);
        // A last sync two days old is due, and the stored level 0 is what the new level is
        // compared to.
        syncDue(2 * 86400000L, 0);
        ActivityController<Home> controller = home(0);
        Home home = controller.get();
        assertEquals(2, WaterUtils.getActivity(app()));
        assertEquals(up, message());
        // 100 kg at level 2 gives the same 3.8l goal as in fitOnSavesFitWeightLevelAndGoal.
        assertEquals("3.8l", text(home, R.id.seventy));
        assertTrue(System.currentTimeMillis() - WaterUtils.getGoogleSyncTime(app()) < 60000);

        fitData(90f, 0);
        syncDue(2 * 86400000L, 2);
        // A full stop and restart is expected to run the due sync again.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(90f, WaterUtils.getWeightNumber(app()), 0f);
        assertEquals(0, WaterUtils.getActivity(app()));
        assertEquals(app().getString(R.string.google_fit_less_activity), message());
        // 90 kg at level 0 lowers the goal to 2.6l.
        assertEquals("2.6l", text(home, R.id.seventy));

        // synced an hour ago: not due yet
        fitData(100f, 60);
        syncDue(3600000L, 0);
        controller.pause().stop().restart().start().resume();
        idle();
        // Level and weight stay as the previous sync left them, not the 100 kg and 60 minutes now
        // seeded.
        assertEquals(0, WaterUtils.getActivity(app()));
        assertEquals(90f, WaterUtils.getWeightNumber(app()), 0f);
    }

    @Test
    public void activityLevelThresholdsAndMessages() {
        Home home = home(0).get();
        // connectFit: average minutes a day over three days, <= 10 -> 0, <= 15 -> 1, else 2
        int[][] levels = {{30, 0}, {31, 1}, {45, 1}, {46, 2}, {0, 0}};
        for (int[] c : levels) {
            fitData(80f, c[0]);
            // connectFit sets the level directly; the message checks are left to syncActivity
            // below.
            home.connectFit();
            idle();
            assertEquals("minutes " + c[0], c[1], WaterUtils.getActivity(app()));
        }
        // sync from level 0: a rise congratulates, a drop alerts, the same level says nothing
        String up = app().getString(R.string.google_fit_congratulation);
        String down = app().getString(R.string.google_fit_less_activity);
        // The sequence starts from level 0, left by the last row of levels, and each row is
        // compared with the level the row before it saved.
        Object[][] steps = {{31, 1, up}, {45, 1, null}, {46, 2, up}, {46, 2, null}, {45, 1, down},
                {0, 0, down}, {0, 0, null}, {46, 2, up}, {30, 0, down}};
        for (Object[] s : steps) {
            fitData(80f, (Integer) s[0]);
            home.syncActivity();
            idle();
            assertEquals("minutes " + s[0], s[1], WaterUtils.getActivity(app()));
            assertEquals("minutes " + s[0], s[2], message());
        }
    }

    @Test
    public void fitWeightWithMoreThanTwoDecimalsIsSavedAsPounds() {
        Home home = home(0).get();
        // 70.125 has three decimals and is expected as 155 lb (70.125 kg is about 154.6 lb); 82.25
        // and 72.5 have at most two and stay in kg.
        float[][] cases = {{70.125f, 155f}, {82.25f, 82.25f}, {72.5f, 72.5f}};
        for (float[] c : cases) {
            fitData(c[0], 0);
            home.connectFit();
            idle();
            assertEquals(c[0] == 70.125f ? "lb" : "kg", WaterUtils.getWeightType(app()));
            assertEquals(c[1], WaterUtils.getWeightNumber(app()), 0f);
        }
    }
}
