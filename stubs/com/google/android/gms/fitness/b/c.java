// Stand-in for the Google Fit read result: a status, the points of a plain read, and the buckets
// of an aggregate read.
package com.google.android.gms.fitness.b;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class c {

    private final Status status;
    private final List<DataPoint> points;
    private final List<Bucket> buckets;

    public c(Status status, List<DataPoint> points, List<Bucket> buckets) {
        this.status = status;
        this.points = points;
        this.buckets = buckets;
    }

    public Status e() {
        return status;
    }

    public DataSet a(DataType type) {
        List<DataPoint> ofType = new ArrayList<DataPoint>();
        for (DataPoint p : points) {
            if (p.b() == type) {
                ofType.add(p);
            }
        }
        return new DataSet(null, ofType);
    }

    public List<Bucket> b() {
        return buckets;
    }
}
