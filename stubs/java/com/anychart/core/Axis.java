// Stand-in for AnyChart's chart axis settings, not served by any registry here.
package com.anychart.core;

public class Axis {

    private final Title title = new Title();
    private final Labels labels = new Labels();

    public Labels labels() {
        return labels;
    }

    public Title title() {
        return title;
    }

    public void title(String text) {
        title.setText(text);
    }
}
