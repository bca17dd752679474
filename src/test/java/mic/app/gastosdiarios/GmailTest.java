/*
 * Tests mail sent by the GmailApi screen to a local GmailServer constructed on the temporary
 * folder sent; onlyMail parses the file found there with JavaMail to check recipients, sender,
 * body and attachment. setUp points the app at the server through the gastosdiarios.gmail.url
 * system property, adds a Google account to the shadow AccountManager and makes AsyncTasks run
 * inline, and tearDown stops the server and clears the property. Each test builds a starting
 * intent, either the password-recovery one from forgotPassword or an exported sheet shared from
 * the main screen, and passes it to runGmail, which answers the permission request and the account
 * picker. The tests also check the mail settings written to the shared preferences after a success
 * or a failed send.
 */
package mic.app.gastosdiarios;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.standin.GmailServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityPassword;
import mic.app.gastosdiarios.gmail.GmailApi;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mail through the real Gmail client and JavaMail, sent to the stand-in Gmail server. */
@RunWith(RobolectricTestRunner.class)
public class GmailTest {

    /**
     * The one account on the device: the picker returns it, and the tests expect it as sender and
     * recipient.
     */
    private static final String ACCOUNT = "ana@example.com";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private GmailServer server;
    /**
     * The folder given to the server; every test expects either no file or exactly one file in it.
     */
    private File sent;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences, seeded before a screen starts and read after it to check what the
     * mail code stored.
     */
    private final SharedPreferences prefs = new Function(app).getSharedPreferences();

    @Before
    public void setUp() throws Exception {
        sent = tmp.newFolder("gmail");
        server = new GmailServer(sent);
        // Set before any mail screen is built, so the screen reads the server's address.
        System.setProperty("gastosdiarios.gmail.url", server.url());
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
        // AsyncTasks now run their background work at once on the calling thread, so the send has
        // finished when runGmail idles the looper for the result callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("gastosdiarios.gmail.url");
    }

    /** Runs the mail screen as a new user: grants the accounts permission, then picks the account. */
    private GmailApi runGmail(Intent intent) {
        // setup runs create, start and resume; the screen then asks for GET_ACCOUNTS, which the
        // next assertion checks.
        GmailApi gmail = Robolectric.buildActivity(GmailApi.class, intent).setup().get();
        assertEquals(Manifest.permission.GET_ACCOUNTS, shadowOf(gmail).getLastRequestedPermission().requestedPermissions[0]);
        // The grant is given to the shadow application before the callback, so a permission check
        // made inside the callback passes.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // 1003 is the request code the screen uses for the permission and for the account picker,
        // as the compose test asserts.
        gmail.onRequestPermissionsResult(1003, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant the screen starts the account picker for a result; answering RESULT_OK
        // with the test account starts the send.
        Intent picker = shadowOf(gmail).getNextStartedActivityForResult().intent;
        shadowOf(gmail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        AppStartTest.idle();
        return gmail;
    }

    /** Password screen → "forgot password" → Yes; returns the mail screen's start. */
    private Intent forgotPassword() {
        // Protection "si" with password 4321 makes the password screen offer recovery, and the
        // expected mail body carries 4321.
        prefs.edit().putString("protection", "si").putString("password", "4321").apply();
        ActivityPassword launcher = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        launcher.findViewById(R.id.textRecover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick();
        // The intent the password screen started after Yes, which is used to launch the mail
        // screen.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static String dialogText() {
        // The message text of the newest dialog, where the screen reports success or the send
        // error.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textMessage)).getText().toString();
    }

    private MimeMessage onlyMail() throws Exception {
        // Exactly one file is expected in the folder, so a second or a missing mail fails here.
        File[] mails = sent.listFiles();
        assertEquals(1, mails.length);
        try (InputStream in = new FileInputStream(mails[0])) {
            MimeMessage mail = new MimeMessage(Session.getDefaultInstance(new Properties()), in);
            mail.getContent();
            return mail;
        }
    }

    @Test
    public void forgotPasswordMailsThePasswordToTheUsersOwnAccount() throws Exception {
        runGmail(forgotPassword());
        // On success the dialog shows the sent message followed by the account on its own line.
        assertEquals(app.getString(R.string.message_gmail_02) + "\n" + ACCOUNT, dialogText());
        MimeMessage mail = onlyMail();
        assertEquals(ACCOUNT, mail.getAllRecipients()[0].toString());
        assertEquals(ACCOUNT, mail.getFrom()[0].toString());
        // The plain body is the localized password label, a colon and the stored password.
        assertEquals(app.getString(R.string.dialog_password) + ": 4321", mail.getContent());
        // The account chosen in the picker is stored for later sends.
        assertEquals(ACCOUNT, prefs.getString("mail_user_account", null));
    }

    @Test
    public void anExportedXlsSharedByMailIsAttachedWithItsBytes() throws Exception {
        // The main screen and the shared export come from DropboxTest; the activity the share
        // starts becomes the mail screen.
        ActivityMain main = DropboxTest.startPro();
        File exported = DropboxTest.shareMovements(main, 1);
        runGmail(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.message_gmail_02) + "\n" + ACCOUNT, dialogText());
        MimeMessage mail = onlyMail();
        assertEquals(ACCOUNT, mail.getAllRecipients()[0].toString());
        // Body part 1 is the attachment: it must keep the exported file's name and exact bytes.
        Multipart parts = (Multipart) mail.getContent();
        assertEquals(exported.getName(), parts.getBodyPart(1).getFileName());
        assertTrue(exported.getName().endsWith(".xls"));
        try (InputStream in = parts.getBodyPart(1).getInputStream()) {
            assertArrayEquals(Files.readAllBytes(exported.toPath()), readAll(in));
        }
    }

    /**
     * Copies the stream to its end in 4096-byte blocks; read returns -1 at the end, which stops
     * the loop.
     */
    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    @Test
    public void withTheServerDownTheSendShowsTheErrorAndResetsTheMailSettings() throws Exception {
        // The server is stopped before the send, so the connection is refused and no file is
        // written.
        server.stop();
        GmailApi gmail = runGmail(forgotPassword());
        assertTrue(dialogText(), dialogText().startsWith("Connection refused"));
        assertEquals(0, sent.list().length);
        // After the failure the stored account is removed and the mail settings are set for the
        // compose dialog: visible, addressed to the developer, with an empty body.
        assertFalse(prefs.contains("mail_user_account"));
        assertTrue(prefs.getBoolean("mail_visible", false));
        assertEquals(app.getString(R.string.developer_email), prefs.getString("mail_send_to", ""));
        assertEquals("", prefs.getString("mail_body", null));
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonClose).performClick();
        // Close in the error dialog ends the screen.
        assertTrue(gmail.isFinishing());
    }

    @Test
    public void inTheComposeDialogOnlySendSendsTheMail() throws Exception {
        // The compose dialog, as a failed send leaves the mail settings (resetProperties).
        prefs.edit().putBoolean("mail_visible", true).apply();
        GmailApi gmail = Robolectric.buildActivity(GmailApi.class).setup().get();
        Dialog compose = ShadowDialog.getLatestDialog();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        gmail.onRequestPermissionsResult(1003, new String[]{Manifest.permission.GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppStartTest.idle();
        // The grant starts the account picker with code 1003; leaving it unanswered sends nothing,
        // as the empty folder shows.
        assertEquals(1003, shadowOf(gmail).getNextStartedActivityForResult().requestCode);
        assertEquals(0, sent.list().length);

        ((EditText) compose.findViewById(R.id.editBody)).setText("Hello");
        compose.findViewById(R.id.buttonSend).performClick();
        // Send starts a second picker; answering it sends the typed body.
        Intent picker = shadowOf(gmail).getNextStartedActivityForResult().intent;
        shadowOf(gmail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        AppStartTest.idle();
        assertEquals("Hello", onlyMail().getContent());
    }
}
