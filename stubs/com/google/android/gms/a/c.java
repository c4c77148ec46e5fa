// Stand-in for the Play services analytics entry point: one shared instance that hands out trackers.
package com.google.android.gms.a;

import android.content.Context;

public class c {

    private static c instance;

    public static synchronized c a(Context context) {
        if (instance == null) {
            instance = new c();
        }
        return instance;
    }

    public f a(String trackingId) {
        return new f();
    }
}
