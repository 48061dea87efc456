// Stand-in for AnyChart's chart and axis title settings, not served by any registry here.
package com.anychart.core;

public class Title {

    private String text;

    public void fontColor(String color) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
