// Stand-in for the Play services ad listener: a() = ad loaded; all callbacks do nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void b() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
