// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.common.api;

/** Status code of a call: 0 is success, 8 an internal error. */
public class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
