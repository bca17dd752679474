/*
 * Runs the app's start under Robolectric the way Android would. start() builds the password
 * launcher and follows the intents it fires, through the welcome screen when one is shown, until
 * ActivityMain is built and its looper idled. start() and idle() are also used by the categories
 * tests, and screenshot() renders an activity to a PNG. The tests check the home screen, its
 * visible drawer rows and floating button, the sub-button menu chosen by a preference, and the
 * password check.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityPassword;
import mic.app.gastosdiarios.activities.ActivityWelcome;
import mic.app.gastosdiarios.rows.RowDrawer;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start of the app as Android runs it: launcher, welcome, main screen with drawer and home. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Starts the launcher and follows the activities it starts until the main screen is up. */
    public static ActivityMain start() {
        // Runs AsyncTask work inline on the calling thread, so background loading ends during
        // setup and only work posted to the main thread is left for idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup runs create, start and resume; the launcher then picks the next activity from its
        // own state.
        Activity launcher = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // The welcome screen only comes in when the launcher asks for it; either path must end at
        // ActivityMain.
        if (next.getComponent().getClassName().equals(ActivityWelcome.class.getName())) {
            Activity welcome = Robolectric.buildActivity(ActivityWelcome.class, next).setup().get();
            welcome.findViewById(R.id.buttonStart).performClick();
            next = shadowOf(welcome).getNextStartedActivity();
        }
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, next).setup().get();
        // Runs the main looper's pending tasks so the home content exists before callers read
        // views.
        idle();
        return main;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Writes a picture of the activity's window, so a person can look at what the app shows. */
    public static void screenshot(Activity activity, String name) throws Exception {
        // No real screen measures the view, so the decor view is laid out at a fixed 480x800; the
        // class's NATIVE graphics mode lets draw produce real pixels.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written under "target", relative to the working directory; FileOutputStream throws if
        // that folder is missing.
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void firstOpenGoesThroughWelcomeIntoHomeWithDrawerAndFloatingButton() throws Exception {
        ActivityMain main = start();
        screenshot(main, "screen-home");
        assertEquals(main.getString(R.string.title_activity_home), ((TextView) ActivityMain.toolbar.findViewById(R.id.textTitle)).getText().toString());
        RecyclerView cards = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(cards.getAdapter().getItemCount() > 0);

        ListView drawer = (ListView) main.findViewById(R.id.listSliderMenu);
        List<String> shown = new ArrayList<>();
        // Keeps only item rows whose text and layout are both visible, so headers and rows the
        // adapter hides stay out and the list matches what a user sees.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            RowDrawer row = (RowDrawer) drawer.getAdapter().getItem(i);
            View view = drawer.getAdapter().getView(i, null, drawer);
            if (row.isItem() && view.findViewById(R.id.textItem).getVisibility() == View.VISIBLE
                    && view.findViewById(R.id.layoutItem).getVisibility() == View.VISIBLE) {
                shown.add(main.getString(row.getItem()));
            }
        }
        assertEquals("[Home, Movements, Reports by date, Reports by category, Frequent records, Projections, Settings]", shown.toString());

        ActivityMain.floatingActionButton.performClick();
        assertEquals("mic.app.gastosdiarios.activities.ActivityAddRecords", shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Position 13 counts every adapter row, headers and hidden rows included; the assertions
        // below expect it to be Settings.
        drawer.performItemClick(null, 13, 13);
        idle();
        assertEquals(main.getString(R.string.title_activity_settings), ((TextView) ActivityMain.toolbar.findViewById(R.id.textTitle)).getText().toString());
        // Settings hides the floating button.
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());
    }

    @Test
    public void floatingButtonWithSubButtonsOpensThem() {
        // The first start gets past the welcome screen; the preferences written next are only read
        // by the second start.
        start();
        new Function(org.robolectric.RuntimeEnvironment.getApplication()).getSharedPreferences().edit()
                .putBoolean("tour_add_expense", false).putInt("floating_button", 2).apply();
        ActivityMain main = start();
        assertTrue(!ActivityMain.actionMenu.isOpen());
        ActivityMain.floatingActionButton.performClick();
        assertTrue(ActivityMain.actionMenu.isOpen());
        ActivityMain.buttonAddIncome.performClick();
        assertEquals("mic.app.gastosdiarios.activities.ActivityAddRecords", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The income sub-button stores pager index 0 before it starts the add screen.
        assertEquals(0, new Function(main).getSharedPreferences().getInt("pager_index", -1));
    }

    @Test
    public void passwordIsAskedAndAWrongOneRefused() {
        Function func = new Function(org.robolectric.RuntimeEnvironment.getApplication());
        // With protection set to "si" and a password stored, the launcher asks for the password.
        func.getSharedPreferences().edit().putString("protection", "si").putString("password", "1234").apply();
        ActivityPassword launcher = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        ((EditText) launcher.findViewById(R.id.editPassword)).setText("9999");
        launcher.findViewById(R.id.buttonOk).performClick();
        // A wrong password shows message_toast_07 and starts nothing.
        assertEquals(launcher.getString(R.string.message_toast_07), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(launcher).getNextStartedActivity());
        ((EditText) launcher.findViewById(R.id.editPassword)).setText("1234");
        launcher.findViewById(R.id.buttonOk).performClick();
        // The right password goes straight to ActivityMain, with no welcome step.
        assertEquals(ActivityMain.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
