// Stand-in for a Google Fit aggregate bucket: the data sets of one time slice.
package com.google.android.gms.fitness.data;

import java.util.List;

public class Bucket {

    private final List<DataSet> dataSets;

    public Bucket(List<DataSet> dataSets) {
        this.dataSets = dataSets;
    }

    public List<DataSet> c() {
        return dataSets;
    }
}
