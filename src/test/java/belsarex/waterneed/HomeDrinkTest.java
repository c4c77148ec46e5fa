/*
 * Checks the Drink tab: percentage, amount, servings left and glass drawable after adds and
 * subtracts, the start-of-day, end-of-day and alert dialogs, the drink sound, clearing the
 * reminder notification, the Rewards screen and interstitial on the seventh add, and navigation
 * between tabs and screens. setUp fixes a 2000 ml goal and 300 ml servings and starts the day
 * window 12 hours ago through sleep_time, and records every MediaPlayer created so tests can count
 * sounds.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import belsarex.waterneed.database.WaterDatabaseHelper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeDrinkTest extends AppTestCase {

    /**
     * Filled by the create listener, so its size is the number of players created during a test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // Some tests build Home directly instead of through home(), so the first-run flag is
        // cleared here as well.
        WaterUtils.saveFirstTime(app(), false);
        // the day window starts 12 hours ago, so no test runs across its end
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -12);
        // sleep_time is stored as HH:mm, the start of the day window in the comment above.
        prefs().edit().putString("sleep_time", new SimpleDateFormat("HH:mm", Locale.US).format(start.getTime()))
                .putFloat("water_intake", 2000f).putFloat("serving_size", 300f).commit();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static void assertDrink(Activity home, String percent, String amount, String glasses, int glass) {
        assertEquals(percent, text(home, R.id.progress_percentage));
        assertEquals(amount, text(home, R.id.progress_measure));
        // "hidden" stands for a water_counter that is not visible, which happens once the goal is
        // met.
        assertEquals(glasses, home.findViewById(R.id.water_counter).getVisibility() == View.VISIBLE
                ? text(home, R.id.water_counter) : "hidden");
        // The glass background is identified by the drawable resource it was created from.
        assertEquals(glass, shadowOf(home.findViewById(R.id.glass_main).getBackground()).getCreatedFromResId());
    }

    private static boolean inArray(int array, String s) {
        return Arrays.asList(app().getResources().getStringArray(array)).contains(s);
    }

    @Test
    public void drinkTabShowsTheDayWindowAndTheStartOfDayMessage() {
        logDaysAgo(1, 900f); // yesterday's serving is outside the day window
        home(0).get();
        // home() passes showMessage false, so no dialog is shown.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Built with no extras, so the start-of-day message is shown.
        Home empty = Robolectric.buildActivity(Home.class).setup().get();
        Dialog message = ShadowDialog.getLatestDialog();
        assertTrue(message.isShowing());
        assertTrue(inArray(R.array.messages_start_day, text(message, R.id.dialogText)));
        // 2000 ml of 300 ml servings is 6.67, shown rounded up as 7.0.
        assertDrink(empty, "0%", "0.0l", "7.0", R.drawable.meter_main_empty);
        assertEquals("2.0l", text(empty, R.id.seventy));

        new WaterDatabaseHelper(app()).addQuantity(1000f);
        new WaterDatabaseHelper(app()).addQuantity(655f);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        // The second Home, with water already logged today, adds no dialog to the one shown
        // before.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // 82.75% is floored; 345 ml left is 1.15 servings of 300, rounded up
        assertDrink(home, "82%", "1.7l", "2.0", R.drawable.meter_main_three_quarter);
        // The label shows the last serving added, 655 ml, not the configured size.
        assertEquals("655ml", text(home, R.id.serving_size_empty_string));
    }

    @Test
    public void addStoresRedrawsCongratulatesOnceAlertsPlaysAndClearsTheReminder() {
        prefs().edit().putFloat("serving_size", 700f).commit();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // A notification with id 1 is posted so the test can see an add cancel it.
        notifications.notify(1, new Notification.Builder(app(), "r").setSmallIcon(R.drawable.ic_stat_waterapp_notification_icon).build());
        Home home = home(0).get();
        View add = home.findViewById(R.id.water_add);

        add.performClick();
        // 700 of 2000 is 35%; 1300 ml left is 1.86 servings of 700, shown as 2.0.
        assertDrink(home, "35%", "0.7l", "2.0", R.drawable.meter_main_quarter);
        assertEquals("700ml", text(home, R.id.serving_size_empty_string));
        assertNull(shadowOf(notifications).getNotification(1));
        // One player is expected per add, playing the raw drink sound.
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app(), Uri.parse("android.resource://" + app().getPackageName() + "/" + R.raw.drink)),
                players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        add.performClick();
        // 1400 ml is 70%; 600 ml left is 0.86 servings, shown as 1.0.
        assertDrink(home, "70%", "1.4l", "1.0", R.drawable.meter_main_half);
        add.performClick(); // 2100 crosses the goal of 2000
        assertDrink(home, "105%", "2.1l", "hidden", R.drawable.meter_main_full);
        // Crossing the goal shows one end-of-day message.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(inArray(R.array.messages_end_day, text(ShadowDialog.getLatestDialog(), R.id.dialogText)));
        add.performClick(); // 2800: no dialog
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        int played = players.size();
        // With the ringer silent the next add is expected to create no new player.
        app().getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        add.performClick(); // 3500 = 1.75 x goal
        // At 1.75 times the goal an alert message is shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertTrue(inArray(R.array.messages_alerts, text(ShadowDialog.getLatestDialog(), R.id.dialogText)));
        assertEquals(played, players.size());
        assertEquals(3500, WaterUtils.getTotalIntake(app()), 0.01);
        assertFalse(home.isFinishing());
    }

    /**
     * Counts show() calls in place of showing an ad.
     */
    static class RecordingAd extends InterstitialAd {
        int shown;
        RecordingAd() { super(app()); }
        @Override public void show() { shown++; }
    }

    @Test
    public void firstServingOnTheThirdDayOpensRewardsAndSeventhAddShowsAnInterstitial() throws Exception {
        // Two earlier days of logging make today's first serving the third day.
        logDaysAgo(2, 500f);
        logDaysAgo(1, 500f);
        // With the counter at 6 the next add is the seventh.
        prefs().edit().putInt("ad_counter", 6).commit();
        Home home = home(0).get();
        RecordingAd ad = new RecordingAd();
        // The ad is swapped into HomeFragment's field by reflection so the test can count show()
        // calls.
        Field field = HomeFragment.class.getDeclaredField("interstitialAd");
        field.setAccessible(true);
        field.set(homeFragment(home), ad);

        home.findViewById(R.id.water_add).performClick();
        Intent rewards = shadowOf(home).getNextStartedActivity();
        assertEquals(Rewards.class.getName(), rewards.getComponent().getClassName());
        // Starting Rewards finishes Home.
        assertTrue(home.isFinishing());
        assertEquals(0, prefs().getInt("count_reward_0", -1));
        assertEquals(4, prefs().getInt("count_reward_1", -1));
        idle();
        // The ad is shown by work posted to the main looper.
        assertEquals(1, ad.shown);

        // the day's second serving opens no rewards, and the next ad waits for six more adds
        home.findViewById(R.id.water_add).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, ad.shown);
        assertEquals(2, prefs().getInt("ad_counter", 0));
    }

    /**
     * Walks the platform fragment manager's fragments for the Drink tab.
     */
    private static HomeFragment homeFragment(Home home) {
        for (android.app.Fragment f : home.getFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) return (HomeFragment) f;
        }
        throw new AssertionError("no Drink tab");
    }

    @Test
    public void subtractRemovesTheNewestServingOfTheDayWindowOnly() {
        // Yesterday's 900 ml is outside the window, so 700 ml counts and gives 35%.
        logDaysAgo(1, 900f);
        new WaterDatabaseHelper(app()).addQuantity(200f);
        new WaterDatabaseHelper(app()).addQuantity(500f);
        Home home = home(0).get();
        View subtract = home.findViewById(R.id.water_subtract);
        assertEquals("35%", text(home, R.id.progress_percentage));

        subtract.performClick();
        // The newest 500 ml serving goes first: 200 ml is 10%, and 1800 ml left is 6 servings.
        assertDrink(home, "10%", "0.2l", "6.0", R.drawable.meter_main_quarter);
        assertEquals("200ml", text(home, R.id.serving_size_empty_string));
        subtract.performClick();
        subtract.performClick(); // nothing left in the window: yesterday's serving stays
        assertDrink(home, "0%", "0.0l", "7.0", R.drawable.meter_main_empty);
        // Subtracting with an empty window is expected to leave one row for getDayCount.
        assertEquals(1, new WaterDatabaseHelper(app()).getDayCount());
    }

    @Test
    public void homeButtonsNavigateAndTheOverlayHidesForGood() {
        WaterUtils.saveShowOverlay(app(), true);
        Home home = home(0).get();
        ViewPager pager = home.getPager();
        View overlay = home.findViewById(R.id.home_overlay);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // A touch down on the overlay hides it and saves the flag so it stays hidden.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(WaterUtils.isShowOverlay(app()));

        home.findViewById(R.id.menu_chart).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Going by the asserts that follow, back moves one tab to the left and on the Drink tab
        // finishes Home.
        home.onBackPressed();
        home.findViewById(R.id.menu_settings).performClick();
        assertEquals(2, pager.getCurrentItem());
        home.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        home.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.GONE, home.findViewById(R.id.home_overlay).getVisibility());
        // The percentage opens the Chart tab and the goal opens Settings with the weight dialog.
        home.findViewById(R.id.progress_percentage).performClick();
        assertEquals(1, pager.getCurrentItem());
        home.onBackPressed();
        home.findViewById(R.id.seventy).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.weight_number));
        home.onBackPressed();
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        home = home(0).get();
        home.findViewById(R.id.serving_size).performClick();
        assertEquals(ServingSize.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Opening ServingSize finishes Home.
        assertTrue(home.isFinishing());
        home.findViewById(R.id.help).performClick();
        Intent help = shadowOf(home).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), help.getComponent().getClassName());
        // Help opens Welcome at the page given by the current extra, 5.
        assertEquals(5, help.getIntExtra("current", 0));
        home.findViewById(R.id.menu_reward).performClick();
        assertEquals(Rewards.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
