/*
 * Wraps one Context to give the rest of the app shared helpers: settings read from a single
 * private preferences file, package and licence checks, amount formatting, and conversions of
 * dates stored as dd/MM/yyyy and times stored as HH:mm:ss. Dates go in through splitDate and
 * getCalendar and come back out through formatDate, so every date method expects three
 * slash-separated numeric fields. Display methods (getDateToDisplay, getTimeToDisplay,
 * formatDouble) follow the user's preferences, and getTimeApp turns a displayed time back into the
 * stored form. Nothing but the context is kept between calls; the database-backed helpers open a
 * new Database each time.
 */
package mic.app.gastosdiarios.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterSimpleText;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.rows.RowSimpleText;

/**
 * Shared helpers: preferences, dates (dd/MM/yyyy), times (HH:mm:ss), number formats and small UI pieces.
 */
public class Function {
    private static final String PACKAGE_APP = "mic.app.gastosdiarios";
    private static final String PACKAGE_LICENSE = "mic.app.gastosdiarios_licencia";
    private Context context;

    public Function(Context context) {
        this.context = context;
    }

    public String getstr(int resId) {
        return context.getResources().getString(resId);
    }

    public void toast(int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Every preference this class reads lives in the private file store_values, fetched again on
     * each call.
     */
    public SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences("store_values", Context.MODE_PRIVATE);
    }

    public boolean isPRO() {
        return getSharedPreferences().getBoolean("is_pro", false);
    }

    public boolean isTablet() {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public boolean isTabletLandscape() {
        return isTablet() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isEnabledFloatingButton() {
        // A missing preference counts as 1, so the floating button is on by default; any non-zero
        // value keeps it on.
        return getSharedPreferences().getInt("floating_button", 1) != 0;
    }

    public boolean isPackageExisted(String packageName) {
        try {
            // Flags 0 request only basic package info; an uninstalled package throws
            // NameNotFoundException, reported as false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** True when the installed licence app has exactly this version name. */
    public boolean isRightVersion(String versionName) {
        try {
            return versionName.equals(context.getPackageManager().getPackageInfo(PACKAGE_LICENSE, 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public String getPackageApp() {
        return "details?id=" + PACKAGE_APP;
    }

    public String getPackageLicense() {
        return "details?id=" + PACKAGE_LICENSE;
    }

    public void openLink() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getstr(R.string.faq_url)));
        // The context need not be an activity, and starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- dates ----

    private int[] splitDate(String date) {
        // Non-numeric fields become 0 through strToInt; a string with fewer than three parts
        // throws ArrayIndexOutOfBoundsException.
        String[] d = date.split("/");
        return new int[]{strToInt(d[0]), strToInt(d[1]), strToInt(d[2])};
    }

    private Calendar getCalendar(String date) {
        int[] d = splitDate(date);
        // GregorianCalendar counts months from 0, so month 3 becomes 2.
        return new GregorianCalendar(d[2], d[1] - 1, d[0]);
    }

    private String formatDate(Calendar c) {
        // Day and month are padded to two digits, the year is not: day 7 of month 3 starts as
        // 07/03/.
        return doubleDigit(c.get(Calendar.DAY_OF_MONTH)) + "/" + doubleDigit(c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR);
    }

    public String getDate() {
        return formatDate(Calendar.getInstance());
    }

    public String getDay(String date) {
        return String.valueOf(splitDate(date)[0]);
    }

    public String getMonth(String date) {
        return String.valueOf(splitDate(date)[1]);
    }

    public String getYear(String date) {
        return String.valueOf(splitDate(date)[2]);
    }

    /** Days from the Monday that starts the week of 1 January to 1 January itself. */
    private int getWeekOffset(int year) {
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 5 modulo 7 maps Monday to 0,
        // Tuesday to 1 and Sunday to 6; a year starting on a Wednesday (4) gives (4 + 5) % 7 = 2.
        return (new GregorianCalendar(year, Calendar.JANUARY, 1).get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** Week of the year: week 1 starts on 1 January, later weeks start on Monday. */
    public String getWeek(String date) {
        Calendar c = getCalendar(date);
        // With offset 2, day-of-year 1 gives (0 + 2) / 7 + 1 = 1 and day 6, the first Monday,
        // gives (5 + 2) / 7 + 1 = 2; the offset pads the short first week so later weeks break on
        // Mondays.
        return String.valueOf((c.get(Calendar.DAY_OF_YEAR) - 1 + getWeekOffset(c.get(Calendar.YEAR))) / 7 + 1);
    }

    public int getMaxWeeksOfYear(int year) {
        // The count is the week number of 31 December, which reaches 54 when a leap year starts on
        // a Sunday: (365 + 6) / 7 + 1.
        return strToInt(getWeek("31/12/" + year));
    }

    /** First day of the week in that year, as dd/MM/yyyy. */
    public String getWeekDate(int week, int year) {
        Calendar c = new GregorianCalendar(year, Calendar.JANUARY, 1);
        // Inverts getWeek: with offset 2, week 2 gives 7 - 2 + 1 = 6, the first Monday, while week
        // 1 gives a day at or below 1.
        int day = (week - 1) * 7 - getWeekOffset(year) + 1;
        // Clamping keeps week 1 on 1 January and any week past the end on the year's last day, so
        // the calendar never rolls into another year.
        c.set(Calendar.DAY_OF_YEAR, Math.min(Math.max(day, 1), c.getActualMaximum(Calendar.DAY_OF_YEAR)));
        return formatDate(c);
    }

    /** Label of the week of the date, e.g. "4 Mar - 10 Mar". */
    public String getWeekPeriod(String date) {
        Calendar c = getCalendar(date);
        int offset = getWeekOffset(c.get(Calendar.YEAR));
        // index is getWeek minus 1; the week spans days index * 7 - offset + 1 to (index + 1) * 7
        // - offset, cut to the year's bounds, so offset 2 and day 10 give index 1 and days 6 to
        // 12.
        int index = (c.get(Calendar.DAY_OF_YEAR) - 1 + offset) / 7;
        int last = c.getActualMaximum(Calendar.DAY_OF_YEAR);
        c.set(Calendar.DAY_OF_YEAR, Math.max(index * 7 - offset + 1, 1));
        // The start label is read before c is moved again, because both ends reuse the one
        // calendar.
        String from = c.get(Calendar.DAY_OF_MONTH) + " " + getShortMonthName(formatDate(c));
        c.set(Calendar.DAY_OF_YEAR, Math.min((index + 1) * 7 - offset, last));
        return from + " - " + c.get(Calendar.DAY_OF_MONTH) + " " + getShortMonthName(formatDate(c));
    }

    /** Biweek 1..24: the 1st-15th of a month is odd, the 16th to the end even. */
    public String getBiweek(String date) {
        int[] d = splitDate(date);
        // Day 16 of month 3 gives (3 - 1) * 2 + 2 = 6; day 15 of month 1 gives 1.
        return String.valueOf((d[1] - 1) * 2 + (d[0] <= 15 ? 1 : 2));
    }

    public List<String> getBiweeks(String year) {
        List<String> list = new ArrayList<>();
        String[] months = context.getResources().getStringArray(R.array.months);
        for (int m = 1; m <= 12; m++) {
            list.add("1-15 " + months[m - 1]);
            // The second half ends on the real last day, so a leap-year February gives 16-29; the
            // 24 labels sit at index getBiweek - 1.
            list.add("16-" + getMaxDayOfMonth(m, strToInt(year)) + " " + months[m - 1]);
        }
        return list;
    }

    public int getMaxDayOfMonth(int month, int year) {
        return new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public int getLastDayOfMonth(String date) {
        return getCalendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public String getMonthName(String date) {
        return getElementFromResource(splitDate(date)[1] - 1, R.array.months);
    }

    public String getShortMonthName(String date) {
        String name = getMonthName(date);
        return name.length() > 3 ? name.substring(0, 3) : name;
    }

    public String getCompleteDate(String date) {
        return DateFormat.getDateInstance(DateFormat.FULL).format(getCalendar(date).getTime());
    }

    public String getDateToDisplay(String date) {
        String format = getSharedPreferences().getString("date_format", "dd/mm/yyyy");
        String[] d = date.split("/");
        // Only the two recognised formats reorder the raw fields, keeping their padding; the
        // default and any other value return the date unchanged.
        if (format.equals("mm/dd/yyyy")) return d[1] + "/" + d[0] + "/" + d[2];
        if (format.equals("yyyy/mm/dd")) return d[2] + "/" + d[1] + "/" + d[0];
        return date;
    }

    /** Value of column fecha_idx: yyyyMMddHHmmss from dd/MM/yyyy and HH:mm:ss. */
    public String getDateIdx(String date, String time) {
        int[] d = splitDate(date);
        String[] t = time.split(":");
        // Padding every field makes text order match time order: day 7, month 3 and time 9:5:0
        // give the year followed by 0307090500.
        return d[2] + doubleDigit(d[1]) + doubleDigit(d[0])
                + doubleDigit(strToInt(t[0])) + doubleDigit(strToInt(t[1])) + doubleDigit(strToInt(t[2]));
    }

    // ---- times ----

    /** Now as HH:mm:ss. */
    public String getTime() {
        Calendar c = Calendar.getInstance();
        return doubleDigit(c.get(Calendar.HOUR_OF_DAY)) + ":" + doubleDigit(c.get(Calendar.MINUTE)) + ":" + doubleDigit(c.get(Calendar.SECOND));
    }

    /** Display text of a picked time. */
    public String getTime(int hourOfDay, int minute) {
        return getTimeToDisplay(doubleDigit(hourOfDay) + ":" + doubleDigit(minute) + ":00");
    }

    public boolean is24HoursMode() {
        // Only the exact value 24:00 hrs selects 24-hour mode; a missing preference means 12-hour.
        return getSharedPreferences().getString("time_format", "12:00 pm").equals("24:00 hrs");
    }

    /** HH:mm:ss to "14:05 hrs" or "2:05 pm". */
    public String getTimeToDisplay(String time) {
        String[] t = time.split(":");
        int hour = strToInt(t[0]);
        String minute = doubleDigit(strToInt(t[1]));
        if (is24HoursMode()) return doubleDigit(hour) + ":" + minute + " hrs";
        // Hour 0 shows as 12 am, 12 as 12 pm and 14 as 2 pm; only the 24-hour form pads the hour.
        return (hour % 12 == 0 ? 12 : hour % 12) + ":" + minute + (hour < 12 ? " am" : " pm");
    }

    /** Inverse of getTimeToDisplay: HH:mm:ss. */
    public String getTimeApp(String time) {
        // Keeping only digits and colons strips am, pm and hrs, so 2:05 pm becomes 2:05.
        String[] t = time.replaceAll("[^0-9:]", "").split(":");
        int hour = strToInt(t[0]);
        String lower = time.toLowerCase(Locale.US);
        // pm adds 12 (2 pm gives 14) and 12 am becomes 0, while 12 pm and 24-hour text keep their
        // hour; seconds always come back as 00.
        if (lower.contains("pm") && hour < 12) hour += 12;
        if (lower.contains("am") && hour == 12) hour = 0;
        return doubleDigit(hour) + ":" + doubleDigit(strToInt(t[1])) + ":00";
    }

    public int getAmPm(int hourOfDay) {
        return hourOfDay < 12 ? Calendar.AM : Calendar.PM;
    }

    // ---- numbers ----

    public String doubleDigit(int number) {
        return number < 10 ? "0" + number : String.valueOf(number);
    }

    public int strToInt(String value) {
        try {
            // Surrounding spaces are trimmed, and text that is not an int yields 0 instead of an
            // exception.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public double strToDouble(String value) {
        try {
            // A comma is read as the decimal point, so 12,5 gives 12.5; unparsable text gives 0.
            return Double.parseDouble(value.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Amount text rounded to two decimals; empty stays empty. */
    public String roundString(String amount) {
        if (amount.trim().isEmpty()) return "";
        return roundDouble(strToDouble(amount));
    }

    public String roundDouble(double value) {
        // Locale.US keeps a dot as decimal separator whatever the device locale: 3.456 gives 3.46.
        return String.format(Locale.US, "%.2f", value);
    }

    /** Currency text from the prefs decimals, symbol, gravity and format (as FragmentSettings.sampleFormat). */
    public String formatDouble(double value) {
        SharedPreferences preferences = getSharedPreferences();
        int symbol = preferences.getInt("symbol", 0);
        // format 1 means dot grouping and comma decimals; any other value means comma grouping and
        // dot decimals.
        boolean comma = preferences.getInt("format", 0) == 1;
        DecimalFormatSymbols other = new DecimalFormatSymbols();
        other.setGroupingSeparator(comma ? '.' : ',');
        other.setDecimalSeparator(comma ? ',' : '.');
        DecimalFormat df = new DecimalFormat("#,##0.00", other);
        // Setting the maximum to 0 also lowers the pattern's minimum, so no decimals show; with
        // format 1 and decimals on, 1234.5 gives 1.234,50.
        df.setMaximumFractionDigits(preferences.getString("decimals", "si").equals("si") ? 2 : 0);
        if (symbol == 0) return df.format(value);
        String sign = getListSymbols().get(symbol);
        if (preferences.getInt("gravity", 0) > 0) return df.format(value) + " " + sign;
        // With the symbol in front, the minus goes before it: -5 with $ gives -$ 5.00.
        return (value < 0 ? "-" : "") + sign + " " + df.format(Math.abs(value));
    }

    public double getSum(String account, String sign) {
        double sum = 0;
        Cursor c = new Database(context).getReadableDatabase().rawQuery(
                "SELECT SUM(cantidad) FROM movimientos WHERE cuenta = ? AND signo = ?", new String[]{account, sign});
        if (c.moveToFirst()) sum = c.getDouble(0);
        c.close();
        return sum;
    }

    // ---- accounts ----

    public String getCurrentAccount() {
        return getSharedPreferences().getString("current_account", getstr(R.string.cash));
    }

    /** SQL term selecting the current account's rows, or every row for "all"; ends with a space. */
    public String getSqlAccount() {
        String account = getCurrentAccount();
        if (account.equals(getstr(R.string.all))) return "cuenta LIKE '%' ";
        // Doubling single quotes keeps an apostrophe in the name inside the SQL literal; the
        // trailing space lets callers append the next clause.
        return "cuenta = '" + account.replace("'", "''") + "' ";
    }

    public int getAccountIcon(String account) {
        // Returns the icon of the first row whose text equals the account exactly, or 0 when none
        // matches.
        for (RowImageText row : new Database(context).getAccountsImagesText(account, true)) {
            if (account.equals(row.getText())) return row.getResource();
        }
        return 0;
    }

    // ---- lists ----

    public ArrayList<String> getListFromResource(int arrayRes) {
        // Copied into an ArrayList because Arrays.asList is fixed-size and callers may add or
        // remove items.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayRes)));
    }

    public String getElementFromResource(int index, int arrayRes) {
        return context.getResources().getStringArray(arrayRes)[index];
    }

    /** Currency symbols; entry 0 means no symbol. */
    public List<String> getListSymbols() {
        // Positions match the symbol preference that formatDouble uses as an index; this list is
        // fixed-size.
        return Arrays.asList(getstr(R.string.function_no_symbol), "$", "\u20AC", "\u00A3", "\u00A5", "\u20B9",
                "R$", "\u20A9", "\u20BD", "CHF", "kr");
    }

    /** Row 0 edit, row 1 delete; callers append more rows. */
    public List<RowImageText> getListActions(boolean unused) {
        List<RowImageText> list = new ArrayList<>();
        list.add(new RowImageText(getstr(R.string.function_edit), R.drawable.fab_image_edit));
        list.add(new RowImageText(getstr(R.string.function_delete), R.drawable.option_remove_icon));
        return list;
    }

    /** Fills the dialog's listView with the items, the current one checked. */
    public ListView createListToChoose(Dialog dialog, String current, List<String> items) {
        List<RowSimpleText> rows = new ArrayList<>();
        for (String item : items) {
            rows.add(new RowSimpleText(item, item.equals(current)));
        }
        ListView listView = dialog.findViewById(R.id.listView);
        listView.setAdapter(new AdapterSimpleText(context, rows));
        return listView;
    }

    public TextWatcher getWatcher(final EditText editText, final Button button) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the field rather than s; the button changes only on the first edit and
                // keeps its earlier state until then.
                button.setEnabled(editText.getText().length() > 0);
            }
        };
    }

    public String trimEnd(String text) {
        return text.replaceAll("\\s+$", "");
    }

    /** The string without a trailing ':'. */
    public String getHeader(int stringRes) {
        String header = getstr(stringRes).trim();
        return header.endsWith(":") ? header.substring(0, header.length() - 1).trim() : header;
    }

    /** Texts of the app's string resources. */
    public List<String> getFieldList() {
        List<String> list = new ArrayList<>();
        // Each public static int field of R.string holds a resource id, read with getInt(null)
        // because the fields are static; order follows getFields.
        for (Field field : R.string.class.getFields()) {
            try {
                list.add(getstr(field.getInt(null)));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // ---- about ----

    public String getAppNameAndVersion() {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return getstr(R.string.app_name) + " " + version;
    }

    public String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (API " + Build.VERSION.SDK_INT + "), " + getAppNameAndVersion();
    }

    public String getDatabaseVersion() {
        return context.getString(R.string.function_database_version, new Database(context).getReadableDatabase().getVersion());
    }
}
