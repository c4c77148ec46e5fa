/*
 * Walks a fresh install through its first launch: a Home start that hands over to Welcome,
 * Welcome's close button, and then the Home screen that follows with its first-run dialogs. Each
 * step is built from the intent the previous activity started, so the screens chain as the system
 * would chain them. The last asserts check the state left once the weight dialog is confirmed.
 */
package belsarex.waterneed;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeStartTest extends AppTestCase {

    @Test
    public void freshInstallOpensIntroThenHomeShowsDrinkTab() {
        // With no saved state, creating Home alone is enough for it to start Welcome, finish
        // itself and store 3 under reminderToCart.
        Home first = Robolectric.buildActivity(Home.class).create().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(Welcome.class.getName(), intro.getComponent().getClassName());
        assertTrue(first.isFinishing());
        assertEquals(3, prefs().getInt("reminderToCart", 0));

        Welcome welcome = Robolectric.buildActivity(Welcome.class, intro).setup().get();
        welcome.findViewById(R.id.button_close).performClick();
        Intent afterIntro = shadowOf(welcome).getNextStartedActivity();
        assertEquals(2, afterIntro.getIntExtra("current", 0));

        // first run: the settings tab opens with the weight dialog; confirming it goes to the Drink tab
        Home home = Robolectric.buildActivity(Home.class, afterIntro).setup().get();
        assertEquals(2, home.getPager().getCurrentItem());
        // first run ticks the Fit box, which offers Fit; skipping it leaves the weight dialog
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.googleFitSkip).performClick();
        AlertDialog weight = ShadowAlertDialog.getLatestAlertDialog();
        weight.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handling and the pager's move finish before the tab and the
        // labels are read.
        idle();
        assertFalse(WaterUtils.isFirstTime(home));
        assertEquals(0, home.getPager().getCurrentItem());
        assertEquals("0%", ((TextView) home.findViewById(R.id.progress_percentage)).getText().toString());
        assertEquals("2.8l", ((TextView) home.findViewById(R.id.seventy)).getText().toString());
    }
}
