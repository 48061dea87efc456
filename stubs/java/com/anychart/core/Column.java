// Stand-in for AnyChart's column series, not served by any registry here.
// Keeps the entries it was given, for tests to read.
package com.anychart.core;

import com.anychart.chart.common.dataentry.DataEntry;

import java.util.List;

public class Column {

    private final List<DataEntry> data;
    private final Tooltip tooltip = new Tooltip();

    public Column(List<DataEntry> data) {
        this.data = data;
    }

    public Tooltip tooltip() {
        return tooltip;
    }

    public void color(String color) {
    }

    /**
     * The entries given to Cartesian.column.
     */
    public List<DataEntry> getData() {
        return data;
    }

}
