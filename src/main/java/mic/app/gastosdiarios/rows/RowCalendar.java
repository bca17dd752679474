package mic.app.gastosdiarios.rows;

/**
 * One day of the agenda: its dd/MM/yyyy date, day number, income, expense and balance at the end of the day.
 */
public class RowCalendar {
    private String date;
    private int day;
    private double income;
    private double expense;
    private double finalBalance;

    public RowCalendar(String date, int day, double income, double expense, double finalBalance) {
        this.date = date;
        this.day = day;
        this.income = income;
        this.expense = expense;
        this.finalBalance = finalBalance;
    }

    public String getDate() {
        return date;
    }

    public int getDay() {
        return day;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public double getFinalBalance() {
        return finalBalance;
    }
}
