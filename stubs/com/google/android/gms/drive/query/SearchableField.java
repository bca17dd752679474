// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive.query;

/** Fields a query can filter on: only the title. */
public class SearchableField {
    public static final String TITLE = "title";
}
