package mic.app.gastosdiarios.rows;

/**
 * A category with its icon name (as in categorias.icono), the drawable of that icon and a checked flag.
 */
public class RowCategoryIcon {
    private String category;
    private String icon;
    private int imageResource;
    private boolean isChecked;

    public RowCategoryIcon(String category, String icon, int imageResource, boolean isChecked) {
        this.category = category;
        this.icon = icon;
        this.imageResource = imageResource;
        this.isChecked = isChecked;
    }

    public String getCategory() {
        return category;
    }

    public String getIcon() {
        return icon;
    }

    public int getImageResource() {
        return imageResource;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
