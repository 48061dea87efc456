// Stand-in for AnyChart's tooltip settings, not served by any registry here.
package com.anychart.core;

import com.anychart.enums.Anchor;
import com.anychart.enums.Position;
import com.anychart.enums.TooltipPositionMode;

/**
 * Every setting here is ignored; AnyChart applies them to the chart's tooltip.
 */
public class Tooltip {

    public void positionMode(TooltipPositionMode mode) {
    }

    public Tooltip titleFormat(String format) {
        return this;
    }

    public Tooltip position(Position position) {
        return this;
    }

    public Tooltip anchor(Anchor anchor) {
        return this;
    }

    public Tooltip offsetX(double offset) {
        return this;
    }

    public Tooltip offsetY(double offset) {
        return this;
    }

    public void format(String format) {
    }
}
