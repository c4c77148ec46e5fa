// Stand-in for the Google Fit entry point: API constants for the client builder, and the history
// API (i), which is the history server stand-in.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;

public class c {

    public static final Api b = new Api();
    public static final Api d = new Api();
    public static final Api f = new Api();
    public static final Api h = new Api();
    public static final Api l = new Api();
    public static final Api n = new Api();

    public static final HistoryServer i = new HistoryServer();
}
