// Stand-in for a Google Fit data point: one value (or an activity code) over a time span.
// The static factories are how tests make points for HistoryServer.insert.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class DataPoint {

    private final DataType type;
    private final long start;
    private final long end;
    private final float value;

    private DataPoint(DataType type, long start, long end, float value) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.value = value;
    }

    public static DataPoint weight(long timeMillis, float kg) {
        return new DataPoint(DataType.y, timeMillis, timeMillis, kg);
    }

    // An activity segment (DataType.d), e.g. "walking", "still", "in_vehicle", kept as its code.
    public static DataPoint activity(String name, long startMillis, long endMillis) {
        return new DataPoint(DataType.d, startMillis, endMillis, com.google.android.gms.fitness.d.NAMES.indexOf(name));
    }

    public static DataPoint steps(long startMillis, long endMillis, int count) {
        return new DataPoint(DataType.a_4, startMillis, endMillis, count);
    }

    public DataType b() {
        return type;
    }

    public Value a(c field) {
        return new Value(value);
    }

    public long b(TimeUnit unit) {
        return unit.convert(start, TimeUnit.MILLISECONDS);
    }

    public long c(TimeUnit unit) {
        return unit.convert(end, TimeUnit.MILLISECONDS);
    }
}
