/*
 * Shows a settings list of dashboard cards, one RecyclerView item per row of the cardviews table,
 * where each card is drawn as a preview with a title switch that turns it on or off. update()
 * loads the rows into mItems ordered by id_card, and each row's id_card is also its view type, so
 * onCreateViewHolder inflates the matching layout and onBindViewHolder hands the holder to the
 * matching update method. The previews are filled with fixed or random sample amounts and with
 * expense category names read from the database. Toggling a switch goes through updateCarview,
 * which changes both mItems and the visible column. The constructor calls update(), so mItems is
 * set before the RecyclerView first asks for the item count.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchHelperAdapter;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.graphics.ChartView;
import mic.app.gastosdiarios.graphics.FlowView;
import mic.app.gastosdiarios.holders.HolderBalance;
import mic.app.gastosdiarios.holders.HolderBalanceRemainings;
import mic.app.gastosdiarios.holders.HolderButtonsAdd01;
import mic.app.gastosdiarios.holders.HolderButtonsAdd02;
import mic.app.gastosdiarios.holders.HolderButtonsAdd03;
import mic.app.gastosdiarios.holders.HolderChartPie;
import mic.app.gastosdiarios.holders.HolderFlowRecentDays;
import mic.app.gastosdiarios.holders.HolderLastTenRecords;
import mic.app.gastosdiarios.holders.HolderManager;
import mic.app.gastosdiarios.holders.HolderSummaryByCategory;
import mic.app.gastosdiarios.rows.RowCardview;
import mic.app.gastosdiarios.rows.RowCategory;
import mic.app.gastosdiarios.rows.RowCategoryIcon;
import mic.app.gastosdiarios.rows.RowFlow;
import mic.app.gastosdiarios.utils.Colors;
import mic.app.gastosdiarios.utils.DrawableList;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Implements the drag and swipe callbacks of ItemTouchHelperAdapter, but in this adapter neither
 * callback changes the card list.
 */
public class AdapterCardsConfig extends RecyclerView.Adapter<HolderManager> implements ItemTouchHelperAdapter {

  private Context context;
  /**
   * Helper for dates, month names, number formatting and strings, shared by every bind method.
   */
  private Function func;
  /**
   * Source of the cardviews rows and the expense category list; also the target of every
   * visibility change.
   */
  private Database database;
  /**
   * Set from func.getCurrentAccount() in the constructor and again on each update().
   */
  private String currentAccount;
  /**
   * One entry per cardviews row, in id_card order. A RecyclerView position is an index into this
   * list, and update() replaces it with a new list each time.
   */
  private ArrayList<RowCardview> mItems;

  /**
   * View type ids. Each must equal the id_card stored in cardviews for that card, because
   * getItemViewType returns the stored id unchanged. Example: a row with id_card 4 is bound by
   * updateSummaryByCategory.
   */
  private static final int CARD_FLOW_RECENT_DAYS = 0;
  private static final int CARD_BALANCE = 1;
  private static final int CARD_BALANCE_REMAININGS = 2;
  private static final int CARD_LAST_TEN_RECORDS = 3;
  private static final int CARD_SUMMARY_BY_CATEGORY = 4;
  private static final int CARD_CHART_PIE = 5;
  private static final int CARD_BUTTONS_ADD_01 = 6;
  private static final int CARD_BUTTONS_ADD_02 = 7;
  private static final int CARD_BUTTONS_ADD_03 = 8;

  public AdapterCardsConfig(Context context) {
    this.context = context;
    func = new Function(context);
    database = new Database(context);
    currentAccount = func.getCurrentAccount();
    // Runs after func and database are set, since update() reads through both of them.
    update();
  }

  @Override
  public int getItemViewType(int position) {
    // The stored card id is the view type, so only cards with the same id_card share recycled
    // holders.
    return mItems.get(position).getIdCard();
  }

  @Override
  public HolderManager onCreateViewHolder(ViewGroup parent, int viewType) {
    HolderManager vh = null;

    // Each case wraps a freshly inflated layout in its holder type. An id_card outside 0 to 8
    // matches no case, and the method returns the null it started with.
    switch (viewType) {

      case CARD_FLOW_RECENT_DAYS:
        vh = new HolderFlowRecentDays(getView(parent, R.layout.card_flow_recent_days));
        break;

      case CARD_BALANCE:
        vh = new HolderBalance(getView(parent, R.layout.card_balance));
        break;

      case CARD_BALANCE_REMAININGS:
        vh = new HolderBalanceRemainings(getView(parent, R.layout.card_balance_remainings));
        break;

      case CARD_LAST_TEN_RECORDS:
        vh = new HolderLastTenRecords(getView(parent, R.layout.card_list));
        break;

      case CARD_SUMMARY_BY_CATEGORY:
        vh = new HolderSummaryByCategory(getView(parent, R.layout.card_summary_by_category));
        break;

      case CARD_CHART_PIE:
        vh = new HolderChartPie(getView(parent, R.layout.card_chart));
        break;

      case CARD_BUTTONS_ADD_01:
        vh = new HolderButtonsAdd01(getView(parent, R.layout.card_buttons_add_01));
        break;

      case CARD_BUTTONS_ADD_02:
        vh = new HolderButtonsAdd02(getView(parent, R.layout.card_buttons_add_02));
        break;

      case CARD_BUTTONS_ADD_03:
        vh = new HolderButtonsAdd03(getView(parent, R.layout.card_buttons_add_03));
        break;
    }
    return vh;
  }

  // Crea un objeto View a partir de un layout XML
  private View getView(ViewGroup parent, int resource) {
    // Passing parent with attachToRoot false gives the layout the parent's LayoutParams without
    // adding it, because RecyclerView attaches the view itself.
    return LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
  }

  @Override
  public void onBindViewHolder(HolderManager holderManager, int position) {
    // Dispatches on the same id that chose the holder in onCreateViewHolder, so each update method
    // can cast the holder to the type created for that id.
    switch (getItemViewType(position)) {

      case CARD_FLOW_RECENT_DAYS:
        updateFlowRecentDays(holderManager, position);
        break;

      case CARD_BALANCE:
        updateBalance(holderManager, position);
        break;

      case CARD_BALANCE_REMAININGS:
        updateBalanceRemainings(holderManager, position);
        break;

      case CARD_LAST_TEN_RECORDS:
        updateLastTenRecords(holderManager, position);
        break;

      case CARD_SUMMARY_BY_CATEGORY:
        updateSummaryByCategory(holderManager, position);
        break;

      case CARD_CHART_PIE:
        updateChartPie(holderManager, position);
        break;

      case CARD_BUTTONS_ADD_01:
        updateButtonsAdd01(holderManager, position);
        break;

      case CARD_BUTTONS_ADD_02:
        updateButtonsAdd02(holderManager, position);
        break;

      case CARD_BUTTONS_ADD_03:
        updateButtonsAdd03(holderManager, position);
        break;
    }
  }

  @Override
  public int getItemCount() {
    return mItems.size();
  }

  @Override
  public boolean onItemMove(int fromPosition, int toPosition) {
    // Returning false reports that no move took place. The order in mItems and in cardviews stays
    // as loaded.
    return false;
  }

  @Override
  public void onItemSwiped(int position, int direction) {
    // Swipes are ignored, so no card is removed from mItems or from the table.
    return;
  }

  public void update() {
    currentAccount = func.getCurrentAccount();

    // Obtiene la lista de cardviews ordenada por id_card,
    // y los agrega a la lista de elementos del adaptador
    mItems = new ArrayList<>();
    // The new list is assigned before the query. If the query throws, the adapter keeps an empty
    // or partly filled list, and the item count reflects that.
    try {
      Cursor cursor = database.getCursor("SELECT * FROM cardviews ORDER BY id_card");

      if (cursor.moveToFirst()) {
        do {
          // Only the exact text "si" counts as visible. Any other stored value shows the switch
          // off.
          boolean visible = cursor.getString(cursor.getColumnIndex("visible")).equals("si");
          int idCard = cursor.getInt(cursor.getColumnIndex("id_card"));
          int index = cursor.getInt(cursor.getColumnIndex("indice"));
          mItems.add(new RowCardview(idCard, index, visible));
        } while (cursor.moveToNext());
      }
      cursor.close();
      // Runs only after every row has been read, so the RecyclerView rebinds from the complete
      // list.
      notifyDataSetChanged();

    } catch (SQLiteException e) {
      // On a SQLite error, the database object is passed its own SQLiteDatabase through
      // onDatabaseChanged, the user is told to restart, and notifyDataSetChanged is skipped.
      database.onDatabaseChanged(database.getSQLiteDatabase());
      Toast.makeText(context, "Restart the app", Toast.LENGTH_LONG).show();
      e.printStackTrace();
    }
  }

  /**
   * Binds the recent-days card. The switch takes the place of the title and the message, and a
   * FlowView with seven days of random amounts goes into the frame.
   */
  private void updateFlowRecentDays(HolderManager holder, final int position) {
    // The cast holds because onCreateViewHolder built this holder type for the same view type.
    final HolderFlowRecentDays h = ((HolderFlowRecentDays) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());

    // Oculta el título y el mensaje
    h.switchTitle.setVisibility(View.VISIBLE);
    h.textMessage.setVisibility(View.GONE);
    h.textTitle.setVisibility(View.GONE);
    // The switch first shows the stored state. Its listener then passes this card's id and any new
    // state to updateCarview.
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

    // Obtiene los datos del gráfico
    ArrayList<RowFlow> listFlow = getListFlow();

    // Actualiza el gráfico
    FrameLayout frameLayout = h.frameLayout;
    frameLayout.setVisibility(View.VISIBLE);

    // Actualiza el gráfico
    int textColor = theme.getCardviewTextColor();
    int backgroundColor = theme.getCardviewBackgroundColor();
    // The FlowView gets the theme's text and background colours and the seven-day list. The frame
    // is emptied first so a recycled holder does not keep a chart from an earlier bind.
    FlowView flowView = new FlowView(context, textColor, backgroundColor, 2, listFlow, false);
    frameLayout.removeAllViews();
    frameLayout.addView(flowView);
  }

  /**
   * Builds seven RowFlow entries, walking backwards from func.getDate() with today first. Each
   * entry is labelled day-shortmonth and has random received and expense amounts.
   */
  private ArrayList<RowFlow> getListFlow() {
    ArrayList<RowFlow> list = new ArrayList<>();

    // Obtiene la fecha
    String dateDB = func.getDate();
    int day = Integer.valueOf(func.getDay(dateDB));
    int month = Integer.valueOf(func.getMonth(dateDB));
    int year = Integer.valueOf(func.getYear(dateDB));
    RowFlow rowFlow;

    for (int i = 0; i < 7; i++) {
      // Valores al azar de ingresos y gastos del día
      double received = getRandom(500.00, 5700.00);
      double expenses = getRandom(100.00, 3000.00);

      // Agrega los datos al gráfico
      String str = func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year;
      // The month name for the label comes from this dd/MM/yyyy string, which is built before the
      // date steps back.
      String strMonth = func.getShortMonthName(str);
      rowFlow = new RowFlow(day + "-" + strMonth, received, expenses);
      list.add(rowFlow);

      // Obtiene el día anterior
      if (day <= 1) {
        if (month <= 1) {
          year--;
          month = 12;
        } else {
          month--;
        }
        day = func.getLastDayOfMonth(func.doubleDigit(day) + "/" + func.doubleDigit(month) + "/" + year);
      } else {
        day--;
      }
    }
    return list;
  }

  // -------------------------------------------------------------------------------------------------
  // BALANCE CARDVIEW
  // -------------------------------------------------------------------------------------------------

  private void updateBalance(HolderManager holder, final int position) {
    // Binds the monthly balance card with fixed sample amounts. The subtitle shows the current
    // month's name.
    final HolderBalance h = ((HolderBalance) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());

    // Oculta el título
    h.switchTitle.setVisibility(View.VISIBLE);
    h.textTitle.setVisibility(View.GONE);
    // Subtitle text uses the theme's discreet row colour, unlike the other labels.
    h.textSubTitle.setTextColor(theme.getRowTextDiscretColor());
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

    // Actualiza los rótulos y textos
    int textColor = theme.getCardviewTextColor();
    updateText(h.text1, textColor);
    updateText(h.text2, textColor);
    updateText(h.text3, textColor);
    updateText(h.textIncome, textColor);
    updateText(h.textExpense, textColor);
    updateText(h.textBalance, textColor);

    // Valores de ejemplo: ingresos y gastos
    double income = 3750.00;
    // Fixed sample values: the balance shown is 3750.00 - 2930.00 = 820.00.
    double expenses = 2930.00;
    double balance = income - expenses;

    // Agrega los datos al layout
    h.switchTitle.setText(func.getstr(R.string.card_balance_monthly));
    h.textSubTitle.setText(func.getMonthName(func.getDate()));
    h.textIncome.setText(func.formatDouble(income));
    h.textExpense.setText(func.formatDouble(expenses));
    h.textBalance.setText(func.formatDouble(balance));
    // The balance is always coloured green_900, whatever its sign.
    h.textBalance.setTextColor(getColor(R.color.green_900));
  }

  /**
   * Binds the remainings card like the balance card, with one extra row for the remaining amount.
   */
  private void updateBalanceRemainings(HolderManager holder, final int position) {
    final HolderBalanceRemainings h = ((HolderBalanceRemainings) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());
    h.textSubTitle.setTextColor(theme.getRowTextDiscretColor());

    // Oculta el título
    h.switchTitle.setVisibility(View.VISIBLE);
    h.textTitle.setVisibility(View.GONE);
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

    // Actualiza los rótulos y textos
    int textColor = theme.getCardviewTextColor();
    updateText(h.text1, textColor);
    updateText(h.text2, textColor);
    updateText(h.text3, textColor);
    updateText(h.text4, textColor);
    updateText(h.textIncome, textColor);
    updateText(h.textRemaining, textColor);
    updateText(h.textExpense, textColor);
    updateText(h.textBalance, textColor);

    // Valores de ejemplo: ingresos, gastos y remanentes
    double income = 3750.00;
    double expenses = 2930.00;
    double remainings = 1340.00;
    // Remainings add to income: 3750.00 + 1340.00 - 2930.00 = 2160.00.
    double balance = income + remainings - expenses;

    // Agrega los datos al layout
    h.switchTitle.setText(func.getstr(R.string.card_balance_remainings_monthly));
    h.textSubTitle.setText(func.getMonthName(func.getDate()));
    h.textIncome.setText(func.formatDouble(income));
    h.textRemaining.setText(func.formatDouble(remainings));
    h.textExpense.setText(func.formatDouble(expenses));
    h.textBalance.setText(func.formatDouble(balance));
    h.textBalance.setTextColor(getColor(R.color.green_900));
  }

  private void updateLastTenRecords(HolderManager holder, final int position) {
    // Lists up to seven expense categories from the database, each with its icon and a random
    // amount from 50 up to 850.
    final HolderLastTenRecords h = ((HolderLastTenRecords) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());

    // Oculta el título
    h.switchTitle.setVisibility(View.VISIBLE);
    h.textTitle.setVisibility(View.GONE);
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

    // Obtiene las categorías de gastos
    int textColor = theme.getCardviewTextColor();
    final ArrayList<RelativeLayout> listLayouts = h.listLayouts;
    final ArrayList<ImageView> listIcons = h.listIcons;
    final ArrayList<TextView> listCategories = h.listCategories;
    final ArrayList<TextView> listAmounts = h.listAmounts;
    // Categories come in the order getListCategories returns them. Only the first seven can be
    // shown.
    List<RowCategoryIcon> list = database.getListCategories("expenses");

    // Oculta todos los layouts de la lista
    for (RelativeLayout layout : listLayouts) {
      // Every row is hidden first, so rows filled during an earlier bind of a recycled holder stay
      // hidden when fewer categories are filled now.
      layout.setVisibility(View.GONE);
    }

    // Actualiza la lista con montos al azar
    String category, icon;
    double amount;
    RowCategoryIcon rowCategoryIcon;
    DrawableList drawableList = new DrawableList();
    // Only positions 0 to 6 are filled, so the holder lists need at least seven entries. Fewer
    // expense categories fill fewer positions.
    for (int i = 0; i <= 6 && i < list.size(); i++) {
      rowCategoryIcon = list.get(i);
      category = rowCategoryIcon.getCategory();
      icon = rowCategoryIcon.getIcon();
      amount = getRandom(50.00, 850.00);

      // Resource layout
      ImageView imgIcon = listIcons.get(i);
      TextView textCategory = listCategories.get(i);
      TextView textAmount = listAmounts.get(i);

      // Write data to layout
      updateText(textCategory, textColor);
      updateText(textAmount, textColor);
      listLayouts.get(i).setVisibility(View.VISIBLE);
      // The category's icon field is a drawable name, which DrawableList turns into a resource id.
      imgIcon.setImageResource(drawableList.getCategoryDrawableByName(icon));
      textCategory.setText(category);
      textAmount.setText(func.formatDouble(amount));
      textAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.xsmall_expense, 0);
    }

    // Muestra el layout de la lista y oculta el layout vacío
    h.layoutList.setVisibility(View.VISIBLE);
    // The list layout is shown and the empty layout hidden even with no categories. In that case
    // every row stays hidden.
    h.layoutEmpty.setVisibility(View.GONE);
  }


  // -------------------------------------------------------------------------------------------------
  // CHART'S CARDVIEW
  // -------------------------------------------------------------------------------------------------

  // Actualiza el gráfico
  private void updateChartPie(HolderManager holder, final int position) {
    // Fills the pie chart with the sorted sample rows from getListRowCategory, using at most ten
    // slices.
    final HolderChartPie h = ((HolderChartPie) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());
    h.textSubTitle.setTextColor(theme.getRowTextDiscretColor());

    // Oculta el título
    h.switchTitle.setVisibility(View.VISIBLE);
    h.textTitle.setVisibility(View.GONE);
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

    h.switchTitle.setText(func.getstr(R.string.card_chart_pie_monthly));
    h.textSubTitle.setText(func.getMonthName(func.getDate()));

    // Obtiene la lista de por categoría
    ArrayList<RowCategory> listRowCategory = getListRowCategory();

    // Muestra el gráfico y oculta el mensaje
    h.chartView.setVisibility(View.VISIBLE);
    h.layoutEmpty.setVisibility(View.GONE);
    RowCategory rowCategory;

    // Crea el gráfico y lo actualiza
    float amount;
    ArrayList<Entry> listAmounts = new ArrayList<>();
    ArrayList<String> listConcepts = new ArrayList<>();
    Entry entry;

    // Rellena la lista de categorias y montos (hasta un máximo de 10 elementos)
    for (int i = 0; i < listRowCategory.size(); i++) {
      // Rows arrive sorted by amount, largest first, so the first ten slices hold the largest
      // amounts.
      rowCategory = listRowCategory.get(i);
      amount = (float) rowCategory.getAmount();

      // Crea el gráfico hasta el elemento 10mo
      if (i <= 9) {
        // Rows 0 to 9 each get their own slice, with x-index i and the row's concept as the label.
        listAmounts.add(new Entry(amount, i));
        listConcepts.add(rowCategory.getConcept());

      } else if (i > 9) {
        // Suma todos los elementos mayores a 9 en el valor 9 de la serie
        entry = listAmounts.get(9);
        // A row past index 9 is added into slice 9, whose label becomes "...". getListRowCategory
        // returns at most eleven rows, so with eleven categories slice 9 holds the tenth and
        // eleventh amounts, e.g. 160.00 + 155.00 = 315.00.
        entry.setVal(entry.getVal() + amount);
        listAmounts.set(9, entry);
        listConcepts.set(9, "...");
      }

      // The data set, PieData and chart settings are rebuilt and applied on every pass of the
      // loop, so the chart ends with the data from the last pass. With no rows, setData is never
      // called.
      PieDataSet dataset = new PieDataSet(listAmounts, "Expenses by category");
      dataset.setSliceSpace(2f);
      dataset.setSelectionShift(5f);
      dataset.setColors(new Colors(context).getListColors(1));

      PieData pieData = new PieData(listConcepts, dataset);
      // PercentFormatter shows each slice value with a percent sign.
      pieData.setValueFormatter(new PercentFormatter());
      pieData.setValueTextSize(11f);
      pieData.setValueTextColor(Color.BLACK);

      h.chartView.setData(pieData);
      // Clears any slice left selected from a previous data set.
      h.chartView.highlightValues(null);

      h.chartView.setRotationEnabled(false);
      h.chartView.setDrawSliceText(false);
      h.chartView.setDragDecelerationEnabled(false);
      h.chartView.invalidate();
    }
  }

  // Muestra un resumen por categoría de gastos organizado por monto
  private void updateSummaryByCategory(HolderManager holder, final int position) {
    // Shows up to nine categories as separate rows, each with a numbered circle, plus a tenth row
    // that totals the rest. A ChartView of every category goes into the frame.
    final HolderSummaryByCategory h = ((HolderSummaryByCategory) holder);
    final ArrayList<RelativeLayout> listLayouts;
    final ArrayList<TextView> listColors, listDescriptions, listAmounts;

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());
    h.textSubTitle.setTextColor(theme.getRowTextDiscretColor());

    // Oculta el título
    h.switchTitle.setVisibility(View.VISIBLE);
    h.textTitle.setVisibility(View.GONE);
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

    // Obtiene el layout para el gráfico y la lista de resumen
    int textColor = theme.getCardviewTextColor();
    h.switchTitle.setText(func.getstr(R.string.card_summary_by_category_monthly));
    h.textSubTitle.setText(func.getMonthName(func.getDate()));
    // getListCircles has nine drawables, one per single-category row. The holder lists need at
    // least ten entries because index 9 is the overflow row.
    ArrayList<Integer> listShapes = getListCircles();
    listColors = h.listColors;
    listDescriptions = h.listDescriptions;
    listAmounts = h.listAmounts;
    ArrayList<Integer> listColorShades = new Colors(context).getListColors(4);
    FrameLayout frameLayout = h.frameLayout;
    listLayouts = h.listLayouts;

    // Oculta todos los layouts de la lista
    for (RelativeLayout layout : listLayouts) {
      // Rows filled by an earlier bind are hidden, so only the ones filled below are shown.
      layout.setVisibility(View.GONE);
    }

    // Obtiene la lista de por categoría
    ArrayList<RowCategory> listRowCategory = getListRowCategory();

    // Muestra la lista y oculta el mensaje
    h.layoutList.setVisibility(View.VISIBLE);
    h.layoutEmpty.setVisibility(View.GONE);
    RowCategory rowCategory;

    // Running total for row 9. It starts at zero on every bind.
    double amountOther = 0;
    int colorResource = R.drawable.xsmall_expense;

    // Rellena la lista de categorias y montos (hasta un máximo de 9 categorías)
    for (int i = 0; i < listRowCategory.size(); i++) {
      rowCategory = listRowCategory.get(i);

      if (i < 9) {
        updateText(listColors.get(i), textColor);
        updateText(listDescriptions.get(i), textColor);
        updateText(listAmounts.get(i), textColor);
        // The circle shows the row's counter, which getListRowCategory sets to 1 for every row.
        listColors.get(i).setText(String.valueOf(rowCategory.getCounter()));
        listColors.get(i).setBackgroundResource(listShapes.get(i));
        listDescriptions.get(i).setText(rowCategory.getConcept());
        listAmounts.get(i).setText(func.formatDouble(rowCategory.getAmount()));
        listAmounts.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, colorResource, 0);
        listLayouts.get(i).setVisibility(View.VISIBLE);

        // Si hay más de 9 categorías, el último elemento agrupa los excedentes
      } else if (i >= 9) {
        // Each row from index 9 on adds into row 9 and rewrites it. With amounts of 160.00 and
        // 155.00 at indices 9 and 10, the row reads 315.00. Row 9's circle gets no text or shape
        // here.
        amountOther += rowCategory.getAmount();
        updateText(listColors.get(9), textColor);
        updateText(listDescriptions.get(9), textColor);
        updateText(listAmounts.get(9), textColor);
        listDescriptions.get(9).setText("...");
        listAmounts.get(9).setText(func.formatDouble(amountOther));
        listAmounts.get(9).setCompoundDrawablesWithIntrinsicBounds(0, 0, colorResource, 0);
        listLayouts.get(9).setVisibility(View.VISIBLE);
      }

      // Actualiza el gráfico de torta...
      int color = theme.getCardviewBackgroundColor();
      // A new ChartView with the full category list replaces the frame's content on every pass, so
      // only the last one remains. With no rows, the frame keeps whatever it already held.
      ChartView view = new ChartView(context, color, listRowCategory, listColorShades);

      // Actualiza el gráfico
      if (frameLayout != null) {
        frameLayout.removeAllViews();
        frameLayout.addView(view);
      }
    }
  }

  /**
   * Nine circle drawables in row order, one for each single-category row of the summary card.
   */
  private ArrayList<Integer> getListCircles() {
    ArrayList<Integer> list = new ArrayList<>();
    list.add(R.drawable.circle_shape_01);
    list.add(R.drawable.circle_shape_02);
    list.add(R.drawable.circle_shape_03);
    list.add(R.drawable.circle_shape_04);
    list.add(R.drawable.circle_shape_05);
    list.add(R.drawable.circle_shape_06);
    list.add(R.drawable.circle_shape_07);
    list.add(R.drawable.circle_shape_08);
    list.add(R.drawable.circle_shape_09);
    return list;
  }


  // -------------------------------------------------------------------------------------------------
  // BUTTONS ADD CARDVIEWS
  // -------------------------------------------------------------------------------------------------

  private void updateButtonsAdd01(HolderManager holder, final int position) {
    // Binds the card with add-income and add-expense buttons and styles both buttons from the
    // theme. The other two button cards get only the theme colours and the switch.
    final HolderButtonsAdd01 h = ((HolderButtonsAdd01) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());
    h.switchTitle.setVisibility(View.VISIBLE);
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

    updateButton(h.buttonAddIncome, theme.getButtonTextColor(), theme.getButtonResource());
    updateButton(h.buttonAddExpense, theme.getButtonTextColor(), theme.getButtonResource());
  }

  private void updateButtonsAdd02(HolderManager holder, final int position) {
    final HolderButtonsAdd02 h = ((HolderButtonsAdd02) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());
    h.switchTitle.setVisibility(View.VISIBLE);
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

  }

  private void updateButtonsAdd03(HolderManager holder, final int position) {
    final HolderButtonsAdd03 h = ((HolderButtonsAdd03) holder);

    // Set theme
    Theme theme = new Theme(context, h.cardView);
    h.cardView.setCardBackgroundColor(theme.getCardviewBackgroundColor());
    h.switchTitle.setTextColor(theme.getCardviewTitleColor());
    h.switchTitle.setVisibility(View.VISIBLE);
    h.switchTitle.setChecked(mItems.get(position).isVisible());
    h.switchTitle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateCarview(mItems.get(position).getIdCard(), isChecked);
      }
    });

  }


  // -------------------------------------------------------------------------------------------------
  // UPDATE FUNCTIONS CARDVIEWS
  // -------------------------------------------------------------------------------------------------

  // Activa y desactiva las tarjetas a mostrar
  private void updateCarview(int id, boolean visible) {
    // The value is stored as "si" or "no", the two values update() tells apart. The in-memory row
    // takes the new value too, so a rebind shows it and does not write the old one back.
    String strVisible = "si";
    if (!visible) {
      strVisible = "no";
    }
    // Every row with that id is replaced by a new RowCardview that keeps its index. The table row
    // is then updated with "si" or "no", matched on the int id written between quotes.
    for (int i = 0; i < mItems.size(); i++) {
      if (mItems.get(i).getIdCard() == id) {
        mItems.set(i, new RowCardview(id, mItems.get(i).getIndex(), visible));
      }
    }

    // Update database
    database.update("cardviews", "visible", strVisible, "id_card = '" + id + "'");
  }

  // Devuelve un ArrayList con montos al azar por categoría
  private ArrayList<RowCategory> getListRowCategory() {
    // Obtiene la lista de categorias
    ArrayList<RowCategory> listRowCategory = new ArrayList<>();
    // Categories are read again and amounts drawn again on each call, so every bind shows
    // different numbers.
    List<RowCategoryIcon> list = database.getListCategories("expenses");
    RowCategoryIcon rowCategory;
    RowCategory row;
    double amount;
    String category;
    // This reads indices 0 to 10, or fewer when there are fewer expense categories, so the result
    // has at most eleven rows.
    for (int i = 0; i <= 10 && i < list.size(); i++) {
      rowCategory = list.get(i);
      category = rowCategory.getCategory();
      amount = getRandom(150.00, 500.00);
      // The category name serves as both name and concept, with "-", the same amount twice and a
      // counter of 1. The summary and pie cards read getConcept, getAmount and getCounter from
      // these rows.
      row = new RowCategory(category, category, "-", amount, amount, 1);
      listRowCategory.add(row);
    }

    // Ordena el ArrayList por la cantidad más alta a la menor
    Collections.sort(listRowCategory, new Comparator<RowCategory>() {
      // Sorts by amount, largest first. Collections.sort is stable, so equal amounts keep the
      // database order.
      @Override
      public int compare(RowCategory item1, RowCategory item2) {
        double max1 = item1.getAmount();
        double max2 = item2.getAmount();
        // Returns -1 when the first amount is larger, which puts bigger amounts first. Comparing
        // with > and < avoids casting a double difference to int.
        return max1 > max2 ? -1 : max1 < max2 ? 1 : 0;
      }
    });
    return listRowCategory;
  }


  // -------------------------------------------------------------------------------------------------
  // THEME FUNCTIONS CARDVIEWS
  // -------------------------------------------------------------------------------------------------

  // Actualiza los botones add
  private void updateButton(Button button, int textColor, int resource) {
    // getDimension returns pixels, so the size is applied with COMPLEX_UNIT_PX to avoid scaling it
    // twice. Buttons use text_size_3.
    float textSize = context.getResources().getDimension(R.dimen.text_size_3);
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    button.setTextColor(textColor);
    button.setBackgroundResource(resource);
    button.setTypeface(Typeface.DEFAULT);
  }

  private void updateText(TextView textView, int color) {
    // Labels use text_size_2, also applied in pixels.
    float textSize = context.getResources().getDimension(R.dimen.text_size_2);
    textView.setTextColor(color);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
  }


  // -------------------------------------------------------------------------------------------------
  // UTILITIES
  // -------------------------------------------------------------------------------------------------

  // Obtiene un número al azar entre min y max
  private double getRandom(double min, double max) {
    // nextDouble is in [0, 1), so the result is at least min and below max. Example: min 50, max
    // 850 and a draw of 0.25 give 250.00.
    Random ran = new Random();
    return min + (max - min) * ran.nextDouble();
  }

  private int getColor(int idColor) {
    // Turns a colour resource id into an ARGB int through ContextCompat.
    return ContextCompat.getColor(context, idColor);
  }
}
