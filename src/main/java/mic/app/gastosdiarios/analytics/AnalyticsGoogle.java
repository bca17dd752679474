package mic.app.gastosdiarios.analytics;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application class; it keeps the one Google Analytics tracker that every SetAnalytics uses.
 */
public class AnalyticsGoogle extends Application {

    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = new Tracker();
        }
        return mTracker;
    }
}
