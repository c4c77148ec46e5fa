// Stand-in for a Play services OAuth scope: just the scope URI.
package com.google.android.gms.common.api;

public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}
