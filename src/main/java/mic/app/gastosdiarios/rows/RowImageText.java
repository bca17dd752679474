/*
 * Pairs an image resource with either literal text or a string resource id, plus a checked flag,
 * for rows that can be toggled. isChecked is false unless the three-argument constructor sets it,
 * and setChecked changes it later.
 */
package mic.app.gastosdiarios.rows;

public class RowImageText {
    private String text;
    private int string;
    private int resource;
    private boolean isChecked;

    public RowImageText(String text, int resource) {
        this.text = text;
        this.resource = resource;
        this.isChecked = false;
    }

    public RowImageText(String text, int resource, boolean isChecked) {
        this.text = text;
        this.resource = resource;
        this.isChecked = isChecked;
    }

    /**
     * The arguments come in the order resource then string, the reverse of the field order; text
     * stays null here, while the other constructors leave string at 0.
     */
    public RowImageText(int resource, int string) {
        this.string = string;
        this.resource = resource;
        this.isChecked = false;
    }

    public String getText() {
        return text;
    }

    public int getString() {
        return string;
    }

    public int getResource() {
        return resource;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
