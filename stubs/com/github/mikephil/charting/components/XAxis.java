// Stand-in for MPAndroidChart 2.x: the label axis along the bottom of a chart.
package com.github.mikephil.charting.components;

public class XAxis extends ComponentBase {
    private int labelsToSkip = -1;

    /** Draws every (count + 1)th label. */
    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }

    /** -1 when not set: the chart then skips as many labels as keeps them from overlapping. */
    public int getLabelsToSkip() {
        return labelsToSkip;
    }
}
