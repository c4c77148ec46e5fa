// Stand-in for the charting library's chart view: draws its chart over the whole view.
package org.a;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import org.a.a.b;

public class a_2 extends View {
    private final b chart;
    private final Paint paint = new Paint();

    public a_2(Context context, b chart) {
        super(context);
        this.chart = chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        chart.draw(canvas, getWidth(), getHeight(), paint);
    }
}
