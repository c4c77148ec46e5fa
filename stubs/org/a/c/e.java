// Stand-in for the charting library's series renderer: holds a series colour.
package org.a.c;

import android.graphics.Color;

public class e {
    private int color = Color.BLUE;

    public int a() {
        return color;
    }
}
