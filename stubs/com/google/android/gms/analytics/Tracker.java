// Plain stand-in written for this project from its callers; it is not the vendor's code.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/** Tracker that sends nothing; hits are only logged. */
public class Tracker {
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Log.d("Analytics", screenName + " " + params);
    }
}
