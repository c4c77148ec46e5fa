// Stand-in for the Play services analytics tracker: keeps the screen names and hits it is given.
package com.google.android.gms.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class f {

    // Test hooks: every screen name set, and every hit sent (each with the screen name current
    // when it was sent, under "screen").
    public final List<String> screens = new ArrayList<String>();
    public final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    private String screen;

    public void a(String screenName) {
        screen = screenName;
        screens.add(screenName);
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<String, String>(hit);
        sent.put("screen", screen);
        hits.add(sent);
    }
}
