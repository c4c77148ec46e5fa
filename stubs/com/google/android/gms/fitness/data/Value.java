// Stand-in for the value of a Google Fit data field.
package com.google.android.gms.fitness.data;

public class Value {

    private final float value;

    Value(float value) {
        this.value = value;
    }

    public float d() {
        return value;
    }

    // The value as an int, such as an activity code.
    public int c() {
        return (int) value;
    }
}
