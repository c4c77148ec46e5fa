// Stand-in for a Play services API constant added to a client builder; carries nothing.
package com.google.android.gms.common.api;

public class Api {
}
