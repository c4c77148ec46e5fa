/*
 * Draws the chart bars, with an icon and value under each one, and y-axis labels set at tenths of
 * the daily intake. It does this by overriding the drawing hooks of b. ChartFragment must call
 * setValues, setIcons, setTopLabels, setBottomLabels, setTypeface and setContext before the chart
 * draws. barIndex is a cursor shared by these hooks: the seven-argument a resets it to 0, each bar
 * stores its width at barWidths[barIndex], and getColorForLevel then reads the bar's value and
 * moves the cursor on. The x-label pass reads the stored widths to size each icon.
 */
package belsarex.waterneed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.Map;

import org.a.a.b;

/**
 * Create the chart with icons
 */
public class WaterChartRenderer extends  b {


    /**
     * Red, orange and green for index 0, 1 and 2; getColorForLevel picks green above 75 percent of
     * intake, orange from 51 to 75, and red otherwise.
     */
    private int[] colors = {Color.rgb(255, 43, 6), Color.rgb(255, 144, 4), Color.rgb(154, 212, 61)};
    private double[] values;
    private Bitmap[] icons;
    private String[] topLabels;
    private String[] bottomLabels;
    private Typeface typeface;
    private int[] barWidths;
    private int barIndex = 0;
    private Context context;

    public WaterChartRenderer(
            org.a.b.d dataset, org.a.c.d renderer, b.a type) {
        super(dataset, renderer, type);

    }

    /**
     * An index outside values is caught and counts as 0. The white icon is chosen for "now" or a
     * positive value, and grey otherwise. The offset is the white icon's height minus the chosen
     * icon's height.
     */
    private Object[] getIconInfo(int i, String label) {
        Bitmap base = icons[4];
        double value = 0.0;

        try {
            if(barIndex >= 0) {
                value = values[i];
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        Bitmap icon = (label.compareTo("now") == 0 || value > 0) ? icons[4] : icons[1];
        int offset = base.getHeight() - icon.getHeight();

        return new Object[]{icon, offset};
    }

    /**
     * Chooses the colour of the text drawn on the icon: green for "now" or a positive value, and
     * white for zero or a missing value.
     */
    private int getIconColor(int i, String label) {
        double value = 0.0;

        try {
            if(barIndex >= 0) {
                value = values[i];
            }
        } catch (java.lang.Exception e) {
            e.printStackTrace();
        }

        int color;
        if(label.compareTo("now") == 0) {
            color = Color.rgb(153, 212, 44);
        } else {
            color = (value <= 0) ? Color.WHITE :
                    Color.rgb(153, 212, 44);
        }

        return color;
    }

    /**
     * Reads values[barIndex] and then advances the cursor, so it must be called exactly once per
     * bar, in drawing order. Values are litres, so with an intake of 2700: 2.1 gives 77.8 percent
     * (green), 1.5 gives 55.6 (orange), and 1.0 gives 37 (red). Results from 50 up to below 51
     * fall to red.
     */
    private int getColorForLevel() {
        double value = 0.0;
        try{
            if(barIndex >= 0) {
                value = values[barIndex];
            }
        }catch(java.lang.Exception e){
            e.printStackTrace();
        }
        this.barIndex++;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Object[] waterPrefs = (new WaterUtils()).getWaterPrefs(context);
        // Index 4 of the water preferences must be a Float for this cast.
        float waterIntake = (float) waterPrefs[4];

        final String unit = prefs.getString("water_unit", "ml");
        // In ounces, both the value and the intake pass through ozToMl, and the intake is cut to a
        // whole number.
        if(unit.equals("oz")) {
            value = WaterUtils.ozToMl(value);
            waterIntake = WaterUtils.ozToMl((double) waterIntake).intValue();
        }

        double quantity = value / (waterIntake / 1000.0) * 100.0;

        int color;
        if(quantity > 75.0) {
            color = colors[2];
        } else if(quantity >= 51 && quantity <= 75) {
            color = colors[1];
        } else {
            color = colors[0];
        }

        return color;
    }

    private int getBaseOffset() {
        Bitmap base = icons[4];
        Bitmap icon = icons[0];
        return base.getHeight() - icon.getHeight();
    }

    public void setContext(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected void a(Canvas canvas, float xMin,
                                  float yMin, float xMax, float yMax, float halfWidth, int seriesCount,
                                  int seriesIndex, Paint paint) {
        // The bar's colour comes from the series renderer at seriesIndex; the call below passes
        // yMax in the top-y position and yMin in the bottom-y position.
        int color = b_3.a(seriesIndex).a();


        float lStartPoint;
        float lEndPoint;
        // Stacked bars span the whole group; otherwise series seriesIndex gets its own slot, 2 *
        // halfWidth wide, shifted by seriesIndex slots.
        if (this.a_5 == b.a.STACKED) {
            lStartPoint = xMin - halfWidth;
            lEndPoint = xMax + halfWidth;
        } else {
            lStartPoint = xMin - seriesCount * halfWidth + seriesIndex * 2 * halfWidth;
            lEndPoint = lStartPoint + 2 * halfWidth;
        }
        a(canvas, lStartPoint, yMax, lEndPoint, yMin, color, seriesIndex, paint);
    }

    @Override
    protected void a(Canvas canvas, float xMin, float yMin, float xMax, float yMax, int color, int index, Paint paint) {

        // Draws a 2-pixel yellow rounded outline from c.H()[0] down to yMax, then fills the bar
        // itself in the colour for its level.
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(251,207,0));
        paint.setAntiAlias(true);

        c.a(false, false);

        c.b(false, false);



        RectF border = new RectF(Math.round(xMin), c.H()[0], Math.round(xMax), Math.round(yMax));

        canvas.drawRoundRect(border, 6, 6,paint);

        // Rounded up, so for example a width of 40.2 becomes 41. It is stored before
        // getColorForLevel advances barIndex, so the width and the colour belong to the same bar.
        int barWidth = (int)Math.ceil(xMax - xMin);
        barWidths[this.barIndex] = barWidth;

        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(false);
        paint.setColor(getColorForLevel());

        paint.setTypeface(typeface);
        canvas.drawRoundRect(new RectF(Math.round(xMin), Math.round(yMin), Math.round(xMax), Math.round(yMax)), 6, 6, paint);
    }

    @Override
    public void a(Canvas canvas, Paint paint, List<Float> points, org.a.c.e renderer, float yAxis, int seriesIndex, int startIndex) {
        // Restarts the bar cursor so each series draw reads values and writes barWidths from index
        // 0.
        this.barIndex = 0;
        super.a(canvas, paint, points, renderer, yAxis, seriesIndex, startIndex);
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    protected void a(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint p,
                                     int left, int viewBottom, int plotBottom, double xPixelsPerUnit, double minX, double maxX) {
        // Locations start at 1, matching the x = i + 1 labels, so value - 1 indexes topLabels,
        // bottomLabels, values and barWidths; for example, location 3 uses index 2. The bars must
        // be drawn first so barWidths is filled.
        int length = xTextLabelLocations.length;
        int offset = this.getBaseOffset();

        for (int i = 0; i < length; i++) {
            double value = xTextLabelLocations[i];
            float x = (float)(left + (value - minX) * xPixelsPerUnit);

            String[] topLabel = this.c().a(xTextLabelLocations[i]).split("-");

            String valueLabel = this.topLabels[(int)value - 1];
            String label = topLabel[1];
            Object[] iconInfo = this.getIconInfo((int)value - 1, label);
            Bitmap icon = (Bitmap)iconInfo[0];
            Integer iconOffset = (Integer)iconInfo[1];
            int sizeIcon = this.barWidths[(int)value - 1];

            // The result is the chosen icon's height minus the green icon's height; for example,
            // white 60, green 50 and grey 55 give 10 - 5 = 5.
            iconOffset = offset - iconOffset;
            // The icon is a square as wide as its bar and centred on x; for example, x = 200 and a
            // width of 40 span 180 to 220.
            Rect rect = new Rect((int)x - sizeIcon / 2, plotBottom - iconOffset + c.H()[0] / 2, (int)x + sizeIcon / 2, plotBottom + sizeIcon + c.H()[0] / 2);

            canvas.drawBitmap(icon, null, rect, p);

            p.setColor(this.getIconColor((int)value - 1, label));
            p.setTypeface(this.typeface);
            // The value text is centred on the icon rectangle; the bottom label below is drawn in
            // white 10 pixels above the view's bottom edge.
            this.a(canvas, valueLabel, rect.exactCenterX() + (float)(valueLabel.length() / 3), rect.exactCenterY() + (float)(iconOffset / 2) + (float)c.i() / 3.0F, p, c.aa());
            p.setColor(Color.WHITE);
            this.a(canvas, this.bottomLabels[(int)value - 1], x, viewBottom - 10, p, c.aa());
        }

    }

    @Override
    protected void a(Map<Integer, List<Double>> yLabels, Canvas canvas, Paint paint, int scales, int left, int top, int bottom, double[] yPixelsPerUnit, double[] minY) {
        paint.setTypeface(typeface);
        paint.setColor(Color.WHITE);

        int i = 0;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to 2751 when no intake is stored, which differs from the 2700 used in
        // ChartFragment.
        float waterIntake = prefs.getFloat("water_intake",
                2751.0F);



        // eleven labels, each a tenth of the daily intake apart
        for (int step = 0; step <= 10; step++) {
            double yAxisValue = bottom - yPixelsPerUnit[0] * (i - minY[0]);





            String labelText = this.a(c.ai(), i);
            // parseInt needs the formatted text to be a plain integer, otherwise it throws
            // NumberFormatException.
            int value = Integer.parseInt(labelText);


            // Formats with the app locale, and shifts wider labels left by a quarter of the text
            // size for each extra character.
            this.a(canvas, String.format(WaterUtils.getLocale(context), "%d", value), left - 10 - 1.0f * c.i() / 4.0f * (labelText.length() - 1.0f), (float)yAxisValue - c.ah() + c.i() / 2.0f, paint, c.ab());
            // The step is cut to an int each time; for example, an intake of 2700 gives 0, 270,
            // 540, ... 2700.
            i = (int)(i + waterIntake * 0.1);

        }

    }



    /**
     * barWidths gets one slot per value, so the number of bars drawn must not exceed values.length
     * or the width write will go out of bounds.
     */
    public void setValues(double[] values) {
        this.values = values.clone();
        this.barWidths = new int[this.values.length];
    }

    public void setIcons(Bitmap[] icons) {
        this.icons = icons.clone();
    }

    public void setBottomLabels(String[] labels) {
        this.bottomLabels = labels.clone();
    }

    public void setTopLabels(String[] labels) {
        this.topLabels = labels.clone();
    }
}
