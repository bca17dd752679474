package mic.app.gastosdiarios.rows;

/**
 * A text choice, checked when it is the current one.
 */
public class RowSimpleText {
    private String text;
    private boolean isChecked;

    public RowSimpleText(String text, boolean isChecked) {
        this.text = text;
        this.isChecked = isChecked;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return isChecked;
    }
}
