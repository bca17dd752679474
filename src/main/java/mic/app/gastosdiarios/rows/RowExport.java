/*
 * Holds one export row in eleven fields. Each of the six constructors fills only its own subset
 * and leaves the rest at their defaults: null strings and zero numbers. The row records no kind,
 * so the reader must know which constructor made it; some fields are reused, such as projections
 * storing the average in income. Date and time are kept as text and parsed on every getter call.
 */
package mic.app.gastosdiarios.rows;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of a spreadsheet export (FileShare); each constructor fills the fields its export writes.
 */
public class RowExport {
    private int period;
    private String date;
    private String time;
    private String account;
    private String category;
    private String detail;
    private String concept;
    private double income;
    private double expense;
    private double amount;
    private double balance;

    /** Movement list: date dd/MM/yyyy, time HH:mm:ss. */
    public RowExport(int period, String date, String time, String account, String category, String detail, double income, double expense) {
        this.period = period;
        this.date = date;
        this.time = time;
        this.account = account;
        this.category = category;
        this.detail = detail;
        this.income = income;
        this.expense = expense;
    }

    /** Report by category. */
    public RowExport(int period, String concept, double amount) {
        this.period = period;
        this.concept = concept;
        this.amount = amount;
    }

    /** Report by date (detail "" in the period view). */
    public RowExport(int period, String concept, double income, double expense, String detail) {
        this.period = period;
        this.concept = concept;
        this.income = income;
        this.expense = expense;
        this.detail = detail;
    }

    /** Agenda: day, income, expense, balance. */
    public RowExport(int period, double income, double expense, double balance) {
        this.period = period;
        this.income = income;
        this.expense = expense;
        this.balance = balance;
    }

    /** Projections: date dd/MM/yyyy, average (income column) and amount (expense column). */
    public RowExport(int period, String date, double average, double amount) {
        this.period = period;
        this.date = date;
        this.income = average;
        this.expense = amount;
    }

    /** Trends: concept, category, amount. */
    public RowExport(String concept, String category, double amount) {
        this.concept = concept;
        this.category = category;
        this.amount = amount;
    }

    /**
     * Builds a new formatter under Locale.US on each call and returns null when the text does not
     * match pattern. The formatter is lenient by default, so an out-of-range day such as 32 rolls
     * over into the next month instead of failing. e.g. "14:30:00" under HH:mm:ss gives that time
     * on the epoch day.
     */
    private Date parse(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public int getPeriod() {
        return period;
    }

    public Date getDate() {
        return parse(date, "dd/MM/yyyy");
    }

    public Date getTime() {
        return parse(time, "HH:mm:ss");
    }

    public String getAccount() {
        return account;
    }

    public String getCategory() {
        return category;
    }

    public String getDetail() {
        return detail;
    }

    public String getConcept() {
        return concept;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public double getAmount() {
        return amount;
    }

    public double getBalance() {
        return balance;
    }
}
