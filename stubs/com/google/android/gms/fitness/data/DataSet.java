// Stand-in for a Google Fit data set: its source (may be null) and its points.
package com.google.android.gms.fitness.data;

import java.util.List;

public class DataSet {

    private final DataSource source;
    private final List<DataPoint> points;

    public DataSet(DataSource source, List<DataPoint> points) {
        this.source = source;
        this.points = points;
    }

    public DataSource a() {
        return source;
    }

    public List<DataPoint> c() {
        return points;
    }
}
