/*
 * Home screen of the app: a list of summary cards that can be dragged into a new order, a card for
 * choosing the account, a popup for choosing the date period and a dialog for showing, hiding or
 * resetting cards. It also sets the main activity's floating buttons to open ActivityAddRecords.
 * onAttach captures the activity, onCreateView builds the helpers, views and listeners, and
 * onResume refreshes the cards and rebinds the floating buttons. State is shared through
 * SharedPreferences keys such as current_account, home_views_period, floating_button, pager_index
 * and tour_add_expense. Each selection first writes its key and then calls
 * adapterCardviews.update(), so the cards re-read the new values.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.activities.ActivityAddRecords;
import mic.app.gastosdiarios.activities.ActivityMain;
import mic.app.gastosdiarios.adapters.AdapterCardsConfig;
import mic.app.gastosdiarios.adapters.AdapterCardviews;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.adapters.recyclerview.ItemTouchCallback;
import mic.app.gastosdiarios.adapters.recyclerview.OnStartDragListener;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.rows.RowCardview;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.taptargetview.TapTarget;
import mic.app.gastosdiarios.taptargetview.TapTargetView;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentHome extends Fragment implements OnStartDragListener {

    /**
     * Taken from the container view in onCreateView, not from the argument passed to onAttach.
     */
    private Context context;
    private Function func;
    private SharedPreferences preferences;

    /**
     * Set in onAttach, so it is available before onCreateView runs; changeActivity checks it for
     * null before starting anything.
     */
    private Activity activity;

    /**
     * The three page constants below are written to pager_index before ActivityAddRecords opens.
     * LAST_FRAGMENT writes nothing, so the stored pager_index from the last choice is kept.
     */
    private static final int LAST_FRAGMENT = 3;
    private static final int FRAGMENT_ADD_INCOME = 0;
    private static final int FRAGMENT_ADD_EXPENSE = 1;
    private static final int FRAGMENT_TRANSFER = 2;

    protected RecyclerView recyclerView;
    private AdapterCardviews adapterCardviews;
    /**
     * Static copy of the adapter most recently built by any instance; each onCreateView overwrites
     * it, and getAdapterCarview hands it out.
     */
    private static AdapterCardviews adapter;

    private CardView cardCurrentAccount;
    private TextView textCurrentAccount;
    private String currentAccount; // Cuenta de la aplicación seleccionada

    private Database database;
    /**
     * Created in onCreateView; onStartDrag uses it, so drags can only start after the view exists.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }

    /**
     * The adapter receives this fragment as its OnStartDragListener and calls this method to hand
     * a row's ViewHolder to the touch helper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this fragment instance across configuration changes, so its fields survive while
        // the view is rebuilt.
        setRetainInstance(true);
        View view = inflater.inflate(R.layout.fragment_home, container, false);


        context = container.getContext();
        func = new Function(context);
        database = new Database(context);
        Theme appTheme = new Theme(context, view);
        preferences = func.getSharedPreferences();
        // Falls back to the localized "cash" string when no account has been saved yet.
        currentAccount = preferences.getString("current_account", func.getstr(R.string.cash));

        appTheme.setRelativeLayout(R.id.relativeLayoutMain); // Fondo de la aplicación

        cardCurrentAccount = (CardView)view.findViewById(R.id.cardCurrentAccount);
        cardCurrentAccount.setCardBackgroundColor(appTheme.getCardviewBackgroundColor());

        cardCurrentAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupAccounts(cardCurrentAccount);
            }
        });

        textCurrentAccount = (TextView)cardCurrentAccount.findViewById(R.id.textCurrentAccount);
        // Passing this fragment lets the adapter start drags through onStartDrag.
        adapterCardviews = new AdapterCardviews(this.activity, context, getFragmentManager(), this);
        adapter = adapterCardviews;

        //RecyclerView - CardView principal
        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.setAdapter(adapterCardviews);
        recyclerView.setHasFixedSize(true);

        // Arrastrar para reordenar los CardViews
        ItemTouchHelper.Callback callback = new ItemTouchCallback(adapterCardviews);
        mItemTouchHelper = new ItemTouchHelper(callback);
        // ItemTouchCallback works on the same adapter the list shows, so moved rows reorder that
        // adapter.
        mItemTouchHelper.attachToRecyclerView(recyclerView);


        // Datos a mostrar por defecto en el título de la aplicación
        setAccount(currentAccount, func.getAccountIcon(currentAccount));


        // Muestra las fechas disponibles para filtrar
        ActivityMain.actionButtonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogChooseDate(ActivityMain.toolbar);
            }
        });


        // Configuración del CardView - (Mostrar / Ocultar / Desplazar)
        ActivityMain.actionButtonConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogCardviewControl();
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cards on every return, so records added in ActivityAddRecords show up.
        adapterCardviews.update();
        new SetAnalytics(context, activity, this.getClass().getSimpleName());

        // A value of 1 means a single floating button that opens the last page used, and 2 means a
        // submenu with one button per page. Any other value binds nothing here.
        int fb = preferences.getInt("floating_button", 1);

        // Configuración del botón (+) con o sin submenú
        if (fb == 1) {
            ActivityMain.floatingActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(LAST_FRAGMENT);
                }
            });
        }

        if (fb == 2) {
            ActivityMain.buttonAddIncome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_INCOME);
                }
            });

            ActivityMain.buttonAddExpense.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_ADD_EXPENSE);
                }
            });

            ActivityMain.buttonTransfer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityMain.actionMenu.close(true);
                    changeActivity(FRAGMENT_TRANSFER);
                }
            });
        }

        // Runs after the buttons are bound, so the tutorial target's click path matches a working
        // floating button.
        startTourAddExpense();
    }


    // TapTarget - Tutorial para Aplicación
    private void startTourAddExpense() {
        // The tour runs only while this flag is true; it is cleared only when the target is
        // dismissed.
        boolean isTourAddExpense = preferences.getBoolean("tour_add_expense", false);

        if (isTourAddExpense) {

            // Establecer 'Gasto' por defecto para registrar
            preferences.edit().putInt("pager_index", FRAGMENT_ADD_EXPENSE).apply();

            // Switching to the single-button mode affects the bindings made on later resumes,
            // because this resume has already bound the buttons above.
            preferences.edit().putInt("floating_button", 1).apply();

            TapTargetView.Listener tapTargetListener = new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    // Opens the add page on the expense tab; pager_index is stored again in
                    // changeActivity.
                    changeActivity(FRAGMENT_ADD_EXPENSE);
                }

                @Override
                public void onTargetDismissed(TapTargetView view, boolean userInitiated) {
                    // Clearing the flag on dismissal keeps the tour from showing on the next
                    // onResume.
                    preferences.edit().putBoolean("tour_add_expense", false).apply();
                }
            };

            String title = func.getstr(R.string.tutor_add_expenses_title_01);
            String description = func.getstr(R.string.tutor_add_expenses_text_01);

            TapTargetView.showFor(activity,
                TapTarget.forView(ActivityMain.floatingActionButton, title, description)
                .outerCircleColor(R.color.blue_900)
                .targetCircleColor(R.color.colorAccent)
                .cancelable(true)
                .drawShadow(true)
                .tintTarget(false),
                tapTargetListener
            );
        }
    }

    private void changeActivity(int option) {
        // Does nothing once the fragment is detached, since starting an activity then would have
        // no host.
        if (activity != null && isAdded()) {
            Class<?>  activityClass = null;

            // Options 0 to 2 store themselves as pager_index to pick the page that opens.
            // LAST_FRAGMENT keeps the stored value, so after choosing transfer (2) the single
            // button opens the transfer page again.
            switch (option) {
                case FRAGMENT_ADD_INCOME:
                    preferences.edit().putInt("pager_index", option).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case FRAGMENT_ADD_EXPENSE:
                    preferences.edit().putInt("pager_index", option).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case FRAGMENT_TRANSFER:
                    preferences.edit().putInt("pager_index", option).apply();
                    activityClass = ActivityAddRecords.class;
                    break;
                case LAST_FRAGMENT:
                    activityClass = ActivityAddRecords.class;
                    break;
            }

           startActivity(new Intent(this.activity, activityClass));
           // Must follow startActivity so the slide-in animation applies to that transition.
           this.activity.overridePendingTransition(R.anim.left_in, R.anim.left_out);
        }
    }

    // Selección para mostrar registros de una fecha específica por medio de filtrado
    private void dialogChooseDate(View v) {
        // Cerrar botones flotantes si están abiertos
        if (ActivityMain.actionMenu.isOpen()) {
            ActivityMain.actionMenu.close(true);
        }

        String[] items = context.getResources().getStringArray(R.array.reports_02);
        final List<RowImageText> list = new ArrayList<>();

        // Array items 1 and 2 are left out, so list positions do not match array indexes. With
        // items a0 to a5 the list is a0, a3, a4, a5, which makes list position p equal array index
        // p+2 for any p above 0.
        for (int i = 0; i < items.length; i++) {
            if (i == 0) { // Todos los registros
                list.add(new RowImageText(items[i], 0));
            }

            if (i >= 3) { // Se omiten los elementos 1 y 2
                list.add(new RowImageText(items[i], 0));
            }
        }

        // Stores a list position, not an array index. The default of 3 marks the fourth list entry
        // (array index 5), so the array needs at least six items for get to succeed.
        int period = preferences.getInt("home_views_period", 3);
        list.get(period).setChecked(true);

        CustomDialog customDialog = new CustomDialog(context, this.activity);
        final PopupWindow popup = customDialog.buildPopupWindow(v);
        final ListView listView = new ListView(context);
        listView.setAdapter(new AdapterImageText(context, list, false));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Saves the clicked position in the same list-position terms read above, then
                // refreshes the cards before closing.
                preferences.edit().putInt("home_views_period", i).apply();
                adapterCardviews.update();
                popup.dismiss();
            }
        });

        popup.setContentView(listView);

        View contentView = popup.getContentView();
        // Shifts the popup right so its right edge lines up with the anchor's. For example, an
        // anchor 300 px wide and content 200 px wide give an offset of 100.
        int x = v.getWidth() - contentView.getMeasuredWidth();
        popup.showAsDropDown(v, x, 0);
    }

    // Diálogo para mostrar/ocultar o mover las vistas inferiores
    private void dialogCardviewControl() {
        if (!activity.isFinishing()) {
            // Stores each card's title, resolved from the current string resources, in the
            // database before the configuration list is built.
            updateCardNames(adapterCardviews.getArrayList());

            final CustomDialog customDialog = new CustomDialog(context, this.activity);
            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_cardview_control);

            RecyclerView recyclerView = customDialog.setRecyclerviewDialog(R.id.recyclerView);
            recyclerView.setAdapter(new AdapterCardsConfig(context));

            Button buttonReset = customDialog.setButtonDialog(R.id.buttonReset);
            buttonReset.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the confirmation dialog and closes this one at once; the reset itself
                    // happens only if the user confirms.
                    resetCarviews();
                    dialog.dismiss();
                }
            });

            Button buttonClose = customDialog.setButtonDialog(R.id.buttonClose);
            buttonClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Refreshes after closing, so changes made in the configuration list show on
                    // the home cards.
                    adapterCardviews.update();
                }
            });

            dialog.show();
        }
    }

    // Restablecer el orden de los CardViews
    private void resetCarviews() {
        if (!activity.isFinishing()) {
            final CustomDialog customDialog = new CustomDialog(context, this.activity);
            final Dialog dialog = customDialog.buildDialog(R.layout.dialog_confirm);
            TextView text = customDialog.setTextDialog(R.id.textBody);
            Button buttonOk = customDialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel = customDialog.setButtonDialog(R.id.buttonCancel);
            text.setText(R.string.message_question_15);

            buttonOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, R.string.message_toast_15, Toast.LENGTH_LONG).show();
                    // Empties the cardviews table and then recreates its default rows, which
                    // restores the original order and visibility. The order matters, because
                    // recreating first would be wiped by the reset.
                    database.resetTable("cardviews");
                    database.createCardviews();
                    adapterCardviews.update();

                    dialog.dismiss();
                }
            });

            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    // Actualizar los nombre de los adapterCardviews
    private void updateCardNames(ArrayList<RowCardview> list) {
        // Each row's title holds a string resource id, and func.getstr turns it into text in the
        // current language before it is stored under the card's id.
        if (!list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                int idCard = list.get(i).getIdCard();
                String name = func.getstr(list.get(i).getTitle());
                database.setCardviewName(idCard, name);
            }
        }
    }

    // Adaptador de los CardViews para actualización de datos
    public static AdapterCardviews getAdapterCarview() {
       // Returns whichever adapter the last onCreateView assigned; it is null until a view has
       // been created.
       return adapter;
    }

    /*
     *
     * Selector de cuenta - Punto de control para selección y filtrado inicial de registros diarios
     *
     */
    private void showPopupAccounts(View v) {
        if (ActivityMain.actionMenu.isOpen()) {
            ActivityMain.actionMenu.close(true);
        }

        // The same row list backs both the adapter and the click handler, so a clicked position
        // indexes straight into it.
        final List<RowImageText> list = database.getAccountsImagesText(func.getCurrentAccount(), true);

        CustomDialog customDialog =  new CustomDialog(context, this.activity);
        final PopupWindow popup = customDialog.buildPopupWindow(v);
        final ListView listView = new ListView(context);
        listView.setAdapter(new AdapterImageText(context, list, false));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RowImageText row = list.get(position);
                // Both the shown name and its icon resource come from the chosen row, and
                // setAccount saves them to preferences.
                setAccount(row.getText(), row.getResource());
                popup.dismiss();

                // Acutalización de datos por cada cambio de cuenta
                adapterCardviews.update();
            }
        });

        popup.setContentView(listView);

        View contentView = popup.getContentView();
        // Same right-edge alignment as in dialogChooseDate.
        int x = v.getWidth() - contentView.getMeasuredWidth();

        popup.showAsDropDown(v, x, 0);
    }

    // Establecer la cuenta seleccionada y guardarla en las preferencias
    private void setAccount(String name, int resource) {
        // Updates the header text and its icon and saves both. A down arrow is always drawn on the
        // right to show the card opens a selector.
        currentAccount = name;
        textCurrentAccount.setText(currentAccount);
        textCurrentAccount.setCompoundDrawablesWithIntrinsicBounds(resource, 0, R.drawable.down_simple, 0);

        preferences.edit().putString("current_account", name).apply();
        preferences.edit().putInt("current_account_image", resource).apply();

        // accountName is updated only for a real account. Choosing "all" leaves accountName on the
        // previous account, so choosing Bank and then "all" sets current_account to "all" while
        // accountName stays Bank.
        if (!name.equals(func.getstr(R.string.all))) {
            preferences.edit().putString("accountName", name).apply();
        }
    }
}
