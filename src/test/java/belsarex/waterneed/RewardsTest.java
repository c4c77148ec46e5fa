/*
 * Checks the rewards screen against seven days of logged water: the progress text in each reward
 * row, sharing a reached reward as a PNG with text, and the two ways back to Home. Rows are read
 * by asking the list's adapter for new views, and started activities are taken one at a time from
 * the activity shadow.
 */
package belsarex.waterneed;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import belsarex.waterneed.database.WaterDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RewardsTest extends AppTestCase {

    @Test
    public void sevenLoggedDaysShowDaysLeftShareReachedRewardAndCloseGoesHome() {
        // Six past days plus the serving logged today make seven days with water.
        for (int day = 6; day > 0; day--) {
            logDaysAgo(day, 500);
        }
        new WaterDatabaseHelper(app()).addQuantity(250f);
        assertTrue(WaterUtils.checkRewards(app(), app().getResources().getIntArray(R.array.rewards_days), 0));

        Intent start = new Intent(app(), Rewards.class).putExtra("gobackhome", false);
        Rewards rewards = Robolectric.buildActivity(Rewards.class, start).setup().get();
        ListView list = rewards.findViewById(android.R.id.list);
        assertEquals(6, list.getCount());
        // A nonzero height shows that the list container has been laid out.
        assertTrue(rewards.findViewById(R.id.container_list).getHeight() > 0);
        // 3 days passed, 1 week reached ("Completed"), 2 weeks: 7 days left, 100 days: 93 left
        assertEquals("", row(list, 0, R.id.tvDescription) + row(list, 0, R.id.tvNumber));
        assertEquals("Completed", row(list, 1, R.id.tvDescription));
        assertEquals("7 days left", row(list, 2, R.id.tvNumber) + " " + row(list, 2, R.id.tvDescription));
        assertEquals("93", row(list, 5, R.id.tvNumber));

        // Row 2 is not reached yet, so clicking it starts nothing; clicking row 1, which is
        // reached, opens the share chooser.
        shadowOf(list).performItemClick(2);
        assertNull(shadowOf(rewards).getNextStartedActivity());
        shadowOf(list).performItemClick(1);
        Intent chooser = shadowOf(rewards).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream extra is a file Uri, so its path names the PNG on disk, which must decode to
        // a bitmap.
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertNotNull(BitmapFactory.decodeFile(png.getPath()));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("water: 1 week"));

        rewards.findViewById(R.id.button_close).performClick();
        Intent home = shadowOf(rewards).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Closing goes to Home's tab 2 and finishes this screen.
        assertEquals(2, home.getIntExtra("current", 0));
        assertTrue(rewards.isFinishing());

        // Opened without the gobackhome extra, the back button still starts Home and finishes the
        // screen.
        Rewards again = Robolectric.buildActivity(Rewards.class).setup().get();
        again.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    private static String row(ListView list, int position, int id) {
        // A null convertView makes the adapter build a new row, so each call reads the text of
        // that position alone.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
