// Plain stand-in for MPAndroidChart's PercentFormatter, written for this project from its callers.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Writes a value as a percentage with one decimal. */
public class PercentFormatter {
    private DecimalFormat format = new DecimalFormat("###,###,##0.0");

    public String getFormattedValue(float value) {
        return format.format(value) + " %";
    }
}
