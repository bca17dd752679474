/*
 * Maps icon names stored in the database to drawable resources. SYMBOLS position i goes with the
 * name from getCategoryName(i), and each lookup scans the array from the start.
 */
package mic.app.gastosdiarios.utils;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;

/**
 * Category icons: the name stored in categorias.icono ("symbol_NN") and its drawable cat_symbol_NN.
 */
public class DrawableList {
    private static final int[] SYMBOLS = {R.drawable.cat_symbol_01, R.drawable.cat_symbol_02, R.drawable.cat_symbol_03,
            R.drawable.cat_symbol_04, R.drawable.cat_symbol_05, R.drawable.cat_symbol_06, R.drawable.cat_symbol_07,
            R.drawable.cat_symbol_08, R.drawable.cat_symbol_09, R.drawable.cat_symbol_10, R.drawable.cat_symbol_11,
            R.drawable.cat_symbol_12, R.drawable.cat_symbol_13, R.drawable.cat_symbol_14, R.drawable.cat_symbol_15,
            R.drawable.cat_symbol_16, R.drawable.cat_symbol_17, R.drawable.cat_symbol_18, R.drawable.cat_symbol_19,
            R.drawable.cat_symbol_20, R.drawable.cat_symbol_21, R.drawable.cat_symbol_22, R.drawable.cat_symbol_23,
            R.drawable.cat_symbol_24, R.drawable.cat_symbol_25, R.drawable.cat_symbol_26, R.drawable.cat_symbol_27,
            R.drawable.cat_symbol_28, R.drawable.cat_symbol_29, R.drawable.cat_symbol_30};

    public DrawableList() {
    }

    /** Drawable of an icon name; "empty_image" and unknown names give category_empty. */
    public int getCategoryDrawableByName(String name) {
        for (int i = 0; i < SYMBOLS.length; i++) {
            // A name that matches none of the 30 positions, null included, falls through to
            // category_empty.
            if (getCategoryName(i).equals(name)) return SYMBOLS[i];
        }
        return R.drawable.category_empty;
    }

    public List<Integer> getListCategoryDrawables() {
        List<Integer> list = new ArrayList<>();
        // Keeps SYMBOLS order, so a list position passed to getCategoryName gives that drawable's
        // name.
        for (int symbol : SYMBOLS) {
            list.add(symbol);
        }
        return list;
    }

    public String getCategoryName(int position) {
        // Two-digit numbering from 1: position 0 gives "symbol_01" and position 9 gives
        // "symbol_10".
        return (position < 9 ? "symbol_0" : "symbol_") + (position + 1);
    }
}
