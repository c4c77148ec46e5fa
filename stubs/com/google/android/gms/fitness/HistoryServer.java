// Stand-in for the Google Fit history service. It holds no data of its own: tests put points in
// with insert(), and reads answer from those points. Switches make connecting or reading fail.
package com.google.android.gms.fitness;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class HistoryServer {

    // Kept in start-time order; points with equal start times stay in insertion order.
    private static final List<DataPoint> points = new ArrayList<DataPoint>();
    private static boolean reachable = true;
    private static boolean authorizationRequired;
    private static boolean readsFail;

    HistoryServer() {
    }

    public static void insert(DataPoint point) {
        int i = points.size();
        while (i > 0 && points.get(i - 1).b(MILLISECONDS) > point.b(MILLISECONDS)) {
            i--;
        }
        points.add(i, point);
    }

    // Drops all points and sets every switch back to its default.
    public static void clear() {
        points.clear();
        reachable = true;
        authorizationRequired = false;
        readsFail = false;
    }

    public static void setReachable(boolean value) {
        reachable = value;
    }

    public static void setAuthorizationRequired(boolean value) {
        authorizationRequired = value;
    }

    public static void setReadsFail(boolean value) {
        readsFail = value;
    }

    // Used by the client when a connect completes: null means connected.
    public static ConnectionResult connectionFailure() {
        if (!reachable) {
            return new ConnectionResult(7, false);
        }
        if (authorizationRequired) {
            return new ConnectionResult(4, true);
        }
        return null;
    }

    public PendingResult<com.google.android.gms.fitness.b.c> a(
            com.google.android.gms.common.api.c client, com.google.android.gms.fitness.a.b request) {
        List<DataPoint> found = new ArrayList<DataPoint>();
        List<Bucket> buckets = new ArrayList<Bucket>();
        if (!readsFail) {
            for (DataType type : request.types) {
                found.addAll(select(type, request.start, request.end));
            }
            if (request.aggregateType != null) {
                long step = request.bucketMillis > 0 ? request.bucketMillis : request.end - request.start;
                for (long from = request.start; from < request.end; from += step) {
                    List<DataSet> sets = new ArrayList<DataSet>();
                    sets.add(new DataSet(null, select(request.aggregateType, from, Math.min(from + step, request.end))));
                    buckets.add(new Bucket(sets));
                }
            }
        }
        return new PendingResult<com.google.android.gms.fitness.b.c>(
                new com.google.android.gms.fitness.b.c(new Status(!readsFail), found, buckets));
    }

    // Points of the type whose start time is in [start, end).
    private static List<DataPoint> select(DataType type, long start, long end) {
        List<DataPoint> result = new ArrayList<DataPoint>();
        for (DataPoint p : points) {
            long t = p.b(MILLISECONDS);
            if (p.b() == type && t >= start && t < end) {
                result.add(p);
            }
        }
        return result;
    }
}
