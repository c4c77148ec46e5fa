package belsarex.waterneed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void freshInstallOpensIntroThenHomeShowsDrinkTab() {
        Home first = Robolectric.buildActivity(Home.class).create().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), intro.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("reminderToCart", 0));

        WaterUtils.saveFirstTime(RuntimeEnvironment.getApplication(), false);
        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("showMessage", false)).setup().get();
        assertEquals(0, home.getPager().getCurrentItem());
        assertEquals("0%", ((TextView) home.findViewById(R.id.progress_percentage)).getText().toString());
        assertEquals("2.8l", ((TextView) home.findViewById(R.id.seventy)).getText().toString());
    }
}
