/*
 * One row type stands for three kinds, told apart by the type string. The one-argument constructor
 * takes any type and is used for "header" and "line"; the three-argument one always makes an
 * "item" with an icon resource, an item value and a PRO flag. The three checks compare the string
 * exactly, so a type outside these three makes all of them false. isChecked starts false and only
 * setChecked changes it.
 */
package mic.app.gastosdiarios.rows;

/**
 * One row of the navigation drawer: the header image ("header"), a divider ("line") or an item with icon and title.
 */
public class RowDrawer {
    private String type;
    private int resource;
    private int item;
    private boolean isPRO;
    private boolean isChecked;

    public RowDrawer(String type) {
        this.type = type;
    }

    public RowDrawer(int resource, int item, boolean isPRO) {
        this.type = "item";
        this.resource = resource;
        this.item = item;
        this.isPRO = isPRO;
    }

    /**
     * A null type passed to the one-argument constructor makes these equals calls throw.
     */
    public boolean isHeaderImage() {
        return type.equals("header");
    }

    public boolean isLine() {
        return type.equals("line");
    }

    public boolean isItem() {
        return type.equals("item");
    }

    public int getResource() {
        return resource;
    }

    public int getItem() {
        return item;
    }

    public boolean isPRO() {
        return isPRO;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
