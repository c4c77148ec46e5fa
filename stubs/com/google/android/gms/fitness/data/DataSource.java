// Stand-in for a Google Fit data source: just its name.
package com.google.android.gms.fitness.data;

public class DataSource {

    private final String name;

    public DataSource(String name) {
        this.name = name;
    }

    public String d() {
        return name;
    }
}
