/*
 * Fixes the number rules behind the serving strips, namely half-up rounding to one decimal and the
 * label for each strip position. It also checks weekly totals summed from rows around a date
 * range, in ml and in ounces.
 */
package belsarex.waterneed;

import belsarex.waterneed.database.WaterDatabaseHelper;

import org.junit.Test;

import java.util.Arrays;

import static belsarex.waterneed.WaterUtils.activityFactor;
import static belsarex.waterneed.WaterUtils.roundHalfUp;
import static belsarex.waterneed.WaterUtils.servingSizeFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class ServingRulesTest extends AppTestCase {

    @Test
    public void labelSizesAndRoundingAtTheirBoundaries() {
        // 8.55 and 0.35 round up and -1.25 rounds to -1.3, so halves move away from zero; 2.549
        // stays at 2.5.
        assertArrayEquals(new double[]{8.6, 0.4, -1.3, 2.5},
                new double[]{roundHalfUp(8.55, 1), roundHalfUp(0.35, 1), roundHalfUp(-1.25, 1), roundHalfUp(2.549, 1)}, 0);
        // oz labels
        assertArrayEquals(new double[]{0.3, 8.6, 39.6, 40.5, 100},
                new double[]{servingSizeFor(0), servingSizeFor(25), servingSizeFor(119), servingSizeFor(120), servingSizeFor(239)}, 0);
        // ml labels: ml up to position 89, litres from 90
        assertArrayEquals(new double[]{10, 10, 20, 900, 1, 1.25, 7.25},
                new double[]{activityFactor(-1), activityFactor(0), activityFactor(1), activityFactor(89),
                        activityFactor(90), activityFactor(91), activityFactor(115)}, 0);
    }

    @Test
    public void weeklyTotalsSumEachDayOfTheRangeIntoItsWeekdaySlot() {
        String[][] rows = {{"2024-03-02 23:59:59", "900"}, {"2024-03-03 00:00:00", "250"}, {"2024-03-03 21:30:00", "500.5"},
                {"2024-03-06 08:00:00", "295.735"}, {"2024-03-09 23:59:59", "1000"}, {"2024-03-10 00:00:00", "700"}};
        for (String[] row : rows) {
            new WaterDatabaseHelper(app()).getWritableDatabase().execSQL("INSERT INTO registry (created_date, quantity) VALUES (?, ?)", row);
        }
        Double[] ml = new WaterDatabaseHelper(app()).getWeeklyTotals("2024-03-03", "2024-03-09", 7, app());
        // Rows at 23:59:59 before the start and at 00:00:00 after the end are left out; the two
        // 03-03 rows add up to 750.5 in slot 0, and 03-06 lands in slot 3.
        assertEquals(Arrays.asList(750.5, 0.0, 0.0, 295.735, 0.0, 0.0, 1000.0), Arrays.asList(ml));
        prefs().edit().putString("water_unit", "oz").commit();
        // In ounces, the 295.735 ml in slot 3 reads as 10.0.
        assertEquals(10.0, new WaterDatabaseHelper(app()).getWeeklyTotals("2024-03-03", "2024-03-09", 7, app())[3], 1e-9);
    }
}
