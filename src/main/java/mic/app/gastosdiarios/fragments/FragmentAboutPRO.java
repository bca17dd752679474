/*
 * Shows the PRO version screen. For PRO users the buy button is disabled. For everyone else the
 * message text is hidden, and the button opens the store page for the package named by
 * func.getPackageLicense(). Analytics records the screen on each resume.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.utils.Function;

public class FragmentAboutPRO extends Fragment {

    private Context context;
    private Function func;
    private Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
        // context is assigned in onCreateView, which runs before onResume.
        new SetAnalytics(context, activity, getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_pro, container, false);
        context = container.getContext();
        func = new Function(context);
        Button buttonBuy = (Button) view.findViewById(R.id.buttonBuy);
        TextView textMessage = (TextView) view.findViewById(R.id.textMessage);
        if (func.isPRO()) {
            buttonBuy.setEnabled(false);
        } else {
            textMessage.setVisibility(View.GONE);
        }
        buttonBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + func.getPackageLicense())));
                } catch (ActivityNotFoundException anfe) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + func.getPackageLicense())));
                }
            }
        });
        return view;
    }

}
