// Plain stand-in for MPAndroidChart's Entry (v2 API), written for this project from its callers.
package com.github.mikephil.charting.data;

/** One value of a data set, with its x index. */
public class Entry {
    private float val;
    private int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public void setVal(float val) {
        this.val = val;
    }
}
