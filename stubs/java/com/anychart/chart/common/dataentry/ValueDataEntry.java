// Stand-in for AnyChart's ValueDataEntry (com.anychart.chart.common.dataentry), not served by any registry here.
package com.anychart.chart.common.dataentry;

public class ValueDataEntry extends DataEntry {

    public ValueDataEntry(String x, Number value) {
        values.put("x", x);
        values.put("value", value);
    }
}
