package mic.app.gastosdiarios.rows;

/**
 * Income and expense of one day of the recent-flow card, with its label (e.g. "5-Mar").
 */
public class RowFlow {
    private String label;
    private double income;
    private double expense;

    public RowFlow(String label, double income, double expense) {
        this.label = label;
        this.income = income;
        this.expense = expense;
    }

    public String getLabel() {
        return label;
    }

    public double getIncome() {
        return income;
    }

    public double getExpense() {
        return expense;
    }

    public void setIncome(double income) {
        this.income = income;
    }

    public void setExpense(double expense) {
        this.expense = expense;
    }
}
