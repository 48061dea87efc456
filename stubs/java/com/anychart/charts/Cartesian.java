// Stand-in for AnyChart's Cartesian chart (com.anychart.charts), not served by any registry here.
// Keeps its title and its column series with their data, for tests to read; styling calls are kept nowhere.
package com.anychart.charts;

import com.anychart.chart.common.dataentry.DataEntry;
import com.anychart.core.Axis;
import com.anychart.core.Column;
import com.anychart.core.Interactivity;
import com.anychart.core.Scale;
import com.anychart.core.Title;
import com.anychart.core.Tooltip;

import java.util.ArrayList;
import java.util.List;

public class Cartesian {

    private final Title title = new Title();
    private final List<Column> series = new ArrayList<>();
    private final Axis xAxis = new Axis();
    private final Axis yAxis = new Axis();
    private final Scale yScale = new Scale();
    private final Tooltip tooltip = new Tooltip();
    private final Interactivity interactivity = new Interactivity();

    public void animation(boolean enabled) {
    }

    public Title title() {
        return title;
    }

    public void title(String text) {
        title.setText(text);
    }

    public Scale yScale() {
        return yScale;
    }

    /**
     * One x axis: every index gives the same one.
     */
    public Axis xAxis(int index) {
        return xAxis;
    }

    /**
     * One y axis: every index gives the same one.
     */
    public Axis yAxis(int index) {
        return yAxis;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public Interactivity interactivity() {
        return interactivity;
    }

    /**
     * Adds a column series holding the given entries.
     */
    public Column column(List<DataEntry> data) {
        Column column = new Column(data);
        series.add(column);
        return column;
    }

    public void removeAllSeries() {
        series.clear();
    }

    /**
     * The column series added since the last removeAllSeries, in the order added.
     */
    public List<Column> getSeries() {
        return series;
    }
}
