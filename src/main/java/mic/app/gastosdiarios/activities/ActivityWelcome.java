/*
 * Inflates activity_welcome and wires buttonStart to the switch into ActivityMain.
 */
package mic.app.gastosdiarios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import mic.app.gastosdiarios.R;

/**
 * First-run screen; its button leads into ActivityMain.
 */
public class ActivityWelcome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        findViewById(R.id.buttonStart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivity(new Intent(ActivityWelcome.this, ActivityMain.class));
                // Finishing here takes the welcome screen off the back stack, so back from
                // ActivityMain does not return to it.
                finish();
            }
        });
    }
}
