// Stand-in for the Play services result status: c() tells whether the call succeeded.
package com.google.android.gms.common.api;

public class Status {

    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    public boolean c() {
        return success;
    }
}
