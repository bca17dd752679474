/*
 * Carries one category line: a concept used as its key, a display label, a sign, an amount, a
 * total and a counter. The two-argument constructor uses one string for both concept and label and
 * leaves sign null, total 0 and counter 0. The six-argument constructor sets each field.
 */
package mic.app.gastosdiarios.rows;

public class RowCategory {
    private String concept;
    private String label;
    private String sign;
    private double amount;
    private double total;
    private int counter = 0;

    public RowCategory(String category, double amount) {
        this.label = category;
        this.concept = category;
        this.amount = amount;
    }

    public RowCategory(String concept, String label, String sign, double amount, double total, int counter) {
        this.label = label;
        this.concept = concept;
        this.sign = sign;
        this.amount = amount;
        this.total = total;
        this.counter = counter;
    }

    public String getConcept() {
        return concept;
    }

    /**
     * Returns concept, the same value as getConcept, so the concept doubles as the row's index
     * key.
     */
    public String getIndex() {
        return concept;
    }

    public String getSign() {
        return sign;
    }

    public double getAmount() {
        return amount;
    }

    public double getTotal() {
        return total;
    }

    public String getLabel() {
        return label;
    }

    public int getCounter() {
        return counter;
    }

    /**
     * Changing the concept does not touch the label, so the two can differ afterwards even for
     * rows built with the short constructor.
     */
    public void setConcept(String concept) {
        this.concept = concept;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
