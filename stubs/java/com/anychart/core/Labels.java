// Stand-in for AnyChart's axis label settings, not served by any registry here.
package com.anychart.core;

public class Labels {

    public void format(String format) {
    }
}
