// Stand-in for MPAndroidChart 2.x: a chart drawing each entry as a bar.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends Chart<BarData> {
    private boolean drawValueAboveBar = true;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** False draws the value labels inside the top of the bars. */
    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<BarDataSet> sets = data.getDataSets();
        float base = yPos(baseValue());
        // All sets' bars are centred on the same x and overlap, unlike MPAndroidChart 2.x, which
        // places several data sets' bars side by side in groups.
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            List<BarEntry> vals = set.getYVals();
            float halfWidth = (xPos(1) - xPos(0)) * 0.4f;
            for (int k = 0; k < vals.size(); k++) {
                BarEntry e = vals.get(k);
                float x = xPos(e.getXIndex()), top = Math.min(yPos(e.getVal()), base);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor(k));
                canvas.drawRect(x - halfWidth, top, x + halfWidth, Math.max(yPos(e.getVal()), base), paint);
                drawValue(canvas, set, s, e, x, drawValueAboveBar ? top - 3 * dp : top + (set.getValueTextSize() + 3) * dp);
            }
        }
    }
}
