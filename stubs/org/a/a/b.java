// Stand-in for the charting library's bar chart: lays bars out from the renderer's ranges and calls the drawing hooks.
package org.a.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b {
    public enum a { DEFAULT, STACKED }

    protected a a_5;
    protected org.a.c.d c;
    protected org.a.c.d b_3;
    private final org.a.b.d dataset;
    private float halfWidth;
    private int seriesCount;

    public b(org.a.b.d dataset, org.a.c.d renderer, a type) {
        this.dataset = dataset;
        this.c = renderer;
        this.b_3 = renderer;
        this.a_5 = type;
    }

    public org.a.c.d c() {
        return c;
    }

    /** Draws the whole chart into a width x height area starting at (0, 0). */
    public void draw(Canvas canvas, int width, int height, Paint paint) {
        int[] m = c.H(); // top, left, bottom, right
        int left = m[1], top = m[0], right = width - m[3], bottom = height - m[2];
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(c.getMarginsColor());
        canvas.drawRect(0, 0, width, height, paint);
        paint.setColor(c.getBackgroundColor());
        canvas.drawRect(left, top, right, bottom, paint);

        double minX = c.getXMin(), maxX = c.getXMax(), minY = c.getYMin(), maxY = c.getYMax();
        double xPixelsPerUnit = (right - left) / (maxX - minX);
        double yPixelsPerUnit = (bottom - top) / (maxY - minY);

        seriesCount = dataset.getSeriesCount();
        halfWidth = (float) (xPixelsPerUnit / (1 + c.getBarSpacing()) / 2
                / (a_5 == a.STACKED ? 1 : seriesCount));
        for (int s = 0; s < seriesCount; s++) {
            org.a.b.XYSeries series = dataset.getSeries(s);
            List<Float> points = new ArrayList<>();
            for (int i = 0; i < series.getItemCount(); i++) {
                points.add((float) (left + (series.getX(i) - minX) * xPixelsPerUnit));
                // values below the Y minimum are drawn as empty bars sitting on the axis
                points.add((float) Math.min(bottom, bottom - (series.getY(i) - minY) * yPixelsPerUnit));
            }
            a(canvas, paint, points, b_3.a(s), bottom, s, 0);
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(c.i());
        paint.setTextAlign(Paint.Align.CENTER);
        // the app's renderer draws the labels from the renderer's own settings: no label lists are made
        a(new ArrayList<Double>(), c.getXTextLabelLocations(), canvas, paint,
                left, height, bottom, xPixelsPerUnit, minX, maxX);
        a(new HashMap<Integer, List<Double>>(), canvas, paint, 1, left, top, bottom,
                new double[]{yPixelsPerUnit}, new double[]{minY});
    }

    /** Draws one series; points are x, y pixel pairs. */
    public void a(Canvas canvas, Paint paint, List<Float> points, org.a.c.e seriesRenderer,
                  float yAxis, int seriesIndex, int startIndex) {
        for (int k = 0; k + 1 < points.size(); k += 2) {
            float x = points.get(k);
            a(canvas, x, yAxis, x, points.get(k + 1), halfWidth, seriesCount, seriesIndex, paint);
        }
    }

    /**
     * One bar: xMin and xMax are both its centre, yMin its bottom, yMax its top; drawn by the app's
     * renderer.
     */
    protected void a(Canvas canvas, float xMin, float yMin, float xMax, float yMax,
                     float halfWidth, int seriesCount, int seriesIndex, Paint paint) {
    }

    /** A bar's rectangle, drawn by the app's renderer. */
    protected void a(Canvas canvas, float xMin, float yMin, float xMax, float yMax,
                     int color, int index, Paint paint) {
    }

    /** X text labels, drawn under the plot area by the app's renderer. */
    protected void a(List<Double> xLabels, Double[] xTextLabelLocations, Canvas canvas, Paint paint,
                     int left, int viewBottom, int plotBottom, double xPixelsPerUnit,
                     double minX, double maxX) {
    }

    /** Y labels, drawn left of the plot area by the app's renderer. */
    protected void a(Map<Integer, List<Double>> yLabels, Canvas canvas, Paint paint, int scales,
                     int plotLeft, int top, int plotBottom, double[] yPixelsPerUnit, double[] minY) {
    }

    /** Label text; whole numbers print without a fraction. */
    protected String a(NumberFormat format, double value) {
        if (format != null) {
            return format.format(value);
        }
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    protected void a(Canvas canvas, String text, float x, float y, Paint paint, float angle) {
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }
}
