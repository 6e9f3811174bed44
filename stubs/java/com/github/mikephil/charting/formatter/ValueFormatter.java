// Stand-in for MPAndroidChart 3.1 (not served here: jitpack only): only the members this app calls.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

import java.util.Locale;

/** Formats axis labels and drawn values; by default whole numbers without decimals, others with one. */
public abstract class ValueFormatter {
    public String getFormattedValue(float value) {
        return Math.abs(value - Math.round(value)) < 1e-3f ? String.valueOf(Math.round(value))
                : String.format(Locale.US, "%.1f", value);
    }

    public String getAxisLabel(float value, AxisBase axis) {
        return getFormattedValue(value);
    }
}
