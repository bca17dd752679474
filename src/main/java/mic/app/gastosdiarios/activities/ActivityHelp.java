/*
 * Shows FragmentHelp in the frameContainer of the activity_about_pro layout; leaving by the back
 * key or by onBackPressed(View) plays a right-side slide animation.
 */
package mic.app.gastosdiarios.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.fragments.FragmentHelp;

public class ActivityHelp extends AppCompatActivity {




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_pro);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = new FragmentHelp();
        // replace swaps out anything already in the container; nothing goes on the back stack, so
        // back leaves the activity.
        ft.replace(R.id.frameContainer, fragment).commit();

    }

    public void onBackPressed(View v) {
        super.onBackPressed();
        // Set after super.onBackPressed() so the slide applies to this activity's exit.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed(getWindow().getDecorView().findViewById(android.R.id.content));
        }


        return false;
    }




}
