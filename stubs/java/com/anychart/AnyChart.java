// Stand-in for AnyChart's AnyChart factory (com.anychart), not served by any registry here.
package com.anychart;

import com.anychart.charts.Cartesian;

public final class AnyChart {

    private AnyChart() {
    }

    public static Cartesian column() {
        return new Cartesian();
    }
}
