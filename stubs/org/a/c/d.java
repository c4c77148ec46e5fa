// Stand-in for the charting library's multiple series renderer: the chart settings the app sets and reads.
package org.a.c;

import android.graphics.Color;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class d {
    private final List<e> renderers = new ArrayList<>();
    private final TreeMap<Double, String> xTextLabels = new TreeMap<>();
    private float labelsTextSize = 10;
    private int marginsColor = Color.TRANSPARENT;
    private int backgroundColor = Color.TRANSPARENT;
    private double barSpacing;
    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    private int[] margins = {20, 30, 10, 20};

    public void a(float size) { labelsTextSize = size; }
    public float i() { return labelsTextSize; }
    public void r(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }
    public void b(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void a(e renderer) { renderers.add(renderer); }
    public e a(int index) { return renderers.get(index); }
    public void e(double spacing) { barSpacing = spacing; }
    public double getBarSpacing() { return barSpacing; }
    public void a(double min) { xMin = min; }
    public double getXMin() { return xMin; }
    public void b(double max) { xMax = max; }
    public double getXMax() { return xMax; }
    public void c(double min) { yMin = min; }
    public double getYMin() { return yMin; }
    public void d(double max) { yMax = max; }
    public double getYMax() { return yMax; }
    /**
     * These setters have empty bodies in this stub, so the flags and count passed to them are
     * dropped and never reach drawing, whereas the library's renderer stores such settings and its
     * chart uses them.
     */
    public void a(boolean show) { }
    public void b(boolean x, boolean y) { }
    public void a(boolean x, boolean y) { }
    public void a(int[] m) { margins = m; }
    public int[] H() { return margins; }
    public void p(int count) { }
    public void P() { xTextLabels.clear(); }
    public void a(double x, String text) { xTextLabels.put(x, text); }
    public String a(Double x) { return xTextLabels.get(x); }
    public Double[] getXTextLabelLocations() { return xTextLabels.keySet().toArray(new Double[0]); }
    public float aa() { return 0; }
    public float ab() { return 0; }
    public float ah() { return 0; }
    public NumberFormat ai() { return null; }
}
