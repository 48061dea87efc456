// Stand-in for AnyChart's DataEntry (com.anychart.chart.common.dataentry), not served by any registry here.
package com.anychart.chart.common.dataentry;

import java.util.HashMap;
import java.util.Map;

/**
 * One point of a chart: its values by key.
 */
public class DataEntry {

    protected final Map<String, Object> values = new HashMap<>();

    /**
     * The value under key (ValueDataEntry sets "x" and "value"), or null.
     */
    public Object get(String key) {
        return values.get(key);
    }
}
