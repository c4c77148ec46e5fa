// Stand-in for a Google Fit data point: one value (or an activity name) over a time span.
// The static factories are how tests make points for HistoryServer.insert.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public class DataPoint {

    private final DataType type;
    private final long start;
    private final long end;
    private final float value;
    private final String activity;

    private DataPoint(DataType type, long start, long end, float value, String activity) {
        this.type = type;
        this.start = start;
        this.end = end;
        this.value = value;
        this.activity = activity;
    }

    public static DataPoint weight(long timeMillis, float kg) {
        return new DataPoint(DataType.y, timeMillis, timeMillis, kg, null);
    }

    // An activity segment (DataType.d), e.g. "walking", "still", "in_vehicle".
    public static DataPoint activity(String name, long startMillis, long endMillis) {
        return new DataPoint(DataType.d, startMillis, endMillis, 0f, name);
    }

    public static DataPoint steps(long startMillis, long endMillis, int count) {
        return new DataPoint(DataType.a_4, startMillis, endMillis, count, null);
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

    // fitness.d.a reads the activity name back out of this text.
    @Override
    public String toString() {
        String shown = activity != null ? activity : String.valueOf(value);
        return "DataPoint{" + type.b().get(0).a() + "=" + shown + ", start=" + start + ", end=" + end + "}";
    }
}
