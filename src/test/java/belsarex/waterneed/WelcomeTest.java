/*
 * Checks the Welcome intro activity in two ways of entering it. The first is a first run with a
 * language already stored: no dialog, reminder alarms and a sync time set, and Next followed
 * through all pages to Start, which opens Home. The second is a help visit with no stored
 * language: the language picker appears, and a choice in it restarts Welcome on the last page. The
 * shownPage helper finds the page in view from the child layout positions, because the pager's
 * scroll is not run here.
 */
package belsarex.waterneed;

import android.app.AlarmManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// a screen tall enough for the Start button of the last page
@Config(qualifiers = "h640dp")
public class WelcomeTest extends AppTestCase {

    @Test
    public void firstRunIntroSchedulesRemindersAndNextToStartOpensSettingsTab() {
        // A stored language is what lets the first test expect no dialog; the help test stores
        // none and gets the language list.
        prefs().edit().putString("language", "en_EN").commit();
        // The sync time must fall between this moment and the check, which shows it was written
        // during setup.
        long before = System.currentTimeMillis();
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // This first run schedules two alarms, while the help test expects none.
        assertEquals(2, shadowOf((AlarmManager) app().getSystemService("alarm")).getScheduledAlarms().size());
        long sync = prefs().getLong("google_sync_time_ago", 0);
        assertTrue(sync >= before && sync <= System.currentTimeMillis());

        ViewPager pager = welcome.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // Four Next taps move the pager from item 0 to item 4, the last of the 5 pages.
        for (int page = 1; page < 5; page++) {
            ViewGroup shown = (ViewGroup) shownPage(pager);
            shown.getChildAt(shown.getChildCount() - 1).performClick(); // its Next button
            // Lets the work posted by the click run before the current item is read.
            idle();
            assertEquals(page, pager.getCurrentItem());
        }
        Button start = shownPage(pager).findViewById(R.id.start_button);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Start hands Home the value 2 in "current", and "welcome" is false.
        assertEquals(2, home.getIntExtra("current", 0));
        assertFalse(home.getBooleanExtra("welcome", true));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void helpWithoutLanguagePicksOneRestartsOnLastPageAndBackGoesHome() {
        // Marks the app as already run, so no first-run alarms are set.
        WaterUtils.saveFirstTime(app(), false);
        Intent help = new Intent(app(), Welcome.class).putExtra("current", 5);
        Welcome welcome = Robolectric.buildActivity(Welcome.class, help).setup().get();
        assertTrue(shadowOf((AlarmManager) app().getSystemService("alarm")).getScheduledAlarms().isEmpty());
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lv);
        // The third entry of the list stores zh_TW.
        shadowOf(languages).performItemClick(2);
        assertEquals("zh_TW", prefs().getString("language", null));
        assertTrue(welcome.isFinishing());
        Intent again = shadowOf(welcome).getNextStartedActivity();
        // The restart intent keeps the same "current" value as the help intent.
        assertEquals(5, again.getIntExtra("current", 0));

        Welcome restarted = Robolectric.buildActivity(Welcome.class, again).setup().get();
        // Now that a language is stored, no picker is shown on restart.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ViewPager pager = restarted.findViewById(R.id.pager);
        // "current" 5 opens pager item 4, the fifth and last page.
        assertEquals(4, pager.getCurrentItem());
        // a tap on the left of the page indicator goes one page back
        View indicator = restarted.findViewById(R.id.indicator);
        // The point (1, 1) lies at the left edge of the indicator, so this down/up pair is a tap
        // on its left side.
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        indicator.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(3, pager.getCurrentItem());
        // Back goes to Home with "welcome" false and finishes this activity.
        restarted.onBackPressed();
        Intent home = shadowOf(restarted).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertFalse(home.getBooleanExtra("welcome", true));
        assertTrue(restarted.isFinishing());
    }

    /** The current page: ViewPager lays page i out at i widths (the smooth scroll to it is not run here). */
    private static View shownPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // With a width of 360 and item 4 current, the page whose left edge is at 1440 is the
            // one returned.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }
}
