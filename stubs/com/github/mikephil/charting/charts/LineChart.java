// Stand-in for MPAndroidChart 2.x: a chart drawing each data set as a line.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends Chart<LineData> {
    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            Path path = new Path();
            for (Entry e : set.getYVals()) {
                if (path.isEmpty()) path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
                else path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(set.getLineWidth() * dp);
            // The whole line takes the set's first colour, unlike MPAndroidChart 2.x, which
            // colours each segment in turn when a set has several colours.
            paint.setColor(set.getColor(0));
            canvas.drawPath(path, paint);
            float radius = set.getCircleSize() * dp;
            for (Entry e : set.getYVals()) {
                if (radius > 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), radius, paint);
                }
                drawValue(canvas, set, s, e, xPos(e.getXIndex()), yPos(e.getVal()) - radius - 3 * dp);
            }
        }
    }
}
