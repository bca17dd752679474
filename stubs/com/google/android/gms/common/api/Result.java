// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.common.api;

/** Result of an API call. */
public interface Result {
    Status getStatus();
}
