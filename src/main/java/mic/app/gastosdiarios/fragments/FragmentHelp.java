/*
 * Shows a themed help screen of index cards and hides two maintenance actions behind repeated
 * taps. From the third tap on the add-income text, a confirm dialog offers to run `processTask`.
 * That task, on a background thread, trims one trailing space from `categoria` in MOVIMIENTOS and
 * CATEGORIAS, applies a fixed list of category renames, then reports how many rows it trimmed.
 * From the third tap on the movement-list text, a dialog stores "si" or "no" under the
 * `filters_list` preference. Both dialogs and the task's report share the single `CustomDialog`
 * built in `onCreateView`.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.files.Database;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentHelp extends Fragment {

    private Activity activity;
    private Context  context;
    private CustomDialog dialog;

    /**
     * Tap counters that are never reset, so after the third tap every further tap reopens the
     * dialog.
     */
    private      int filterCount = 0;
    private      int counter = 0;
    /**
     * Obtained from `func` in `onCreateView`; only `filterDialog` writes to it.
     */
    private SharedPreferences preferences;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        activity = getActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        context     = container.getContext();
        Function func = new Function(context);
        dialog      = new CustomDialog(context, activity);
        preferences = func.getSharedPreferences();
        Theme appTheme = new Theme(context, view);
        appTheme.setScrollMain(R.id.scrollMain);

        //ENLACES
        appTheme.setTextView(R.id.text1);
        appTheme.setTextView(R.id.text2);
        appTheme.setTextView(R.id.text3);

        //FICHAS INDICE
        appTheme.setImageView(R.id.image_add_income);
        appTheme.setImageView(R.id.image_add_expense);
        appTheme.setImageView(R.id.image_transfer);
        appTheme.setImageView(R.id.image_movement_list);
        appTheme.setImageView(R.id.image_budgets);
        appTheme.setImageView(R.id.image_report_by_date);
        appTheme.setImageView(R.id.image_report_by_category);
        appTheme.setImageView(R.id.image_trends);
        appTheme.setImageView(R.id.image_agenda);
        appTheme.setImageView(R.id.image_accounts);
        appTheme.setImageView(R.id.image_frequent_records);
        appTheme.setImageView(R.id.image_projections);
        appTheme.setImageView(R.id.image_settings);

        //TITULOS DE LA FICHA
        appTheme.setTextView(R.id.title_add_income);
        appTheme.setTextView(R.id.title_add_expense);
        appTheme.setTextView(R.id.title_transfer);
        appTheme.setTextView(R.id.title_movement_list);
        appTheme.setTextView(R.id.title_budgets);
        appTheme.setTextView(R.id.title_report_by_date);
        appTheme.setTextView(R.id.title_report_by_category);
        appTheme.setTextView(R.id.title_trends);
        appTheme.setTextView(R.id.title_agenda);
        appTheme.setTextView(R.id.title_accounts);
        appTheme.setTextView(R.id.title_frequent_records);
        appTheme.setTextView(R.id.title_projections);
        appTheme.setTextView(R.id.title_settings);

        //TEXTOS DE LA FICHA
        TextView textAdd_income = appTheme.setTextView(R.id.text_add_income);
        appTheme.setTextView(R.id.text_add_expense);
        appTheme.setTextView(R.id.text_transfer);
        TextView textMovementList = appTheme.setTextView(R.id.text_movement_list);
        appTheme.setTextView(R.id.text_budgets);
        appTheme.setTextView(R.id.text_report_by_date);
        appTheme.setTextView(R.id.text_report_by_category);
        appTheme.setTextView(R.id.text_trends);
        appTheme.setTextView(R.id.text_agenda);
        appTheme.setTextView(R.id.text_accounts);
        appTheme.setTextView(R.id.text_frequent_records);
        appTheme.setTextView(R.id.text_projections);
        appTheme.setTextView(R.id.text_settings);

        //LISTENERS
        textAdd_income.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                //CUENTA HASTA 3 Y LUEGO ACTIVA LA OPCION REMPLAZAR Y QUITAR ESPACIO FINAL (GASTOS/CATEGORIAS)
                counter++;
                // Taps 1 and 2 do nothing. Tap 3 and every later tap open the confirm dialog
                // again.
                if (counter >= 3) {
                    replaceDialog();
                }
            }
        });

        textMovementList.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                //CUENTA HASTA 3 Y LUEGO MUESTRA EL DIALOGO DE FILTROS
                filterCount++;
                // Same threshold as the add-income counter, but counted separately, so taps on one
                // text do not advance the other.
                if (filterCount >= 3) {
                    filterDialog();
                }
            }
        });

        return view;
    }

    //DIALOGO QUE PREGUNTA SI SE QUIERE BORRAR EL ESPACIO FINAL
    private void replaceDialog()
    {
        if (!activity.isFinishing())
        {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            TextView  textBody   = dialog.setTextDialog(R.id.textBody);
            Button buttonOk      = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel  = dialog.setButtonDialog(R.id.buttonCancel);

            textBody.setText("Remove last space in all categories?");

            //LISTENER BOTON OK
            buttonOk.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // A new task is created per click because an `AsyncTask` instance can be
                    // executed only once.
                    processTask task = new processTask();
                    task.execute();
                    dlg.dismiss();
                }
            });

            //BOTON CANCELAR CONSULTA
            buttonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    //DIALOGO QUE ACTIVA O DESACTIVA LOS FILTROS DE LA LISTA DE MOVIMIENTOS
    private void filterDialog()
    {
        if (!activity.isFinishing())
        {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            TextView  textBody   = dialog.setTextDialog(R.id.textBody);
            Button buttonOk      = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel  = dialog.setButtonDialog(R.id.buttonCancel);

            // The confirm buttons are relabelled so OK means enable and Cancel means disable. Each
            // button writes a value before closing.
            buttonOk.setText("Enable");
            buttonCancel.setText("Disable");
            textBody.setText("Enable or disable filters from the list of movements?");

            //LISTENER BOTON OK
            buttonOk.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // Stores the literal "si" for enable and "no" for disable, as strings rather
                    // than a boolean.
                    preferences.edit().putString("filters_list", "si").apply();
                    dlg.dismiss();
                }
            });

            //BOTON CANCELAR CONSULTA
            buttonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    preferences.edit().putString("filters_list", "no").apply();
                    dlg.dismiss();
                }
            });

            dlg.show();
        }
    }

    //ASYNC TASK
    public class processTask extends AsyncTask<Void, Void, Void> {

        /**
         * Opened in `onPreExecute` and used by both `doOperation` calls in the background.
         */
        private Database database;
        private ProgressDialog progressDialog;
        /**
         * Counts only rows whose trailing space was removed; the renames in `updateChange` do not
         * add to it. The count covers both tables together.
         */
        private int operations = 0;
        private String changes = "";

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            // `onPreExecute` runs on the UI thread, so the non-cancelable progress dialog is up
            // before any background work starts.
            database           = new Database(context);
            Function func         = new Function(context);
            progressDialog     = new ProgressDialog(context);
            progressDialog.setTitle(func.getstr(R.string.dialog_progress));
            progressDialog.setMessage(func.getstr(R.string.message_progress_04));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // MOVIMIENTOS is processed fully before CATEGORIAS, and each table is trimmed before
            // its renames run.
            doOperation("MOVIMIENTOS");
            doOperation("CATEGORIAS");

            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);

            // `onPostExecute` runs on the UI thread after both tables are done, so it can close
            // the progress dialog and show the total.
            progressDialog.dismiss();

            //DIALOGO DE INFORMACION
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_information);

            TextView text = dialog.setTextDialog(R.id.textLine1);
            text.setText("The application found: " + operations + " records with a space in the end. \nAll records have been corrected!");
            Button buttonOk = dialog.setButtonDialog(R.id.buttonOk);

            //LISTENER BOTON OK
            buttonOk.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dlg.dismiss();
                }
            });

            dlg.show();
        }

        private void doOperation(String TABLE)
        {
            //OBTENGO TODOS LOS REGISTROS DE LA TABLA
            Cursor record = database.getCursor("SELECT * FROM " + TABLE);
            int category_id;
            String name;

            //ITERO POR TODOS LOS REGISTROS
            if (record.moveToFirst())
            {
                do
                {
                    category_id = record.getInt(record.getColumnIndex("_id"));
                    name        = record.getString(record.getColumnIndex("categoria"));

                    // Takes the last character; an empty name yields "" so `substring` is never
                    // called on it.
                    String subString = name.isEmpty() ? "" : name.substring(name.length() - 1, name.length());

                    if (subString.equals(" "))
                    {
                        //REMPLAZO EL REGISTRO
                        name = name.substring(0, name.length() - 1);
                        // Each trimmed row is saved by its `_id` while iteration continues over
                        // the already-open cursor.
                        updateCategory(TABLE, category_id, name);
                    }

                }while(record.moveToNext());

            }
            // The cursor is closed before the renames, which go through separate update calls.
            record.close();

            //REEMPLAZO NOMBRES DE CATEGORIA
            String newChange;
            String currenChange;

            // Fixed exact-value renames applied after trimming. Running them after trimming means
            // a value that had a trailing space now matches. Two different old spellings map to
            // the same new name "Carro", so both end up merged.
            newChange = "Tobias";
            currenChange = "Gastos Tobias";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Marta";
            currenChange = "Gastos Marta";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Clara";
            currenChange = "Gastos Clara";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Niñera";
            currenChange = "Gastos Niñera";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Hugo";
            currenChange = "Gastos Hugo";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Mateo";
            currenChange = "Gastos Mateo";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Salud";
            currenChange = "Gastos Salud";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Carro";
            currenChange = "Gastos carro";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Carro";
            currenChange = "carro";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Casa";
            currenChange = "Gastos casa";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Financieros";
            currenChange = "Gastos Financieros";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Moto gastos";
            currenChange = "Gastos moto";
            updateChange(TABLE,currenChange, newChange);

            newChange = "Transportes gastos";
            currenChange = "Gastos transportes";
            updateChange(TABLE,currenChange, newChange);
        }

        /**
         * Writes a single row by id through `database.save` and advances the trimmed-row counter
         * shown in the final report.
         */
        public void updateCategory(String table, int id, String category)
        {
            ContentValues values = new ContentValues();
            values.put("categoria", category);
            database.save(table, id, values);
            operations ++;
        }

        /**
         * Sets `categoria` to the new name on every row of the table whose current value equals
         * `current_category` exactly. Nothing is counted, so renamed rows do not appear in the
         * report.
         */
        public void updateChange(String table, String current_category, String new_category)
        {
            database.update(table, "categoria", new_category, "categoria" + " = '" + current_category + "'");
        }
    }
}
