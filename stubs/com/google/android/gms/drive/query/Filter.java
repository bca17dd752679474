// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.drive.query;

/** A title filter. */
public class Filter {
    final String value;

    Filter(String value) {
        this.value = value;
    }
}
