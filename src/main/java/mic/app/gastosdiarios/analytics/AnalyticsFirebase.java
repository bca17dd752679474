/*
 * Sends Firebase Analytics SELECT_CONTENT events through one FirebaseAnalytics instance, which the
 * constructor fetches once and both overloads reuse. One overload tags the event with the
 * activity's simple class name and content type "activity"; the other takes all three values from
 * the caller.
 */
package mic.app.gastosdiarios.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsFirebase {

    private FirebaseAnalytics mFirebaseAnalytics;

    public AnalyticsFirebase(Context context){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(Activity activity){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, activity.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getSimpleName());
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Caller strings go straight into item id, item name and content type, in that order.
     */
    public void logEvent(String action, String label, String category){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, action);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, label);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, category);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
