/*
 * Records a screen view in both Firebase and Google Analytics when constructed, then sends later
 * events to both. setTracker relies on the tracker and Firebase wrapper the constructor stores.
 * The activity's Application must be AnalyticsGoogle, or the cast fails with ClassCastException.
 */
package mic.app.gastosdiarios.analytics;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SetAnalytics {

    private Tracker mTracker;
    private AnalyticsFirebase analyticsFirebase;

    public SetAnalytics(Context context, Activity activity, String screenName){
        //Firebase
        analyticsFirebase = new AnalyticsFirebase(context);
        analyticsFirebase.logEvent(activity);
        //Google Analytics
        AnalyticsGoogle application = (AnalyticsGoogle) activity.getApplication();
        mTracker = application.getDefaultTracker();
        mTracker.setScreenName(screenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Google Analytics gets label as category and a value of 1, while Firebase gets the fixed id
     * "event".
     */
    public void setTracker(String action, String label){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(label)
                .setAction(action)
                .setValue(1)
                .build());

        analyticsFirebase.logEvent("event", action, label);
    }

}
