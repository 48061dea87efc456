// Stand-in for AnyChart's Anchor enum (com.anychart.enums), not served by any registry here: only the constant the app uses.
package com.anychart.enums;

public enum Anchor {
    CENTER_BOTTOM
}
