/*
 * Drives the ServingSize screen: the bottle strip and the size strip, the Use, Close and back
 * exits, and the custom size dialog opened by a long click or by the fromHome extra. Each exit is
 * checked by building Home from the intent the screen started and reading its serving label. Sizes
 * picked in ounces are checked in ml as saved.
 */
package belsarex.waterneed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import belsarex.waterneed.database.WaterDatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ServingSizeTest extends AppTestCase {

    private static Activity open(Intent intent) {
        // The first-run flag is turned off before the screen is built, and idling lets pending
        // work on the main looper run before anything is read.
        WaterUtils.saveFirstTime(app(), false);
        Activity screen = Robolectric.buildActivity(ServingSize.class, intent).setup().get();
        idle();
        return screen;
    }

    /** Picks a bottle (none when negative) and answers the label then chosen on the size strip. */
    private static String pick(Activity screen, int bottle) {
        // A negative bottle leaves the strips as they are and reads the size already selected;
        // choosing a bottle also moves the size strip.
        if (bottle >= 0) {
            ((FancyCoverFlow) screen.findViewById(R.id.fancyCoverFlow)).setSelection(bottle);
            idle();
        }
        ViewGroup cell = (ViewGroup) ((FancyCoverFlow) screen.findViewById(R.id.fancyText)).getSelectedView();
        return ((TextView) cell.getChildAt(0)).getText().toString();
    }

    /** The serving size shown by the Home screen the activity went back to. */
    private static String homeServing(Activity from) {
        // Only an exit that finished the screen has a Home intent to build from.
        assertTrue(from.isFinishing());
        Home home = Robolectric.buildActivity(Home.class, shadowOf(from).getNextStartedActivity()).setup().get();
        return ((TextView) home.findViewById(R.id.serving_size_drink_string)).getText().toString();
    }

    @Test
    public void stripsComeBackAtSavedPlacesAndUseSavesTheBottleSizeForHome() {
        WaterUtils.saveBottleType(app(), 3);
        WaterUtils.saveServingSizePosition(app(), 40);
        Home home = home(0).get();
        home.findViewById(R.id.serving_size).performClick();
        Activity screen = open(shadowOf(home).getNextStartedActivity());
        assertEquals(3, ((FancyCoverFlow) screen.findViewById(R.id.fancyCoverFlow)).getSelectedItemPosition());
        assertTrue(screen.findViewById(R.id.fancyCoverFlow).getHeight() > 0);
        // The saved position 40 comes back as 410 ml, and bottle 7 moves the size strip to 1 l.
        assertEquals("410.0ml", pick(screen, -1));
        assertEquals("1.00l", pick(screen, 7));
        screen.findViewById(R.id.button_use).performClick();
        assertEquals(7, (int) WaterUtils.getBottleType(app()));
        // Use saves the bottle and position 90, where the size strip shows 1 l, and Home shows it
        // as 1000 ml.
        assertEquals(90, WaterUtils.getServingSizePosition(app()));
        assertEquals("1000.0ml", homeServing(screen));
    }

    @Test
    public void ozLabelIsSavedInMlAndCloseOrBackSaveNothing() {
        prefs().edit().putString("water_unit", "oz").commit();
        Activity screen = open(new Intent());
        assertEquals("9.9oz", pick(screen, 1));
        screen.findViewById(R.id.button_use).performClick();
        // The 9.9 oz label is saved as about 292.8 ml, and Home shows it again as 9.9 oz.
        assertEquals(292.8f, WaterUtils.getServingSize(app()), 0.01f);
        assertEquals("9.9oz", homeServing(screen));
        // Pass 0 leaves by Close and pass 1 by back; each pass picks bottle 7, yet the saved 9.9
        // oz and bottle 1 remain.
        for (int exit = 0; exit < 2; exit++) {
            screen = open(new Intent());
            assertEquals("9.9oz", pick(screen, -1));
            pick(screen, 7);
            if (exit == 0) {
                screen.findViewById(R.id.button_close).performClick();
            } else {
                screen.onBackPressed();
            }
            assertEquals("9.9oz", homeServing(screen));
        }
        assertEquals(1, (int) WaterUtils.getBottleType(app()));
    }

    /** The custom size dialog, checking the recent amounts it lists. */
    private static AlertDialog customDialog(Object... amounts) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.findViewById(R.id.container_list_custom_serving_size);
        List<Number> listed = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // The expected values must have the same boxed type as the amount field, because in a
            // list comparison Integer 500 does not equal Double 500.0.
            listed.add(((belsarex.waterneed.adapter.ServingSize) list.getItemAtPosition(i)).amount);
        }
        assertEquals(Arrays.asList(amounts), listed);
        return dialog;
    }

    @Test
    public void customSizeListsRecentAmountsAndUseSavesTheTappedOne() {
        for (float ml : new float[]{100, 200, 300, 400.7f, 500, 500}) {
            new WaterDatabaseHelper(app()).addQuantity(ml);
        }
        Home home = home(0).get();
        assertTrue(home.findViewById(R.id.serving_size).performLongClick());
        Activity screen = open(shadowOf(home).getNextStartedActivity());
        // The six servings are listed as 500, 400, 300, 200: newest first, the repeated 500 once,
        // and 400.7 shown as 400.
        AlertDialog dialog = customDialog(500, 400, 300, 200);
        ((ListView) dialog.findViewById(R.id.container_list_custom_serving_size)).performItemClick(null, 1, 1);
        assertEquals("400", ((EditText) dialog.findViewById(R.id.custom_serving_size)).getText().toString());
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("400.0ml", homeServing(screen));
    }

    @Test
    public void customOzSizeIsConvertedZeroOrTextIsRejectedAndCancelSavesNothing() {
        prefs().edit().putString("water_unit", "oz").commit();
        new WaterDatabaseHelper(app()).addQuantity(295.7f);
        // "0" and "ten" are typed and confirmed, null cancels without typing, and "12.5" is typed
        // and confirmed; each pass opens a new screen.
        for (String typed : new String[]{"0", "ten", null, "12.5"}) {
            Activity screen = open(new Intent().putExtra("fromHome", 1));
            // The 295.7 ml serving is listed in ounces as 10.0.
            AlertDialog dialog = customDialog(10.0);
            if (typed != null) {
                ((EditText) dialog.findViewById(R.id.custom_serving_size)).setText(typed);
            }
            dialog.getButton(typed == null ? BUTTON_NEGATIVE : BUTTON_POSITIVE).performClick();
            idle();
            if (typed == null || typed.equals("12.5")) {
                // Cancel leaves Home at 8.6 oz, while 12.5 oz is taken as typed.
                assertEquals(typed == null ? "8.6oz" : "12.5oz", homeServing(screen));
            } else {
                // A rejected entry keeps the screen open and stores no serving size.
                assertFalse(screen.isFinishing());
                assertFalse(prefs().contains("serving_size"));
            }
        }
    }
}
