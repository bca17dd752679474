/*
 * Tests the data layer directly through Database and Function, with no screen involved. Movements
 * are written with writeMovement and read back by raw SQL to check their derived columns. Further
 * tests cover the defaults after the first start, number formatting driven by shared preferences,
 * and the account filter fragment.
 */
package mic.app.gastosdiarios;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The rules of the data layer that every screen stands on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Function func = new Function(context);
    private final Database database = new Database(context);

    private int count(String sql) {
        Cursor cursor = database.getCursor(sql);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    @Test
    public void movementCarriesDerivedWeekBiweekMonthYearAndDateOrder() {
        // The two rows are written out of date order on purpose. fecha_idx packs date and time as
        // yyyyMMddHHmmss, so ordering by it puts 05/03 14:30 (20240305143000) ahead of 16/03
        // 09:00.
        database.writeMovement(0, "Cash", "Food", "20", "-", "late", "16/03/2024", "09:00:00");
        database.writeMovement(0, "Cash", "Food", "10", "-", "early", "05/03/2024", "14:30:00");
        Cursor cursor = database.getCursor("SELECT detalle, semana, quincena, mes, year, fecha_idx FROM movimientos ORDER BY fecha_idx");
        cursor.moveToFirst();
        assertEquals("early|10|5|3|2024|20240305143000", row(cursor));
        cursor.moveToNext();
        assertEquals("late|11|6|3|2024|20240316090000", row(cursor));
        cursor.close();
        // Only the early row shares its biweek with 01/03/2024, since the 16/03 row falls in the
        // next biweek (5 against 6, as read above).
        assertEquals(1, count("SELECT * FROM movimientos WHERE mes = '3' AND quincena = '" + func.getBiweek("01/03/2024") + "'"));

        // A first argument of 1 instead of 0 rewrites an existing row rather than adding one, so
        // the total stays at two. The rewritten row's month and biweek are computed again from its
        // new date.
        database.writeMovement(1, "Cash", "Food", "20", "-", "moved", "20/04/2024", "10:00:00");
        assertEquals(1, count("SELECT * FROM movimientos WHERE mes = '4' AND quincena = '8' AND detalle = 'moved'"));
        assertEquals(2, count("SELECT * FROM movimientos"));
    }

    private static String row(Cursor c) {
        return c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4) + "|" + c.getString(5);
    }

    @Test
    public void firstRunCreatesDefaultCategoriesAccountsBudgetsAndCards() {
        AppStartTest.start();
        String cash = func.getstr(R.string.cash);
        assertTrue(count("SELECT * FROM categorias WHERE cuenta = '" + cash + "' AND signo = '-'") > 0);
        assertTrue(count("SELECT * FROM categorias WHERE cuenta = '" + cash + "' AND signo = '+'") > 0);
        assertEquals(1, count("SELECT * FROM cuentas WHERE cuenta = '" + cash + "'"));
        assertTrue(count("SELECT * FROM presupuestos") > 0);
        assertEquals(9, count("SELECT * FROM cardviews"));
    }

    @Test
    public void formatDoubleFollowsTheCurrencyPreferences() {
        SharedPreferences preferences = func.getSharedPreferences();
        assertEquals("1,234.50", func.formatDouble(1234.5));
        // Preferences persist between edits, so each step builds on the settings left by the one
        // before. Format 1 swaps the thousands and decimal separators.
        preferences.edit().putInt("format", 1).apply();
        assertEquals("1.234,50", func.formatDouble(1234.5));
        preferences.edit().putInt("symbol", 1).putInt("gravity", 1).apply();
        assertEquals("1.234,50 $", func.formatDouble(1234.5));
        // Symbol stays at 1 from the previous edit, so resetting format and gravity puts the
        // symbol in front with a space. A minus sign goes before the symbol.
        preferences.edit().putInt("format", 0).putInt("gravity", 0).apply();
        assertEquals("$ 1,234.50", func.formatDouble(1234.5));
        assertEquals("-$ 1,234.50", func.formatDouble(-1234.5));
        // With decimals set to no the value is rounded, not cut: 1234.56 gives 1,235. Symbol 0
        // shows no symbol, as at the start.
        preferences.edit().putString("decimals", "no").putInt("symbol", 0).apply();
        assertEquals("1,235", func.formatDouble(1234.56));
    }

    @Test
    public void sqlAccountSelectsOneAccountOrAll() {
        database.writeMovement(0, "Cash", "Food", "10", "-", "", "05/03/2024", "10:00:00");
        database.writeMovement(0, "Bank", "Food", "30", "-", "", "05/03/2024", "11:00:00");
        func.getSharedPreferences().edit().putString("current_account", "Bank").apply();
        // The getSqlAccount fragment is concatenated straight before AND, so it must be a complete
        // condition that ends with a space.
        assertEquals(1, count("SELECT * FROM movimientos WHERE " + func.getSqlAccount() + "AND cantidad = 30"));
        assertEquals(0, count("SELECT * FROM movimientos WHERE " + func.getSqlAccount() + "AND cantidad = 10"));
        func.getSharedPreferences().edit().putString("current_account", func.getstr(R.string.all)).apply();
        assertEquals(2, count("SELECT * FROM movimientos WHERE " + func.getSqlAccount()));
    }
}
