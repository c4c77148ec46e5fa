/*
 * Checks rules in WaterUtils and WaterDatabaseHelper against real preferences and a real database:
 * the countdown stored for each reward, the ad counter, the sleep window, and sums, deletions and
 * day counts over a time window. A new helper is made for each database call.
 */
package belsarex.waterneed;


import android.database.sqlite.SQLiteDatabase;

import belsarex.waterneed.database.WaterDatabaseHelper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RulesTest extends AppTestCase {

    /**
     * ROW formats the current time to the second for comparison; BOUND formats the window ends to
     * the minute.
     */
    private static final SimpleDateFormat ROW = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private static final SimpleDateFormat BOUND = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    private static int count(int reward) {
        // -99 marks a key that was never written, so reading 0 shows that a count was stored.
        return prefs().getInt("count_reward_" + reward, -99);
    }

    @Test
    public void checkRewardsCountsLoggedDays() {
        int[] rewards = {1, 3};
        new WaterDatabaseHelper(app()).addQuantity(250f);
        new WaterDatabaseHelper(app()).addQuantity(250f);
        // Two servings on one day make one logged day, which meets the 1-day reward exactly; the
        // 3-day reward stores 3 - 1 = 2 days left.
        assertTrue(WaterUtils.checkRewards(app(), rewards, 0)); // reached exactly
        assertEquals(0, count(0));
        assertEquals(2, count(1));

        logDaysAgo(1, 300);
        // With two logged days the 1-day reward is behind and the 3-day reward is not yet reached,
        // so nothing is newly reached and 1 day is left.
        assertFalse(WaterUtils.checkRewards(app(), rewards, 0)); // passed, not yet
        assertEquals(0, count(0));
        assertEquals(1, count(1));

        logDaysAgo(2, 300);
        assertTrue(WaterUtils.checkRewards(app(), rewards, 0));
        assertEquals(0, count(1));
    }

    @Test
    public void adShowsOnceSixIncrementsBuiltUpThenResets() {
        for (int round = 0; round < 2; round++) {
            for (int i = 0; i < 6; i++) {
                // Six increments build up before the check turns true; that true check resets the
                // counter, so the next round starts again from false.
                assertFalse(WaterUtils.shouldShowAd(app()));
                WaterUtils.incrementAdCounter(app());
            }
            assertTrue(WaterUtils.shouldShowAd(app()));
        }
        assertFalse(WaterUtils.shouldShowAd(app()));
    }

    @Test
    public void sleepWindowIsTheDayFromTheLatestSleepTime() throws Exception {
        String now = ROW.format(new java.util.Date());
        // With a sleep time one hour behind, the window runs from today at that time to tomorrow;
        // one hour ahead, it runs from yesterday to today. For example, at 14:30 this gives today
        // 13:30 to tomorrow 13:30, and yesterday 15:30 to today 15:30.
        for (int hours : new int[]{-1, 1}) {
            Calendar sleep = Calendar.getInstance(Locale.US);
            sleep.add(Calendar.HOUR_OF_DAY, hours);
            String time = new SimpleDateFormat("HH:mm", Locale.US).format(sleep.getTime());
            prefs().edit().putString("sleep_time", time).commit();
            String[] window = new WaterUtils().getSleepWindow(app());
            assertTrue(window[0].endsWith(" " + time) && window[1].endsWith(" " + time));
            assertTrue(window[0].compareTo(now) < 0 && now.compareTo(window[1]) < 0);
            Calendar end = Calendar.getInstance(Locale.US);
            end.setTime(BOUND.parse(window[0]));
            end.add(Calendar.DAY_OF_YEAR, 1);
            assertEquals(window[1], BOUND.format(end.getTime()));
        }
    }

    @Test
    public void databaseSumsDeletesAndCountsInTheWindow() {
        Calendar c = Calendar.getInstance(Locale.US);
        c.add(Calendar.HOUR_OF_DAY, -1);
        String from = BOUND.format(c.getTime());
        c.add(Calendar.HOUR_OF_DAY, 2);
        String to = BOUND.format(c.getTime());

        logDaysAgo(2, 1000);
        new WaterDatabaseHelper(app()).addQuantity(250f);
        new WaterDatabaseHelper(app()).addQuantity(300.7f);
        // The serving logged two days ago falls outside the two-hour window, so only 250 + 300.7
        // is summed, and the newest serving comes back as 300.
        assertEquals(550.7, new WaterDatabaseHelper(app()).sumBetween(from, to), 0.01);
        assertEquals(300, new WaterDatabaseHelper(app()).getLastQuantity(from, to));
        assertEquals(2, new WaterDatabaseHelper(app()).getDayCount());

        // The first two deletions remove the newest serving in the window: first the 300.7, then
        // the 250.
        new WaterDatabaseHelper(app()).deleteBetween(from, to);
        assertEquals(250, new WaterDatabaseHelper(app()).sumBetween(from, to), 0.01);
        new WaterDatabaseHelper(app()).deleteBetween(from, to);
        assertEquals(0, new WaterDatabaseHelper(app()).getLastQuantity(from, to));
        // the newest row left is of another day: nothing more is removed
        new WaterDatabaseHelper(app()).deleteBetween(from, to);
        assertEquals(1, new WaterDatabaseHelper(app()).getDayCount());
        assertEquals(0, new WaterDatabaseHelper(app()).sumBetween(from, to), 0);
    }

    @Test
    public void anOlderDatabaseIsRebuiltEmptyAndTakesNewServings() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath("waterNeed.sqlite"), null);
        old.execSQL("CREATE TABLE registry (_id integer primary key, created_date date, quantity DOUBLE)");
        old.execSQL("INSERT INTO registry (quantity) VALUES (250)");
        old.setVersion(9);
        old.close();
        // A version-9 file holding one row gives a day count of 0 once the helper opens it; a new
        // serving then counts as one day.
        assertEquals(0, new WaterDatabaseHelper(app()).getDayCount());
        new WaterDatabaseHelper(app()).addQuantity(300f);
        assertEquals(1, new WaterDatabaseHelper(app()).getDayCount());
    }
}
