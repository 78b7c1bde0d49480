// Stand-in for MPAndroidChart 2.x: the row of data set labels and colours under a chart.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
