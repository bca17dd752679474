/*
 * Describes one card on a screen of cards. The caller passes a card id, its position and whether
 * it is shown, and the constructor maps the id to a title string resource, a layout resource and a
 * name string. Each of the ids 0 to 8 and 99 selects one switch case, and the getters expose the
 * stored values. An id outside those values matches no case, which leaves title and layout at 0
 * and cardName null.
 */
package mic.app.gastosdiarios.rows;

import mic.app.gastosdiarios.R;

public class RowCardview {
    /**
     * Ids 0 to 8 run contiguously and 99 stands apart; because these constants are private,
     * callers must pass the raw int values.
     */
    private static final int CARD_FLOW_RECENT_DAYS = 0;
    private static final int CARD_BALANCE = 1;
    private static final int CARD_BALANCE_REMAININGS = 2;
    private static final int CARD_LAST_TEN_RECORDS = 3;
    private static final int CARD_SUMMARY_BY_CATEGORY = 4;
    private static final int CARD_CHART_PIE = 5;
    /**
     * The three button cards share one title resource and differ only in layout and name.
     */
    private static final int CARD_BUTTONS_ADD_01 = 6;
    private static final int CARD_BUTTONS_ADD_02 = 7;
    private static final int CARD_BUTTONS_ADD_03 = 8;
    private static final int CARD_EMPTY = 99;

    private int idCard;
    private int index;
    private int title;
    private int layout;
    private boolean isVisible;
    private String cardName;


    /**
     * Every field is set only here and there are no setters, so a card's id, position and
     * visibility stay fixed once it is built.
     */
    public RowCardview(int idCard, int index, boolean isVisible) {
        this.idCard = idCard;
        this.index = index;
        this.isVisible = isVisible;

        // Example: idCard 3 gives the title card_last_ten_records, the shared card_list layout and
        // the name CARD_LAST_TEN_RECORDS.
        switch (idCard) {
            case CARD_FLOW_RECENT_DAYS:
                this.title = R.string.card_flow_recent_days;
                this.layout = R.layout.card_flow_recent_days;
                this.cardName = "CARD_FLOW_RECENT_DAYS";
                break;
            case CARD_BALANCE:
                this.title = R.string.card_balance_monthly;
                this.layout = R.layout.card_balance;
                this.cardName = "CARD_BALANCE";
                break;
            case CARD_BALANCE_REMAININGS:
                this.title = R.string.card_balance_remainings_monthly;
                this.layout = R.layout.card_balance_remainings;
                this.cardName = "CARD_BALANCE_REMAININGS";
                break;
            case CARD_LAST_TEN_RECORDS:
                this.title = R.string.card_last_ten_records;
                this.layout = R.layout.card_list;
                this.cardName = "CARD_LAST_TEN_RECORDS";
                break;
            case CARD_SUMMARY_BY_CATEGORY:
                this.title = R.string.card_summary_by_category_monthly;
                this.layout = R.layout.card_summary_by_category;
                this.cardName = "CARD_SUMMARY_BY_CATEGORY";
                break;
            case CARD_CHART_PIE:
                this.title = R.string.card_chart_pie_monthly;
                this.layout = R.layout.card_chart;
                this.cardName = "CARD_CHART_PIE";
                break;
            case CARD_BUTTONS_ADD_01:
                this.title = R.string.card_buttons_add;
                this.layout = R.layout.card_buttons_add_01;
                this.cardName = "CARD_BUTTONS_ADD_01";
                break;
            case CARD_BUTTONS_ADD_02:
                this.title = R.string.card_buttons_add;
                this.layout = R.layout.card_buttons_add_02;
                this.cardName = "CARD_BUTTONS_ADD_02";
                break;
            case CARD_BUTTONS_ADD_03:
                this.title = R.string.card_buttons_add;
                this.layout = R.layout.card_buttons_add_03;
                this.cardName = "CARD_BUTTONS_ADD_03";
                break;
            // Id 99 selects the placeholder card, whose title is the text_empty string.
            case CARD_EMPTY:
                this.title = R.string.text_empty;
                this.layout = R.layout.card_empty;
                this.cardName = "CARD_EMPTY";
                break;
        }
    }

    public int getTitle() {
        return title;
    }

    public int getLayout() {
        return layout;
    }

    public int getIdCard() {
        return idCard;
    }

    public int getIndex() {
        return index;
    }

    public boolean isVisible() {
        return isVisible;
    }

    /**
     * The name equals the matching constant's name, so it reads as a stable key; it is null for an
     * unknown id.
     */
    public String getCardName() {
        return cardName;
    }
}
