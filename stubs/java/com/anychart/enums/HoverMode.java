// Stand-in for AnyChart's HoverMode enum (com.anychart.enums), not served by any registry here: only the constant the app uses.
package com.anychart.enums;

public enum HoverMode {
    BY_X
}
