// Stand-in for the Play services analytics tracker: takes screen names and hits and sends nothing.
package com.google.android.gms.a;

import java.util.Map;

public class f {

    public void a(String screenName) {
    }

    public void a(Map<String, String> hit) {
    }
}
