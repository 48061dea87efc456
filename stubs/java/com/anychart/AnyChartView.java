// Stand-in for AnyChart's AnyChartView (com.anychart), not served by any registry here.
// No chart renderer: it draws the chart's title and one line "x: value" per entry on a white background.
package com.anychart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.charts.Cartesian;
import com.anychart.core.Column;

public class AnyChartView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Cartesian chart;

    public AnyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics()));
    }

    public void setChart(Cartesian chart) {
        this.chart = chart;
        invalidate();
    }

    /**
     * The chart given to setChart, or null.
     */
    public Cartesian getChart() {
        return chart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (chart == null) {
            return;
        }
        float line = paint.getTextSize() * 1.5f;
        float y = line;
        canvas.drawText(String.valueOf(chart.title().getText()), 0, y, paint);
        for (Column column : chart.getSeries()) {
            for (DataEntry entry : column.getData()) {
                y += line;
                canvas.drawText(entry.get("x") + ": " + entry.get("value"), 0, y, paint);
            }
        }
    }
}
