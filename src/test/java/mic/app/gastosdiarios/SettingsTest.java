/*
 * Drives the Settings screen under Robolectric: each test starts the main activity with
 * AppStartTest.start(), opens Settings from the drawer, taps one row by position, and then either
 * works the dialog that row shows or reads the intent it started. Afterwards the tests go back
 * through the drawer to the home, movement list or agenda screens to see the change applied there.
 * The helpers all follow a click with AppStartTest.idle(), so posted work has run before anything
 * is asserted. Dialogs are found through ShadowDialog.getLatestDialog(), so each test keeps its
 * own reference to the settings dialog while message dialogs open over it. Some tests set the
 * "is_pro" preference partway through to unlock choices.
 */
package mic.app.gastosdiarios;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import mic.app.gastosdiarios.activities.ActivityAboutPRO;
import mic.app.gastosdiarios.activities.ActivityBackups;
import mic.app.gastosdiarios.activities.ActivityCategories;
import mic.app.gastosdiarios.activities.ActivityDevelopment;
import mic.app.gastosdiarios.activities.ActivityHelp;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.activities.ActivityPassword;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import static mic.app.gastosdiarios.MovementListTest.drawer;
import static mic.app.gastosdiarios.MovementListTest.homeTexts;
import static mic.app.gastosdiarios.MovementListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rows of Settings, tapped from the drawer, and what they change in the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens Settings from the drawer, taps its row and returns the dialog the row shows. */
    private static Dialog tapSetting(ActivityMain main, int row) {
        // Drawer row 13 brings back the screen holding listSettings, so every call can tap a row
        // even after an earlier step moved to another screen.
        drawer(main, 13);
        ((ListView) main.findViewById(R.id.listSettings)).performItemClick(null, row, row);
        // The idle lets the row's click handler show its dialog before the newest dialog is read.
        // Rows that only start an activity leave whatever dialog was shown last, so callers of
        // those rows ignore the return value.
        AppStartTest.idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dlg, int id) {
        dlg.findViewById(id).performClick();
        AppStartTest.idle();
    }

    /**
     * Reads textLine1 of the newest dialog, which is the message shown over the settings dialog
     * when a save is refused.
     */
    private static String latestMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textLine1)).getText().toString();
    }

    @Test
    public void currencyWithSymbolAfterAndDotThousandsShowsOnHomeAndList() {
        ActivityMain main = AppStartTest.start();
        Function func = new Function(main);
        // The expense is written straight to the database with today's date, so that it appears
        // both on the home cards and in today's movement list.
        new Database(main).writeMovement(0, "Cash", "Food", "1234.5", "-", "groceries", func.getDate(), "10:00:00");

        // Row 2 is the currency dialog. After the three buttonMore taps, the sample must read
        // 6.785,99 $: dot for thousands, comma for decimals, and the symbol after the number.
        Dialog dlg = tapSetting(main, 2);
        click(dlg, R.id.buttonMore1);
        click(dlg, R.id.buttonMore2);
        click(dlg, R.id.buttonMore3);
        assertEquals("$", ((TextView) dlg.findViewById(R.id.textSymbol)).getText().toString());
        assertEquals("6.785,99 $", ((TextView) dlg.findViewById(R.id.textSample)).getText().toString());
        click(dlg, R.id.buttonSave);

        drawer(main, 1);
        // The stored 1234.5 must come back as 1.234,50 $ on home. The message argument prints
        // every home text when this fails.
        assertTrue(homeTexts(main).toString(), homeTexts(main).contains("1.234,50 $"));
        drawer(main, 2);
        assertEquals("[Food 1.234,50 $ groceries]", rows(main).toString());
        // The total carries a minus because the record was written with sign "-".
        assertEquals("-1.234,50 $", ((TextView) main.findViewById(R.id.textTotal)).getText().toString());
    }

    @Test
    public void yearFirstDateFormatShowsDatesThatWay() {
        ActivityMain main = AppStartTest.start();
        Function func = new Function(main);
        new Database(main).writeMovement(0, "Cash", "Food", "9", "-", "lunch", func.getDate(), "13:00:00");

        Dialog dlg = tapSetting(main, 3);
        // With radioDate3 and radioTime2 chosen, the record's detail must show today as yyyy/MM/dd
        // and 10:00-style times as "13:00 hrs". Locale.US keeps the expected digits ASCII.
        click(dlg, R.id.radioDate3);
        click(dlg, R.id.radioTime2);
        click(dlg, R.id.buttonClose);

        drawer(main, 2);
        MovementListTest.tapRecord(main, "lunch", 0);
        String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textDate)).getText().toString();
        assertEquals(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date()), shown);
        assertEquals("13:00 hrs", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textTime)).getText().toString());
    }

    @Test
    public void colourThemeRecoloursToolbarAndLockedThemesStayLockedForFreeUser() {
        ActivityMain main = AppStartTest.start();
        // The colour is read before the change so the test can prove the toolbar really changed,
        // not only that it ends as blue_900.
        int before = ((ColorDrawable) ActivityMain.toolbar.getBackground()).getColor();

        Dialog dlg = tapSetting(main, 4);
        // A free user cannot click buttonLightBlue but can click buttonDarkBlack. After "is_pro"
        // is set, the reopened dialog makes it clickable, so the lock is decided each time the
        // dialog is built.
        assertTrue(!dlg.findViewById(R.id.buttonLightBlue).isClickable());
        assertTrue(dlg.findViewById(R.id.buttonDarkBlack).isClickable());
        click(dlg, R.id.buttonClose);

        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        dlg = tapSetting(main, 4);
        assertTrue(dlg.findViewById(R.id.buttonLightBlue).isClickable());
        click(dlg, R.id.buttonLightBlue);
        // Choosing a theme closes the dialog by itself.
        assertTrue(!dlg.isShowing());
        int after = ((ColorDrawable) ActivityMain.toolbar.getBackground()).getColor();
        assertEquals(main.getResources().getColor(R.color.blue_900), after);
        assertTrue(before != after);
    }

    @Test
    public void purpleAndPinkThemesGiveTheirOwnRowsAndCalendarCells() {
        ActivityMain main = AppStartTest.start();
        new Function(main).getSharedPreferences().edit().putBoolean("is_pro", true).apply();
        click(tapSetting(main, 4), R.id.buttonLightPurple);
        ListView list = main.findViewById(R.id.listSettings);
        // getView(0, null, list) builds a fresh row, so its background shows the theme now in
        // force rather than a recycled view.
        assertEquals(R.drawable.row_light_purple, background(list.getAdapter().getView(0, null, list).findViewById(R.id.layoutRow)));

        click(tapSetting(main, 4), R.id.buttonDarkPink);
        assertEquals(R.drawable.cell_dark_pink, weekdayCellBackground(main));
        click(tapSetting(main, 4), R.id.buttonDarkPurple);
        assertEquals(R.drawable.cell_dark_purple, weekdayCellBackground(main));
    }

    private static int background(View view) {
        // getCreatedFromResId returns the drawable's resource id, so backgrounds compare as
        // R.drawable ids instead of pixels.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Background of a weekday cell, not today's, of the agenda's month grid (second week, Monday or Tuesday). */
    private static int weekdayCellBackground(ActivityMain main) {
        // Drawer row 3 opens the agenda. Child 1 of gridAgenda is the second week row.
        drawer(main, 3);
        String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        ViewGroup week = (ViewGroup) ((ViewGroup) main.findViewById(R.id.gridAgenda)).getChildAt(1);
        boolean monday = today.equals(((TextView) week.getChildAt(1).findViewById(R.id.textDay)).getText().toString());
        // Child 1 is used unless it shows today's day number, in which case child 2 is used, so
        // the cell read is never today's. For example, if today is the 8th and child 1 shows 8,
        // the cell of child 2 is read.
        return background(week.getChildAt(monday ? 2 : 1).findViewById(R.id.layoutCell));
    }

    @Test
    public void passwordSetHereIsAskedAtNextStartAndMismatchRefused() {
        ActivityMain main = AppStartTest.start();
        Dialog dlg = tapSetting(main, 7);
        // checkActivar switches the password on. An empty first field must give
        // message_attention_08.
        click(dlg, R.id.checkActivar);
        ((EditText) dlg.findViewById(R.id.editPassword1)).setText("");
        click(dlg, R.id.buttonSave);
        assertEquals(main.getString(R.string.message_attention_08), latestMessage());
        ((EditText) dlg.findViewById(R.id.editPassword1)).setText("4321");
        ((EditText) dlg.findViewById(R.id.editPassword2)).setText("4312");
        click(dlg, R.id.buttonSave);
        assertEquals(main.getString(R.string.message_attention_09), latestMessage());
        // After the mismatch 4321/4312, nothing is stored under "password".
        assertEquals("", new Function(main).getSharedPreferences().getString("password", ""));

        ((EditText) dlg.findViewById(R.id.editPassword2)).setText("4321");
        click(dlg, R.id.buttonSave);
        // A matching pair saves and closes the dialog.
        assertTrue(!dlg.isShowing());

        Activity next = Robolectric.buildActivity(ActivityPassword.class).setup().get();
        // A freshly built ActivityPassword starts nothing until the stored password is typed and
        // OK is tapped. Only then does it start ActivityMain.
        assertEquals(null, shadowOf(next).getNextStartedActivity());
        ((EditText) next.findViewById(R.id.editPassword)).setText("4321");
        next.findViewById(R.id.buttonOk).performClick();
        assertEquals(ActivityMain.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void floatingButtonNoneHidesItOnHome() {
        ActivityMain main = AppStartTest.start();
        // The button is visible at start. After radio1 it is GONE once home is shown again through
        // drawer row 1.
        assertEquals(View.VISIBLE, ActivityMain.floatingActionButton.getVisibility());
        Dialog dlg = tapSetting(main, 8);
        click(dlg, R.id.radio1);
        click(dlg, R.id.buttonClose);
        drawer(main, 1);
        assertEquals(View.GONE, ActivityMain.floatingActionButton.getVisibility());
    }

    @Test
    public void helpAndDevelopmentOpenTheirScreens() {
        ActivityMain main = AppStartTest.start();
        tapSetting(main, 13);
        // Rows 13 and 12 only start activities. Each captured intent is used to build that
        // activity, so its own screen can be checked.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHelp.class.getName(), intent.getComponent().getClassName());
        Activity help = Robolectric.buildActivity(ActivityHelp.class, intent).setup().get();
        assertEquals(main.getString(R.string.title_activity_movement_list),
                ((TextView) help.findViewById(R.id.title_movement_list)).getText().toString());

        tapSetting(main, 12);
        intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDevelopment.class.getName(), intent.getComponent().getClassName());
        Activity development = Robolectric.buildActivity(ActivityDevelopment.class, intent).setup().get();
        development.findViewById(R.id.buttonFAQ).performClick();
        Intent faq = shadowOf(development).getNextStartedActivity();
        // The FAQ button opens faq_url through a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, faq.getAction());
        assertEquals(main.getString(R.string.faq_url), faq.getDataString());
    }

    @Test
    public void otherRowsOpenWhatTheyName() {
        ActivityMain main = AppStartTest.start();
        tapSetting(main, 1);
        assertEquals(ActivityCategories.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Row 1 opens the categories screen and also stores "-" under fragment_add_sign.
        assertEquals("-", new Function(main).getSharedPreferences().getString("fragment_add_sign", ""));
        assertEquals(main.getString(R.string.title_activity_about_pro),
                ((TextView) tapSetting(main, 5).findViewById(R.id.titleDialog)).getText().toString());
        tapSetting(main, 6);
        assertEquals(ActivityBackups.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(tapSetting(main, 9), R.id.buttonOk);
        // Row 9 asks first, and only its OK button opens the market page of the app's package.
        assertEquals("market://details?id=mic.app.gastosdiarios", shadowOf(main).getNextStartedActivity().getDataString());
        assertEquals(new Function(main).getAppNameAndVersion(),
                ((TextView) tapSetting(main, 10).findViewById(R.id.textVersion)).getText().toString());
        tapSetting(main, 11);
        assertEquals(ActivityAboutPRO.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
