// Stand-in for the Google Fit activity-name helper: gives the name of an activity code.
package com.google.android.gms.fitness;

import java.util.Arrays;
import java.util.List;

public class d {

    // An activity's code is its index here.
    public static final List<String> NAMES = Arrays.asList(
            "in_vehicle", "biking", "on_foot", "still", "unknown", "tilting", "walking", "running");

    public static String a(int activity) {
        return NAMES.get(activity);
    }
}
