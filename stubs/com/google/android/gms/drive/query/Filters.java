// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive.query;

/** Builds filters; eq on SearchableField.TITLE matches the exact title. */
public class Filters {
    public static Filter eq(String field, String value) {
        return new Filter(value);
    }
}
