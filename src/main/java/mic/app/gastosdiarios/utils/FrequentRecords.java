/*
 * Turns recurring entries from table automaticas into rows of movimientos. updateShedule walks
 * each record's due date forward with getNextDate and writes one movement for each date on or
 * before the cutoff. It then stores the first date past the cutoff back in fecha. Dates are
 * dd/MM/yyyy text and are compared through getKey.
 */
package mic.app.gastosdiarios.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.GregorianCalendar;

import mic.app.gastosdiarios.files.Database;

/**
 * Posts the frequent records (table automaticas) that have fallen due into movimientos.
 */
public class FrequentRecords {

    /** Values of automaticas.periodo (and regla). */
    public static final int DAILY = 0, WEEKLY = 1, MONTHLY = 3, YEARLY = 4;

    private Function func;
    private Database database;

    public FrequentRecords(Context context) {
        func = new Function(context);
        database = new Database(context);
    }

    /**
     * Writes one movement for every due date up to the given day ("" = today) and moves each record's fecha past
     * it, so a second call on the same day posts nothing.
     */
    public void updateShedule(String untilDate) {
        // The class lock serialises calls from every instance, so one run finishes updating fecha
        // before another reads it.
        synchronized (FrequentRecords.class) {
            String until = getKey(untilDate.isEmpty() ? func.getDate() : untilDate);
            Cursor c = database.getCursor("SELECT * FROM automaticas");
            while (c.moveToNext()) {
                String date = c.getString(c.getColumnIndex("fecha"));
                // Records whose fecha is null or not ten characters long are skipped, which also
                // keeps getKey's substrings in range.
                if (date == null || date.length() != 10) {
                    continue;
                }
                String start = date;
                int period = func.strToInt(c.getString(c.getColumnIndex("periodo")));
                String time = c.getString(c.getColumnIndex("hora"));
                String detail = c.getString(c.getColumnIndex("detalle"));
                // A record several periods behind gets one movement per missed date; one already
                // past the cutoff gets none.
                while (getKey(date).compareTo(until) <= 0) {
                    // A null detail becomes "" and a null or empty hora becomes "00:00:00"; the
                    // amount goes through func.roundDouble.
                    database.writeMovement(0, c.getString(c.getColumnIndex("cuenta")), c.getString(c.getColumnIndex("categoria")),
                            func.roundDouble(c.getDouble(c.getColumnIndex("cantidad"))), c.getString(c.getColumnIndex("signo")),
                            detail == null ? "" : detail, date, time == null || time.isEmpty() ? "00:00:00" : time);
                    date = getNextDate(date, period);
                }
                // fecha is written only when at least one movement was posted.
                if (!date.equals(start)) {
                    ContentValues values = new ContentValues();
                    values.put("fecha", date);
                    database.getWritableDatabase().update("automaticas", values, "_id = ?",
                            new String[]{c.getString(c.getColumnIndex("_id"))});
                }
            }
            c.close();
        }
    }

    /** The date one period after date (dd/MM/yyyy); a month after 31/01 is 28 or 29/02. */
    public String getNextDate(String date, int period) {
        int day = func.strToInt(func.getDay(date));
        int month = func.strToInt(func.getMonth(date)) - 1;
        int year = func.strToInt(func.getYear(date));
        // Starts on day 1; the record's own day is set back after the year or month is added.
        GregorianCalendar c = new GregorianCalendar(year, month, 1);
        // Any period other than 0, 1 and 4 advances by one month, MONTHLY included.
        switch (period) {
            case DAILY:
                // GregorianCalendar is lenient by default, so a day past the month's end rolls
                // over, e.g. day 31 plus one becomes day 1 of the next month.
                c = new GregorianCalendar(year, month, day + 1);
                break;
            case WEEKLY:
                c = new GregorianCalendar(year, month, day + 7);
                break;
            case YEARLY:
                c.add(GregorianCalendar.YEAR, 1);
                break;
            default:
                c.add(GregorianCalendar.MONTH, 1);
        }
        if (period != DAILY && period != WEEKLY) {
            // The day is clamped to the new month's length, so day 31 stepped monthly into a
            // 30-day month gives 30, and later steps start from that stored day.
            c.set(GregorianCalendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)));
        }
        return func.doubleDigit(c.get(GregorianCalendar.DAY_OF_MONTH)) + "/" + func.doubleDigit(c.get(GregorianCalendar.MONTH) + 1)
                + "/" + c.get(GregorianCalendar.YEAR);
    }

    /** yyyyMMdd, for comparing dd/MM/yyyy dates. */
    public String getKey(String date) {
        // With fixed-width digits, string order matches date order, so compareTo works on the
        // keys.
        return date.substring(6, 10) + date.substring(3, 5) + date.substring(0, 2);
    }
}
