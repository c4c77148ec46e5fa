// Stand-in for the Play services analytics hit builders; only the screen-view builder is used.
package com.google.android.gms.a;

import java.util.HashMap;
import java.util.Map;

public class d {

    public static class a {

        public Map<String, String> a() {
            return new HashMap<String, String>();
        }
    }
}
