/*
 * Holds one report line: the constructor sets the sign, concept, amount and detail once, and the
 * getters only read them back, so the amount stays a plain double kept apart from its sign.
 */
package mic.app.gastosdiarios.rows;

/**
 * A report row: sign ("+" or "-"), concept, amount and detail ("" when none).
 */
public class RowReportSimple {
    private String sign;
    private String concept;
    private double amount;
    private String detail;

    public RowReportSimple(String sign, String concept, double amount, String detail) {
        this.sign = sign;
        this.concept = concept;
        this.amount = amount;
        this.detail = detail;
    }

    public String getSign() {
        return sign;
    }

    public String getConcept() {
        return concept;
    }

    public double getAmount() {
        return amount;
    }

    public String getDetail() {
        return detail;
    }
}
