package mic.app.gastosdiarios.rows;

/**
 * A report row with a title, two concept labels and the income and expense they stand for.
 */
public class RowReportDouble {
    private String title;
    private String concept1;
    private String concept2;
    private double income;
    private double expense;

    public RowReportDouble(String title, String concept1, String concept2, double income, double expense) {
        this.title = title;
        this.concept1 = concept1;
        this.concept2 = concept2;
        this.income = income;
        this.expense = expense;
    }

    public String getTitle() {
        return title;
    }

    public String getConcept1() {
        return concept1;
    }

    public String getConcept2() {
        return concept2;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }
}
