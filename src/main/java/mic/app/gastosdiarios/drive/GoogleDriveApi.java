/*
 * Connects a GoogleApiClient to the Drive API with file scope and reports the outcome on a small
 * dialog-style screen. onCreate sets up the views and hides the close button. onResume builds the
 * client once and connects on every resume, and onStop disconnects, so each return to the screen
 * connects again. The connection callbacks and the resolution result from onActivityResult all
 * report through updateMessage, which replaces the spinner with the close button. The connected
 * client is exposed through getGoogleApiClient.
 */
package mic.app.gastosdiarios.drive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

import mic.app.gastosdiarios.R;

public class GoogleDriveApi extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private final static String TAG = "GastosDiarios";
    private ProgressBar progressAction;
    private TextView textMessage;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Read by updateMessage. While it is false, each message also hides the progress bar and shows
     * the close button.
     */
    private boolean  update = false;
    private Context context;
    private Button buttonClose;

    private boolean resolvingError = false;
    /**
     * Request code passed to startResolutionForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_RESOLVE_ERROR = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_connection_drive);
        context = this;

        progressAction = (ProgressBar) findViewById(R.id.progressAction);
        textMessage = (TextView) findViewById(R.id.textMessage);
        textMessage.setText(R.string.message_progress_07);

        buttonClose = (Button) findViewById(R.id.buttonClose);
        // Stays hidden until updateMessage reports a result. A click only closes this activity.
        buttonClose.setVisibility(View.GONE);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The client is built once and kept across pauses. This activity receives both the success
        // and the failure callbacks.
        if( mGoogleApiClient == null) {
            Log.i(TAG,"GoogleApiClient.Builder()");
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Drive.API)
                    .addScope(Drive.SCOPE_FILE)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        // Connects on every resume, which pairs with the disconnect in onStop.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        updateMessage(getstr(R.string.message_drive_01));
        Log.i(TAG,"Connection succesfull!");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.i(TAG, "onConnectionFailed()");
        // resolvingError stops a second resolution screen from being launched while one is open.
        // An OK result in onActivityResult clears it, as does a resolution intent that could not
        // be sent.
        if (!resolvingError) {
            if (connectionResult.hasResolution()) {
                Log.i(TAG,"result.hasResolution()");
                try {
                    Log.i(TAG,"result.startResolutionForResult()");
                    resolvingError = true;
                    connectionResult.startResolutionForResult(this, REQUEST_RESOLVE_ERROR);
                } catch (IntentSender.SendIntentException e) {
                    // There was an error with the resolution intent. Try again.
                    Log.i(TAG,"catch(SendIntentException e)");
                    resolvingError = false;
                    mGoogleApiClient.connect();
                }
            } else {
                // Not resolvable... so show an error message.
                resolvingError = true;
                Log.i(TAG, "There is no solution!");
                // The error dialog is shown with request code 0. resolvingError stays true on this
                // path, so later failures are ignored by the guard above.
                GoogleApiAvailability.getInstance().getErrorDialog(this,connectionResult.getErrorCode(),0).show();
                buttonClose.setText(R.string.button_close);
                updateMessage(getstr(R.string.message_drive_13)+" "+connectionResult.getErrorCode());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK answer to this activity's own resolution request leads to a retry. A
        // cancelled resolution, or any other request code, ends in an error message that also
        // reveals the close button. The retry is skipped while the client is already connecting or
        // connected.
        if (requestCode == REQUEST_RESOLVE_ERROR && resultCode == RESULT_OK) {
            resolvingError = false;
            Log.i(TAG,("requestCode == REQUEST_RESOLVE_ERROR, resultCode: " + resultCode));
            if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
                Log.i(TAG,"mGoogleApiClient.connect();");
                mGoogleApiClient.connect();
            }
        }else {
            Log.i(TAG, "Message error!");
            updateMessage("Error: requestCode=" + requestCode + ", resultCode=" + resultCode);
        }
    }

    @Override
    protected void onStop() {
        // The null check covers a stop that happens before onResume has built the client.
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        updateMessage(getstr(R.string.message_drive_02));
    }

    /**
     * Shared reporting path for connection, suspension, failure and resolution outcomes. After the
     * first message the screen stops showing progress and offers only the close button.
     */
    private void updateMessage(String messageError){
        textMessage.setText(messageError);
        if(!update){
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }else {
            update = true;
        }
    }

    /**
     * Resolves a string resource through the stored context, which is this activity.
     */
    private String getstr(int id){
        return context.getResources().getString(id);
    }

    public GoogleApiClient getGoogleApiClient(){
        return mGoogleApiClient;
    }

    public void showToast(int messageID){
        Toast.makeText(this, messageID, Toast.LENGTH_LONG).show();
    }
}
