// Stand-in for MPAndroidChart 2.x: what LineChart and BarChart share; frame, axes, legend, description and taps.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;
import java.util.List;

public abstract class Chart<D extends ChartData<? extends DataSet<? extends Entry>>> extends View {
    protected D data;
    private String description = "Description";
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private OnChartValueSelectedListener listener;
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float dp;
    private float yMin, yMax, step;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        dp = getResources().getDisplayMetrics().density;
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** The stand-in neither zooms nor highlights, so these change nothing. */
    public void setScaleEnabled(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /** Kept for the callers, which switch it off; only the left axis is drawn. */
    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    protected abstract void drawData(Canvas canvas);

    protected float xPos(int xIndex) {
        return viewPortHandler.getContentRect().left + (xIndex + 0.5f) * step;
    }

    protected float yPos(float val) {
        RectF c = viewPortHandler.getContentRect();
        return c.bottom - (val - yMin) / (yMax - yMin) * c.height();
    }

    /** The value the bars grow from: 0, kept inside the axis range. */
    protected float baseValue() {
        return Math.max(yMin, Math.min(0f, yMax));
    }

    private static String format(float value) {
        return new DecimalFormat("0.#").format(value);
    }

    private String yLabel(float value) {
        return axisLeft.getValueFormatter() != null ? axisLeft.getValueFormatter().getFormattedValue(value, axisLeft) : format(value);
    }

    protected void drawValue(Canvas canvas, DataSet<?> set, int dataSetIndex, Entry e, float x, float y) {
        if (set.getValueTextSize() <= 0) return;
        ValueFormatter f = set.getValueFormatter();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(set.getValueTextSize() * dp);
        canvas.drawText(f != null ? f.getFormattedValue(e.getVal(), e, dataSetIndex, viewPortHandler) : format(e.getVal()), x, y, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no data this draws nothing at all, where MPAndroidChart's chart writes its no-data
        // text in the view.
        if (data == null) return;
        List<String> xVals = data.getXVals();
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        float pad = 8 * dp, text = 10 * dp;
        float low = Float.MAX_VALUE, high = -Float.MAX_VALUE;
        boolean labelled = false;
        for (DataSet<? extends Entry> set : sets) {
            labelled |= set.getLabel() != null;
            for (Entry e : set.getYVals()) {
                low = Math.min(low, e.getVal());
                high = Math.max(high, e.getVal());
            }
        }
        if (low > high) low = high = 0;
        yMin = Float.isNaN(axisLeft.getAxisMinValue()) ? Math.min(0f, low) : axisLeft.getAxisMinValue();
        yMax = Math.max(high, yMin);
        if (yMax - yMin < 1e-6f) yMax = yMin + 1;
        yMax += (yMax - yMin) * 0.1f;
        boolean showLegend = legend.isEnabled() && labelled, footer = showLegend || !"".equals(description);

        paint.setTextSize(text);
        String minLabel = yLabel(yMin), maxLabel = yLabel(yMax);
        float axisWidth = axisLeft.isEnabled() ? Math.max(paint.measureText(minLabel), paint.measureText(maxLabel)) + 4 * dp : 0;
        RectF c = viewPortHandler.getContentRect();
        c.set(pad + axisWidth, pad, getWidth() - pad, getHeight() - pad - text - 4 * dp - (footer ? text * 1.6f : 0));
        step = c.width() / Math.max(1, xVals.size());

        // This frame is the only thing marking the content area; MPAndroidChart also draws grid
        // lines for its axes by default.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp);
        paint.setColor(Color.GRAY);
        canvas.drawRect(c, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        if (axisLeft.isEnabled()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(maxLabel, c.left - 4 * dp, c.top + text, paint);
            canvas.drawText(minLabel, c.left - 4 * dp, c.bottom, paint);
        }
        int skip = xAxis.getLabelsToSkip();
        if (skip < 0) {
            float widest = 0;
            for (String label : xVals) widest = Math.max(widest, paint.measureText(label));
            skip = Math.max(0, (int) Math.ceil((widest + 4 * dp) / step) - 1);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < xVals.size(); i += skip + 1) {
            float half = paint.measureText(xVals.get(i)) / 2;
            canvas.drawText(xVals.get(i), Math.max(half, Math.min(getWidth() - half, xPos(i))), c.bottom + text + 2 * dp, paint);
        }

        canvas.save();
        canvas.clipRect(c);
        drawData(canvas);
        canvas.restore();

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(text);
        if (showLegend) {
            float x = pad, y = getHeight() - pad;
            paint.setTextAlign(Paint.Align.LEFT);
            for (DataSet<?> set : sets) {
                if (set.getLabel() == null) continue;
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, y - text, x + text, y, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(set.getLabel(), x + text * 1.4f, y, paint);
                x += text * 3 + paint.measureText(set.getLabel());
            }
        }
        if (!"".equals(description)) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - pad, getHeight() - pad, paint);
        }
    }

    /** Lets the View handle clicks first, then a lifted finger selects the nearest entry, if one is near. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A lifted finger is the only gesture acted on, where MPAndroidChart's chart also drags
        // and flings through its own touch listener.
        super.onTouchEvent(event);
        if (event.getAction() != MotionEvent.ACTION_UP || data == null || listener == null) return true;
        Entry best = null;
        int bestSet = -1;
        float bestDx = Math.max(step / 2, 20 * dp), bestDy = Float.MAX_VALUE;
        List<? extends DataSet<? extends Entry>> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            for (Entry e : sets.get(s).getYVals()) {
                float dx = Math.abs(xPos(e.getXIndex()) - event.getX()), dy = Math.abs(yPos(e.getVal()) - event.getY());
                if (dx < bestDx || (dx == bestDx && dy < bestDy)) {
                    best = e;
                    bestSet = s;
                    bestDx = dx;
                    bestDy = dy;
                }
            }
        }
        if (best == null) listener.onNothingSelected();
        else listener.onValueSelected(best, bestSet, new Highlight(best.getXIndex(), bestSet));
        return true;
    }
}
