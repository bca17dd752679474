/*
 * Sends one email through the Gmail API from a Google account on the device, taking the recipient,
 * subject, body and attachment path from shared preferences. onCreate loads those values, asks for
 * the accounts permission, then either shows an editable compose dialog or calls sendMail
 * directly. sendMail checks connectivity, Play Services and a selected account, and each recovery
 * path (account picker, Play Services dialog, consent screen, permission grant) calls sendMail
 * again from onActivityResult or onRequestPermissionsResult. TaskSendGmail builds the MIME message
 * off the main thread, uploads it base64url-encoded, and shows the outcome in a progress dialog.
 * After a failure or a close, it rewrites the compose preferences to defaults.
 */
package mic.app.gastosdiarios.gmail;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.GmailScopes;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

public class GmailApi extends Activity {

    /**
     * Log tag used when a Play Services resolution does not return RESULT_OK.
     */
    private static final String TAG = "Gmail";

    private Function             func;
    private SharedPreferences    prefs;
    /**
     * OAuth2 credential shared with the Gmail client. Its selected account name decides whether
     * sendMail must first look up or pick an account.
     */
    private GoogleAccountCredential credential;
    private CustomDialog dialog;
    /**
     * Account name taken from preferences or from the picker. onPostExecute appends it to the
     * success message.
     */
    private String accountName;

    /**
     * Compose values loaded in onCreate. The compose dialog's Send button overwrites them, and
     * TaskSendGmail replaces an empty recipient with the sending account.
     */
    private String sendTo;
    private String subject;
    private String body;
    /**
     * Path of a file to attach. An empty string selects the plain single-part message in
     * doInBackground.
     */
    private String attachment;

    /**
     * Whether the compose dialog lets the user edit the recipient and the subject. The body field
     * is always left editable.
     */
    private boolean isEditSendTo;
    private boolean isEditSubject;

    /**
     * Request codes that tell results apart. The first three arrive in onActivityResult, and
     * REQUEST_ACCOUNT_PERMISSION arrives only in onRequestPermissionsResult.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1000;
    private static final int REQUEST_AUTHORIZATION = 1001;
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    private static final int REQUEST_ACCOUNT_PERMISSION = 1003;

    /**
     * The only scope asked for is Gmail send, so the consent screen covers sending and nothing
     * else.
     */
    private static final String[] SCOPES = { GmailScopes.GMAIL_SEND };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inicialización
        dialog = new CustomDialog(GmailApi.this, this);
        // func must exist before prefs, because the preferences are obtained through it.
        func = new Function(this);
        prefs = func.getSharedPreferences();
        credential = getGoogleAccountCredential();

        // propiedades para ser usadas
        sendTo       = prefs.getString("mail_send_to",   "");
        // When no subject is stored, it falls back to the app name.
        subject      = prefs.getString("mail_subject",   func.getstr(R.string.app_name));
        body         = prefs.getString("mail_body",      "");
        attachment   = prefs.getString("mail_attachment","");

        isEditSendTo = prefs.getBoolean("mail_edit_send_to", true);
        isEditSubject= prefs.getBoolean("mail_edit_subject", true);

        // On API 23+ this asks for GET_ACCOUNTS before any send. Without that grant getUserAccount
        // does nothing, and onRequestPermissionsResult calls sendMail again once the grant
        // arrives, unless the compose dialog is waiting for Send.
        reviewAccountPermission();

        // mail_visible chooses between letting the user review the message and sending it at once.
        final boolean isDialogSend = prefs.getBoolean("mail_visible", false);

        if (isDialogSend) {
            dialogSendMail();
        } else {
            sendMail();
        }
    }

    /**
     * Does nothing if the activity is already finishing. Otherwise it fills the fields from the
     * loaded values and locks recipient and subject according to the stored flags.
     */
    private void dialogSendMail() {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_send_gmail);

            final EditText editSendTo = (EditText) dlg.findViewById(R.id.editSendTo);
            final EditText editSubject = (EditText) dlg.findViewById(R.id.editSubject);
            final EditText editBody = (EditText) dlg.findViewById(R.id.editBody);

            editSendTo.setText(sendTo);
            editSubject.setText(subject);
            editBody.setText(body);

            editSendTo.setEnabled(isEditSendTo);
            editSubject.setEnabled(isEditSubject);

            final Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
            final Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);

            // Send starts disabled. Only the body field gets a watcher tied to this button, so
            // editing the recipient or subject alone does not change its state.
            buttonSend.setEnabled(false);

            editBody.addTextChangedListener(
                    func.getWatcher(editBody, buttonSend));

            buttonSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fields are read at click time, so sendMail and the task use the edited
                    // text rather than the stored preferences.
                    sendTo = editSendTo.getText().toString();
                    subject = editSubject.getText().toString();
                    body = editBody.getText().toString();
                    sendMail();
                    dlg.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves without sending and leaves the stored preferences untouched.
                    dlg.dismiss();
                    finish();
                }
            });

            dlg.show();
        }
    }

    /**
     * Builds the credential from the application context with the send-only scope. Its requests
     * retry with exponential backoff.
     */
    private GoogleAccountCredential getGoogleAccountCredential() {
        return GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
    }

    /**
     * Each failed check starts its own recovery, the account one only when the others pass, and
     * the task starts only when all three checks pass. Account selection and a resolved Play
     * Services dialog re-enter sendMail, while the offline dialog only finishes the activity.
     */
    private void sendMail() {
        boolean next = true;

        if (!isDeviceOnline()) {
            next = false;
            dialogOffLine();
        }

        if (!isGooglePlayServicesAvailable()) {
            next = false;
            getGooglePlayServices();
        }

        // A stored account re-enters sendMail from _getUserAccount. Without one, the picker result
        // in onActivityResult does. Neither is asked while another check has failed.
        if (next && credential.getSelectedAccountName() == null) {
            next = false;
            getUserAccount();
        }

        if (next) {
            new TaskSendGmail(this).execute();
        }
    }

    /**
     * Offers no retry: OK always finishes the activity, even if the connection returns later.
     */
    private void dialogOffLine() {
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_attention);
        final TextView text = dialog.setTextDialog(R.id.textLine1);
        final Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);

        text.setText(R.string.message_gmail_03);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
                finish();
            }
        });

        dlg.show();
    }

    /**
     * Shows a resolution dialog only when the status is user-resolvable, with its result coming
     * back as REQUEST_GOOGLE_PLAY_SERVICES. For other errors nothing is shown and the activity
     * stays open without sending.
     */
    private void getGooglePlayServices() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();

        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);

        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            showErrorDialog(connectionStatusCode);
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Any other status, including resolvable
     * ones, makes sendMail stop and call getGooglePlayServices.
     */
    private boolean isGooglePlayServicesAvailable() {
        final GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();

        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(this);

        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    /**
     * Below API 23, GET_ACCOUNTS is granted at install time, so the account lookup runs without a
     * runtime check.
     */
    private void getUserAccount() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.GET_ACCOUNTS);

            if (permission == PackageManager.PERMISSION_GRANTED) {
                _getUserAccount();
            }
        } else {
            _getUserAccount();
        }
    }

    /**
     * A stored account is preferred over the picker, so the picker appears only on the first run
     * or after a failed send has cleared the key.
     */
    private void _getUserAccount() {
        // The null default lets a missing key be told apart from a stored name.
        accountName = prefs.getString("mail_user_account", null);

        if (accountName != null) {
            this.credential.setSelectedAccountName(accountName);
            sendMail();
        } else {
            try {
                startActivityForResult(
                        this.credential.newChooseAccountIntent(),
                        REQUEST_ACCOUNT_PICKER);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                dialogError();
            }
        }
    }

    /**
     * Shown only when the account picker cannot be launched. Its OK button finishes the activity.
     */
    private void dialogError() {
        final Dialog dlg = dialog.buildDialog(R.layout.dialog_attention);
        final TextView textLine01 = (TextView) dlg.findViewById(R.id.textLine1);
        final TextView textLine02 = (TextView) dlg.findViewById(R.id.textLine2);
        final Button buttonOk = (Button) dlg.findViewById(R.id.buttonOk);

        textLine01.setText(R.string.message_gmail_05);
        textLine02.setText(R.string.message_attention_12);

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
                finish();
            }
        });

        dlg.show();
    }

    /**
     * Online means an active network exists and reports itself connected. getActiveNetworkInfo
     * returns null when there is no active network.
     */
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // A failed resolution is logged, and no further send is attempted.
                if (resultCode != RESULT_OK) {
                    final String message = func.getstr(R.string.message_gmail_05);
                    Log.i(TAG, message);
                    finish();
                } else {
                    sendMail();
                }
                break;

            case REQUEST_ACCOUNT_PICKER:
                //requesting accountName name
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // Storing the name means the next launch takes the _getUserAccount path
                        // and skips the picker.
                        saveAccountName(accountName);
                        credential.setSelectedAccountName(accountName);
                        sendMail();
                    }
                }
                break;

            case REQUEST_AUTHORIZATION:
                // Consent granted: the whole send is retried. A refusal closes the activity.
                if (resultCode == Activity.RESULT_OK) {
                    sendMail();
                } else {
                    finish();
                }
                break;
        }
    }

    /**
     * With a null value, SharedPreferences removes the key, which is how onPostExecute forces the
     * picker on the next attempt.
     */
    private void saveAccountName(String accountName) {
        prefs.edit().putString("mail_user_account", accountName).apply();
    }

    /**
     * Builds the Play Services error dialog for the given status code. Its outcome arrives in
     * onActivityResult as REQUEST_GOOGLE_PLAY_SERVICES.
     */
    void showErrorDialog(final int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(this, connectionStatusCode,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    /**
     * The constructor runs on the calling thread and fixes the sender, the recipient and the Gmail
     * client before execute. doInBackground then does the network work, and the UI callbacks
     * report through a dialog that only the close button dismisses.
     */
    class TaskSendGmail extends AsyncTask<Void, Long, Boolean> {
        private com.google.api.services.gmail.Gmail service = null;
        /**
         * Set only in doInBackground on failure. onCancelled reads it to choose a recovery, and
         * messageError holds its text for display.
         */
        private Exception exception;
        private String messageError;
        private String sendFrom;
        private Dialog dlgProgress;
        private ProgressBar progressAction;
        private TextView textMessage;
        private Button buttonClose;

        private TaskSendGmail(Context context) {

            // The sender is the credential's selected account, which sendMail has ensured is set
            // before creating the task.
            sendFrom = credential.getSelectedAccountName();

            // With no stored or typed recipient, the message is addressed to the sending account
            // itself.
            if (sendTo.isEmpty()) {
                sendTo = sendFrom;
            }

            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            final Gmail.Builder builder = new Gmail.Builder(
                    transport, jsonFactory, credential);
            // The API root comes from the system property gastosdiarios.gmail.url when it is set,
            // otherwise from the library default.
            service = builder.setApplicationName(
                    func.getstr(R.string.app_name)).setRootUrl(System.getProperty("gastosdiarios.gmail.url", Gmail.DEFAULT_ROOT_URL)).build();

            /**
             * Inicializar diálogo de progreso
             */
            dlgProgress = new Dialog(context);
            dlgProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dlgProgress.setContentView(R.layout.dialog_connection_gmail);
            progressAction = (ProgressBar) dlgProgress.findViewById(R.id.progressAction);
            textMessage = (TextView) dlgProgress.findViewById(R.id.textMessage);
            textMessage.setText(R.string.message_gmail_01);
            buttonClose = (Button) dlgProgress.findViewById(R.id.buttonClose);
            // The close button stays hidden until onPostExecute, so the dialog cannot be closed
            // while the send is running.
            buttonClose.setVisibility(View.GONE);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing calls onCancelled directly. It dismisses the dialog, resets the
                    // compose settings, and either starts the recovery of a recoverable exception
                    // or finishes the activity.
                    onCancelled();
                }
            });
        }

        /**
         * Tarea de fondo.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            // Every exception, whether from MIME building, reading the attachment or the HTTP
            // call, is caught and stored, and false is returned. No exception reaches the UI
            // thread.
            try {
                MimeMessage mimeMessage;

                // A non-empty attachment path selects the multipart builder. Otherwise a
                // plain-text message is built.
                if (!attachment.isEmpty()) {
                    mimeMessage = createEmailWithAttachment(sendTo,
                            sendFrom, subject, body, attachment);
                } else {
                    mimeMessage = createEmail(sendTo,
                            sendFrom, subject, body);
                }

                sendMessage(service, mimeMessage);

                return true;

            } catch (Exception e) {
                exception = e;
                messageError = e.getMessage();

                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            dlgProgress.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success, the message shows the sent notice and the account name. On failure, the
            // stored account is cleared so the picker appears next time, the compose preferences
            // are reset, and the exception text is shown.
            if (result) {
                final String message = func.getstr(R.string.message_gmail_02) +
                        "\n" + accountName;

                textMessage.setText(message);
            } else {
                saveAccountName(null);
                resetProperties();
                textMessage.setText(messageError);
            }

            /**
             * Habilitar cerrar los botones después de terminar.
             */
            buttonClose.setVisibility(View.VISIBLE);
            progressAction.setVisibility(View.GONE);
        }

        @Override
        protected void onCancelled() {
            dlgProgress.dismiss();
            resetProperties();

            if (exception != null) {

                // Play Services errors reopen that error dialog. Authorization errors launch the
                // consent screen, whose result arrives as REQUEST_AUTHORIZATION. The activity
                // stays open for that result.
                if (exception
                        instanceof GooglePlayServicesAvailabilityIOException) {

                    showErrorDialog(
                            ((GooglePlayServicesAvailabilityIOException) exception)
                                    .getConnectionStatusCode());
                    return;

                } else if (exception
                        instanceof UserRecoverableAuthIOException) {

                    startActivityForResult(
                            ((UserRecoverableAuthIOException) exception)
                                    .getIntent(), REQUEST_AUTHORIZATION);
                    return;

                } else {
                    // For unrecoverable errors, the text is set just before finish, so the
                    // activity closes right away.
                    textMessage.setText(messageError);
                }

            }
            finish();
        }

        /**
         * Builds a single-part plain-text message in a session with empty properties. A malformed
         * address fails in the InternetAddress constructor with an AddressException, which is a
         * MessagingException.
         */
        private MimeMessage createEmail(String to, String from, String subject, String bodyText)
                throws MessagingException {
            Properties props = new Properties();
            Session session = Session.getDefaultInstance(props, null);

            MimeMessage email = new MimeMessage(session);

            email.setFrom(new InternetAddress(from));
            email.addRecipient(javax.mail.Message.RecipientType.TO,
                    new InternetAddress(to));
            email.setSubject(subject);
            email.setText(bodyText);
            return email;
        }

        /**
         * The multipart holds the text part first and the file second. The attachment is named by
         * the file's last path segment, so a path ending in report.csv is attached as report.csv.
         */
        private MimeMessage createEmailWithAttachment(String to, String from,
                                                      String subject, String bodyText, String fileName)
                throws MessagingException, IOException {

            Properties props = new Properties();
            Session session = Session.getDefaultInstance(props, null);
            MimeBodyPart mimeBodyPart;


            MimeMessage email = new MimeMessage(session);
            email.setFrom(new InternetAddress(from));
            email.addRecipient(javax.mail.Message.RecipientType.TO, new InternetAddress(to));
            email.setSubject(subject);

            mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setContent(bodyText, "text/plain");

            Multipart multipart = new MimeMultipart();
            multipart.addBodyPart(mimeBodyPart);

            File file = new File(fileName);
            mimeBodyPart = new MimeBodyPart();
            // FileDataSource opens the file only when the message is written out in sendMessage,
            // so a missing path fails there and not here.
            DataSource dataSource = new FileDataSource(file);
            mimeBodyPart.setDataHandler(new DataHandler(dataSource));
            mimeBodyPart.setFileName(file.getName());

            multipart.addBodyPart(mimeBodyPart);
            email.setContent(multipart);

            return email;
        }

        /**
         * Serializes the whole message into raw bytes, then encodes them as URL-safe base64 for
         * the Gmail message raw field. Here "me" refers to the account the credential is
         * authorized for.
         */
        private com.google.api.services.gmail.model.Message sendMessage(Gmail service,
                                                                        MimeMessage mimeMessage)
                throws MessagingException, IOException {

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            mimeMessage.writeTo(buffer);

            byte[] bytes = buffer.toByteArray();
            String encodedEmail = Base64.encodeBase64URLSafeString(bytes);

            com.google.api.services.gmail.model.Message message;
            message = new com.google.api.services.gmail.model.Message();

            message.setRaw(encodedEmail);

            message = service.users().messages().send(
                    "me", message).execute();

            // The returned message carries the server-assigned id, which is printed to standard
            // output only.
            System.out.println("Message id: " + message.getId());
            System.out.println(message.toPrettyString());
            return message;
        }

        /**
         * Sets the compose preferences to defaults: compose dialog shown, both fields editable,
         * recipient from the developer_email resource, subject from the app name and version, and
         * empty body and attachment. The next launch therefore opens an editable compose dialog
         * with those values unless the caller stores new ones.
         */
        private void resetProperties() {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("mail_visible", true);
            editor.putBoolean("mail_edit_send_to", true);
            editor.putBoolean("mail_edit_subject", true);
            editor.putString("mail_send_to", func.getstr(R.string.developer_email));
            editor.putString("mail_subject", func.getAppNameAndVersion());
            editor.putString("mail_body", "");
            editor.putString("mail_attachment", "");

            editor.apply();
        }
    }

    /**
     * Only requests the permission. The answer arrives later in onRequestPermissionsResult, while
     * onCreate continues straight on to the dialog or to sendMail.
     */
    private void reviewAccountPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            int permission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.GET_ACCOUNTS);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.GET_ACCOUNTS},
                        REQUEST_ACCOUNT_PERMISSION);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case REQUEST_ACCOUNT_PERMISSION:
                // A denial shows the permissions dialog instead of sending. A grant shows a toast
                // and then continues as the existing check describes.
                if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    dialogPermissions();
                } else {
                    func.toast(R.string.message_gmail_08);
                    // In the compose dialog the mail waits for its Send button.
                    if (!prefs.getBoolean("mail_visible", false)) {
                        sendMail();
                    }
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Does nothing if the activity is already finishing. Both buttons finish the activity, so
     * after granting access in settings the user must start the send again.
     */
    private void dialogPermissions() {
        if (!isFinishing()) {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_permissions);

            final TextView textLine1 = dialog.setTextDialog(R.id.textLine1);
            final TextView textLine2 = dialog.setTextDialog(R.id.textLine2);
            textLine1.setText(R.string.message_gmail_06);
            textLine2.setText(R.string.message_gmail_07);
            final Button buttonResolve = dialog.setButtonDialog(R.id.buttonResolve);
            final Button buttonClose = dialog.setButtonDialog(R.id.buttonClose);

            buttonResolve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens this package's system details page, where the accounts permission can
                    // be granted by hand.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivity(intent);
                    dlg.dismiss();
                    finish();
                }
            });

            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dlg.dismiss();
                    finish();
                }
            });

            dlg.show();
        }
    }
}
