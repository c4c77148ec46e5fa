// Stand-in for a Play services OAuth scope: sign-in is not rebuilt, so the scope is not kept.
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String uri) {
    }
}
