// Stand-in for the charting library's XY multiple series dataset: an ordered list of XY series.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final List<XYSeries> series = new ArrayList<>();

    public void a() {
        series.clear();
    }

    public void a(XYSeries s) {
        series.add(s);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeries(int i) {
        return series.get(i);
    }
}
