/*
 * Shows only a progress indicator: it inflates its layout and holds no state or logic.
 */
package mic.app.gastosdiarios.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import mic.app.gastosdiarios.R;

/**
 * Placeholder screen showing a progress indicator.
 */
public class FragmentProgress extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_progress, container, false);
    }
}
