package mic.app.gastosdiarios.rows;

/**
 * One projected period: its number, dd/MM/yyyy date, amount and running subtotal, all as text.
 */
public class RowProjections {
    private String count;
    private String date;
    private String amount;
    private String subtotal;

    public RowProjections(String count, String date, String amount, String subtotal) {
        this.count = count;
        this.date = date;
        this.amount = amount;
        this.subtotal = subtotal;
    }

    public String getCount() {
        return count;
    }

    public String getDate() {
        return date;
    }

    public String getAmount() {
        return amount;
    }

    public String getSubtotal() {
        return subtotal;
    }
}
