/*
 * Checks the Chart tab by drawing its chart view into a Canvas subclass that records instead of
 * painting: the stroked rounded rect becomes the plot frame, each filled rounded rect a bar with
 * its colour, and each text its x and colour. colourAt then probes a point above a weekday label
 * to find which bar colour covers a given share of the goal. day() logs rows at noon on a chosen
 * weekday and returns the label the chart or range header should show, and setGoal fixes the goal
 * at 2000 ml so every share is ml / 2000.
 */
package belsarex.waterneed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import belsarex.waterneed.database.WaterDatabaseHelper;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ChartTest extends AppTestCase {

    private static final String[] NAMES = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    /**
     * GREEN is the fill expected for a bar at or near the goal; MARK is the colour the test
     * expects for today's day number and for the number of the day logged with 1520 ml.
     */
    private static final int GREEN = Color.rgb(154, 212, 61), MARK = Color.rgb(153, 212, 44);

    /**
     * Each entry is {RectF, Integer colour} in draw order, which colourAt relies on so that a
     * later fill drawn over an earlier one wins.
     */
    private final List<Object[]> bars = new ArrayList<>();
    /**
     * Keyed by the drawn string, so a string drawn twice keeps only its last x and colour.
     */
    private final Map<String, float[]> texts = new HashMap<>();
    /**
     * Set only when a stroked rounded rect is drawn; colourAt needs draw() to have run first.
     */
    private RectF plot;

    /** Draws the Chart tab's chart into a canvas that keeps the bar outline, the bar fills and the texts. */
    private void draw(Home home) {
        bars.clear();
        texts.clear();
        View chart = ((ViewGroup) home.findViewById(R.id.chart_container)).getChildAt(0);
        // An exact 700 x 500 measure and layout, matching the bitmap, so bar and label positions
        // are the same on every run.
        chart.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 700, 500);
        chart.draw(new Canvas(Bitmap.createBitmap(700, 500, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRoundRect(RectF r, float rx, float ry, Paint paint) {
                // Stroke versus fill is the only thing that tells the plot outline apart from the
                // bars.
                if (paint.getStyle() == Paint.Style.STROKE) {
                    plot = new RectF(r);
                } else {
                    bars.add(new Object[]{new RectF(r), paint.getColor()});
                }
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // Only x is kept besides the colour, because colourAt needs just the label's
                // column, not its baseline.
                texts.put(text, new float[]{x, paint.getColor()});
            }
        });
    }

    /** The colour filled above a weekday name at a height given as a share of the goal, 0 if none. */
    private int colourAt(int weekday, double share) {
        // Height is measured up from the plot bottom: on a 400 px tall plot, a share of 0.5 gives
        // a y 200 px above the bottom. The label's x is assumed to lie within its bar's width.
        float x = texts.get(NAMES[weekday])[0], y = (float) (plot.bottom - share * plot.height());
        int colour = 0;
        for (Object[] bar : bars) {
            // Every bar is checked, so the last one drawn at that point decides the colour; with
            // no bar there the result stays 0.
            colour = ((RectF) bar[0]).contains(x, y) ? (Integer) bar[1] : colour;
        }
        return colour;
    }

    /** A weekday (0 Sunday) some weeks back: logged with ml and named "dd", or named "MMMM dd" when ml is null. */
    private static String day(int weeksBack, int weekday, Float ml) {
        Calendar day = Calendar.getInstance(Locale.US);
        // DAY_OF_WEEK is 1 for Sunday, hence the + 1. Example: on a Wednesday (4), weekday 1 and
        // weeksBack 0 add 1 - 0 - 4 + 1 = -2 days, which is Monday.
        day.add(Calendar.DAY_OF_MONTH, weekday - 7 * weeksBack - day.get(Calendar.DAY_OF_WEEK) + 1);
        if (ml != null) {
            // Noon keeps the row inside that calendar day whatever the current time of day.
            new WaterDatabaseHelper(app()).getWritableDatabase().execSQL("INSERT INTO registry (created_date, quantity) VALUES (?, ?)",
                    new Object[]{new SimpleDateFormat("yyyy-MM-dd 12:00:00", Locale.US).format(day.getTime()), ml});
        }
        // The "MMMM dd" form builds the dates_range text; the "dd" form is the day number drawn
        // under the bar.
        return new SimpleDateFormat(ml == null ? "MMMM dd" : "dd", Locale.US).format(day.getTime());
    }

    @Before
    public void setGoal() {
        // commit() writes synchronously, so Home already reads the 2000 ml goal when the tests
        // build it.
        prefs().edit().putFloat("water_intake", 2000f).commit();
    }

    @Test
    public void chartTabDrawsThisWeeksBarsColouredByShareOfTheGoal() {
        Home home = home(0).get();
        // Turned into the 0 = Sunday index used by day() and NAMES.
        int today = Calendar.getInstance(Locale.US).get(Calendar.DAY_OF_WEEK) - 1;
        // Shares of 2000 are 0.76, 0.75, 0.51, 0.5 and 0, pairs on each side of 75% and 50%; the
        // colours below are what the test expects for the first four.
        float[] ml = {1520, 1500, 1020, 1000, 0};
        int[] colour = {GREEN, Color.rgb(255, 144, 4), Color.rgb(255, 144, 4), Color.rgb(255, 43, 6)};
        int[] weekday = new int[5];
        String[] dayNumber = new String[5];
        // k moves forward only when a day is logged, so today is skipped and the first five other
        // weekdays get the five amounts; six non-today days make the loop end.
        for (int k = 0, d = 0; k < 5; d++) {
            if (d != today) {
                weekday[k] = d;
                dayNumber[k] = day(0, d, ml[k++]);
            }
        }
        // logged after the chart page was made: switching to the tab redraws it
        home.findViewById(R.id.menu_chart).performClick();
        idle();
        draw(home);
        for (int k = 0; k < 4; k++) {
            // Just below ml / 2000 must be the bar's colour and just above must be empty, which
            // pins each bar's top to within 2% of the plot height.
            assertEquals(NAMES[weekday[k]], colour[k], colourAt(weekday[k], ml[k] / 2000 - 0.02));
            assertEquals(NAMES[weekday[k]], 0, colourAt(weekday[k], ml[k] / 2000 + 0.02));
        }
        // No row was logged today, so even 1% above the baseline is unfilled.
        assertEquals(0, colourAt(today, 0.01));
        assertEquals(MARK, (int) texts.get(new SimpleDateFormat("dd", Locale.US).format(new java.util.Date()))[1]);
        assertEquals(MARK, (int) texts.get(dayNumber[0])[1]);
        assertEquals(Color.WHITE, (int) texts.get(dayNumber[4])[1]);
        // Axis labels 0, 200, ..., 2000 are expected in white, so the scale reaches the goal.
        for (int label = 0; label <= 2000; label += 200) {
            assertEquals(Color.WHITE, (int) texts.get(String.valueOf(label))[1]);
        }
    }

    @Test
    public void leftArrowShowsLastWeekAndRightArrowStopsAtThisWeek() {
        // Last week's Wednesday is logged at the full goal before Home is built.
        day(1, 3, 2000f);
        Home home = home(1).get();
        TextView range = home.findViewById(R.id.dates_range);
        String thisWeek = day(0, 0, null) + " - " + day(0, 6, null);
        // On the current week the right arrow is expected to leave the range unchanged.
        home.findViewById(R.id.arrow_right).performClick();
        assertEquals(thisWeek, range.getText().toString());
        draw(home);
        // This week's Wednesday has no row, so its column is empty at half height.
        assertEquals(0, colourAt(3, 0.5));

        home.findViewById(R.id.arrow_left).performClick();
        assertEquals(day(1, 0, null) + " - " + day(1, 6, null), range.getText().toString());
        draw(home);
        // 2000 ml of a 2000 ml goal fills the bar to the top, so 98% is green.
        assertEquals(GREEN, colourAt(3, 0.98));
        home.findViewById(R.id.arrow_right).performClick();
        assertEquals(thisWeek, range.getText().toString());
    }
}
