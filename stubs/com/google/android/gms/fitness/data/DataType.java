// Stand-in for the Google Fit data types the app reads, each with its field name.
package com.google.android.gms.fitness.data;

import java.util.Collections;
import java.util.List;

public class DataType {

    public static final DataType y = new DataType("weight");
    public static final DataType d = new DataType("activity");
    public static final DataType F = new DataType("activity");
    public static final DataType a_4 = new DataType("steps");

    private final List<c> fields;

    private DataType(String fieldName) {
        fields = Collections.singletonList(new c(fieldName));
    }

    public List<c> b() {
        return fields;
    }
}
