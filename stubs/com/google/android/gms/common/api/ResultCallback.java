// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.common.api;

/** Receives the result of a PendingResult. */
public interface ResultCallback<R extends Result> {
    void onResult(R result);
}
