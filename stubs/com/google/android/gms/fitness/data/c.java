// Stand-in for a Google Fit data field: just its name.
package com.google.android.gms.fitness.data;

public class c {

    private final String name;

    c(String name) {
        this.name = name;
    }

    public String a() {
        return name;
    }
}
