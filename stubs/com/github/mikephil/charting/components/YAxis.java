// Stand-in for MPAndroidChart 2.x: a value axis, labelled with its minimum and maximum.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.YAxisValueFormatter;

public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT, RIGHT }

    private YAxisValueFormatter valueFormatter;
    private float axisMinValue = Float.NaN;

    public void setValueFormatter(YAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public YAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** NaN when not set: the axis then starts at 0 or at the lowest value below it. */
    public float getAxisMinValue() {
        return axisMinValue;
    }

    /** The axis only ever shows its minimum and maximum. */
    public void setShowOnlyMinMax(boolean enabled) {
    }
}
