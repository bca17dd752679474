// Plain stand-in for MPAndroidChart's PieDataSet (v2 API), written for this project from its callers.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Slice values of a pie with their colors and the space between slices (degrees). */
public class PieDataSet {
    private List<Entry> yVals;
    private String label;
    private float sliceSpace;
    private float selectionShift;
    private List<Integer> colors = new ArrayList<>();

    public PieDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public void setSliceSpace(float degrees) {
        sliceSpace = degrees;
    }

    public void setSelectionShift(float shift) {
        selectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getColor(int index) {
        return colors.get(index % colors.size());
    }

    public float getSliceSpace() {
        return sliceSpace;
    }
}
