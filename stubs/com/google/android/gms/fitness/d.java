// Stand-in for the Google Fit activity-name helper: reads the name out of a DataPoint's text
// ("...activity=walking,...").
package com.google.android.gms.fitness;

public class d {

    public static String a(String text) {
        int i = text.indexOf("activity=");
        if (i < 0) {
            return null;
        }
        int start = i + "activity=".length();
        int end = start;
        while (end < text.length() && text.charAt(end) != ',' && text.charAt(end) != '}') {
            end++;
        }
        return text.substring(start, end);
    }
}
