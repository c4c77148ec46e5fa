// Stand-in for the Play services connection result. The sign-in/consent flow is not rebuilt:
// starting the resolution only starts an activity for result with the intent
// "com.google.android.gms.fitness.AUTHORIZE" (under Robolectric that is just recorded).
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

public class ConnectionResult {

    private final int errorCode;
    private final boolean hasResolution;

    public ConnectionResult(int errorCode, boolean hasResolution) {
        this.errorCode = errorCode;
        this.hasResolution = hasResolution;
    }

    public boolean a() {
        return hasResolution;
    }

    public void a(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (hasResolution) {
            activity.startActivityForResult(new Intent("com.google.android.gms.fitness.AUTHORIZE"), requestCode);
        }
    }

    public int c() {
        return errorCode;
    }
}
