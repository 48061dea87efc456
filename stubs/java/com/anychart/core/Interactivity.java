// Stand-in for AnyChart's chart interactivity settings, not served by any registry here.
package com.anychart.core;

import com.anychart.enums.HoverMode;

public class Interactivity {

    public void hoverMode(HoverMode mode) {
    }
}
