/*
 * Holds an icon resource, a string resource id and whether the row is a subtitle; all three are
 * fixed at construction because there are no setters.
 */
package mic.app.gastosdiarios.rows;

public class RowSettings {
    private int string;
    private int resource;
    private boolean isSubtitle;

    public RowSettings(int resource, int string, boolean isSubtitle) {
        this.string = string;
        this.resource = resource;
        this.isSubtitle = isSubtitle;
    }

    public int getString() {
        return string;
    }

    public int getResource() {
        return resource;
    }

    public boolean isSubtitle() {
        return isSubtitle;
    }
}
