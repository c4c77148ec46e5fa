// Stand-in for the Google Fit read request and its builder. Times are kept in milliseconds.
package com.google.android.gms.fitness.a;

import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class b {

    // Read by the history server stand-in.
    public final List<DataType> types = new ArrayList<DataType>();
    public DataType aggregateType;
    public long bucketMillis;
    public long start;
    public long end;

    private b() {
    }

    public static class a {

        private final b request = new b();

        public a a() {
            return this;
        }

        public a a(DataType type) {
            request.types.add(type);
            return this;
        }

        // Points of the input type are grouped into buckets; the output type is not used here.
        public a a(DataType input, DataType output) {
            request.aggregateType = input;
            return this;
        }

        public a a(int duration, TimeUnit unit) {
            request.bucketMillis = unit.toMillis(duration);
            return this;
        }

        public a a(long start, long end, TimeUnit unit) {
            request.start = unit.toMillis(start);
            request.end = unit.toMillis(end);
            return this;
        }

        public b b() {
            return request;
        }
    }
}
