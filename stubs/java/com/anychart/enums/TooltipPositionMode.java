// Stand-in for AnyChart's TooltipPositionMode enum (com.anychart.enums), not served by any registry here: only the constant the app uses.
package com.anychart.enums;

public enum TooltipPositionMode {
    POINT
}
