// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/** A result already computed, handed to its callback on the main looper. */
public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
