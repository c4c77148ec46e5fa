// Stand-in for the charting library's category series: values placed at x = 1, 2, 3, ...
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class a {
    private final List<Double> values = new ArrayList<>();

    public a(String title) {
    }

    public void a() {
        values.clear();
    }

    public void a(double value) {
        values.add(value);
    }

    public XYSeries b() {
        XYSeries series = new XYSeries();
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
