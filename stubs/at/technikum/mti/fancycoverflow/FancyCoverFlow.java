// Stand-in for the FancyCoverFlow widget: a plain horizontal Gallery strip.
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class FancyCoverFlow extends Gallery {

    public FancyCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Layout params of the cells. */
    public static class a extends Gallery.LayoutParams {
        public a(int width, int height) {
            super(width, height);
        }
    }
}
