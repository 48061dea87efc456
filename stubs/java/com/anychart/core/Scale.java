// Stand-in for AnyChart's chart scale settings, not served by any registry here.
package com.anychart.core;

public class Scale {

    public void minimum(double minimum) {
    }

    public void maximum(double maximum) {
    }
}
