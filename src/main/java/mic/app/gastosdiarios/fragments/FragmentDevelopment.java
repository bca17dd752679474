/*
 * Builds a themed screen with three buttons for reaching the developer: the FAQ button opens a
 * link, the suggestions button asks a question first, and the translations button opens a
 * translation form. In the suggestions flow, OK on the question leads to a mail form, while Cancel
 * opens the same link as the FAQ button. The translation form lets the user pick a text from
 * `func.getFieldList()`, edit it, and mail the original and edited versions. Each dialog method
 * calls `buildDialog` first and then fetches that layout's views through the same `CustomDialog`.
 * Each one also returns at once if the activity is finishing.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentDevelopment extends Fragment  {

    /**
     * Helper used for the link, resource strings, device info, the body text watcher and the list
     * of texts to translate.
     */
    private Function func;
    /**
     * Captured in `onAttach`; `onCreateView` passes it to `CustomDialog`, and every dialog method
     * checks `isFinishing()` on it before showing anything.
     */
    private Activity activity;
    private CustomDialog dialog;
    /**
     * Static, so it is shared by all instances. It is assigned in `onCreateView`, which the
     * fragment lifecycle runs before `onResume` passes it to `SetAnalytics`.
     */
    private static Context context;
    /**
     * Text last picked from the list in the translation form; it starts empty. It lives on the
     * fragment, so it keeps its value between openings of the form, and the send check compares
     * the edited text against it.
     */
    private String originalString = "";

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Stored here so it is ready when `onCreateView` builds the `CustomDialog`.
        activity = getActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reports the screen by its simple class name on every resume, not only on first display.
        new SetAnalytics(context, activity, this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_development, container, false);

        // Taken from the container, so this relies on the fragment being inflated into a parent
        // view.
        context   = container.getContext();
        func      = new Function(context);
        dialog    = new CustomDialog(context, activity);
        Theme appTheme = new Theme(context, view);

        //SCROLLVIEW
        appTheme.setScrollMain(R.id.scrollMain);

        //TEXTVIEWS
        appTheme.setTextView(R.id.text0);
        appTheme.setTextView(R.id.text1);
        appTheme.setTextView(R.id.text2);
        appTheme.setTextView(R.id.text3);
        appTheme.setTextView(R.id.text4);

        //BUTTONS
        Button buttonFAQ          = appTheme.setButton(R.id.buttonFAQ);
        Button buttonSuggestions  = appTheme.setButton(R.id.buttonSuggestions);
        Button buttonTranslations = appTheme.setButton(R.id.buttonTranslations);

        //CONTRIBUTIONS
        appTheme.setHeaderText(R.id.textContributions);

        appTheme.setCellNormal(R.id.textElment1);
        appTheme.setCellNormal(R.id.textElment2);
        appTheme.setCellNormal(R.id.textElment3);
        appTheme.setCellNormal(R.id.textElment4);
        appTheme.setCellNormal(R.id.textElment5);
        appTheme.setCellNormal(R.id.textElment6);
        appTheme.setCellNormal(R.id.textElment7);
        appTheme.setCellNormal(R.id.textElment8);
        appTheme.setCellNormal(R.id.textElment9);

        //LISTENERS
        buttonFAQ.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                func.openLink();
            }
        });

        buttonSuggestions.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Suggestions go through a confirm question before the mail form is shown.
                dialogReadFAQ();
            }
        });

        buttonTranslations.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                dialogTranslations();
            }
        });

        return view;
    }

    private void dialogReadFAQ()
    {
        if (!activity.isFinishing())
        {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

            TextView  text       = dialog.setTextDialog(R.id.textBody);
            Button buttonOk      = dialog.setButtonDialog(R.id.buttonOk);
            Button buttonCancel  = dialog.setButtonDialog(R.id.buttonCancel);

            text.setText(R.string.message_question_14);

            //LISTENER BOTON OK
            buttonOk.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dlg.dismiss();
                    // Closes the question first, then builds the mail form as a separate dialog.
                    dialogSuggestions();
                }
            });

            //BOTON CANCELAR CONSULTA
            buttonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dlg.dismiss();
                    // Cancel does more than close the question: it opens the same link as the FAQ
                    // button.
                    func.openLink();
                }
            });

            dlg.show();
        }
    }

    private void dialogSuggestions()
    {
        if (!activity.isFinishing())
        {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_send_gmail);

            TextView textGmail   = dialog.setTextDialog(R.id.textGmail);
            TextView textSendTo  = dialog.setTextDialog(R.id.textSendTo);

            //OCULTO LA LAYOUT ASUNTO
            View layoutSubject = dlg.findViewById(R.id.layoutSubject);
            // The subject row is hidden because the mail subject is always filled from the app
            // name and version.
            layoutSubject.setVisibility(View.GONE);

            EditText editSendTo = dialog.setEditDialog(R.id.editSendTo);
            // The recipient is fixed from a resource and the field is disabled, so the user can
            // only see it.
            editSendTo.setText(R.string.developer_email);
            editSendTo.setEnabled(false);

            EditText editBody  = dialog.setEditDialog(R.id.editBody);

            Button buttonSend   = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
            // Send starts disabled. The watcher from `func.getWatcher` is given both the body
            // field and this button, and it decides when the button is enabled.
            buttonSend.setEnabled(false);

            editBody.addTextChangedListener(func.getWatcher(editBody, buttonSend));

            //BOTON ENVIAR DATOS
            buttonSend.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The device info is appended after a blank line; for example, a body of "Hi"
                    // becomes "Hi\n \n" followed by the device info.
                    String message = editBody.getText().toString() + "\n \n" + func.getDeviceInfo();

                    //ENVIAR CORREO
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[] {func.getstr(R.string.developer_email)});
                    email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion());
                    email.putExtra(Intent.EXTRA_TEXT, message);
                    // The `message/rfc822` type makes the chooser offer mail apps. The chooser is
                    // titled with the app name.
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));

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

    private void dialogTranslations()
    {
        if (!activity.isFinishing())
        {
            final Dialog dlg = dialog.buildDialog(R.layout.dialog_translate);

            TextView   text1          = dialog.setTextDialog(R.id.text1);
            TextView text2           = dialog.setTextDialog(R.id.text2);
            // A `TextView` acting as a spinner: tapping it opens a list dialog instead of a
            // dropdown.
            final TextView spinnerString = dialog.setSpinnerDialog(R.id.spinnerString);
            final EditText editString = dialog.setEditDialog(R.id.editString);
            Button buttonSend        = dialog.setButtonDialog(R.id.buttonSend);
            Button buttonCancel      = dialog.setButtonDialog(R.id.buttonCancel);

            //LISTENER BOTON SPINNER
            spinnerString.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (!activity.isFinishing())
                    {
                        //BUILD LA LISTA CON LOS TEXTOS A TRADUCIR
                        final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);

                        // The list is fetched again on every tap, so it reflects the current field
                        // list each time.
                        final List<String> list  = func.getFieldList();

                        //OBTENGO EL OBJETO
                        ListView listChoice = dlg.findViewById(R.id.listView);

                        //CREO EL ADAPTADOR
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(dlg.getContext(), android.R.layout.simple_list_item_1, list);
                        listChoice.setAdapter(arrayAdapter);

                        //LISTENER DE LA LISTA
                        listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                //OBTENGO EL VALOR DE LA POSICION PULSADA
                                originalString = list.get(position);
                                // The picked text goes both into `originalString` and into the
                                // edit field, so the user edits a copy and the original stays
                                // available for the comparison and the mail.
                                editString.setText(originalString);

                                dlg.dismiss();
                            }
                        });
                        dlg.show();
                    }
                }
            });

            //BOTON ENVIAR TRADUCCION
            buttonSend.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    String editedText = editString.getText().toString();

                    // Checks run in order: an empty edit shows attention 36, and unchanged text
                    // shows attention 15. In both cases the form stays open. If nothing was
                    // picked, `originalString` is "", so any non-empty text passes and is sent
                    // with '' as the original.
                    if (editedText.isEmpty())
                    {
                        dialog.createDialog(R.string.message_attention_36, "", R.layout.dialog_attention);
                    }
                    else if (originalString.equals(editString.getText().toString()))
                    {
                        dialog.createDialog(R.string.message_attention_15, "", R.layout.dialog_attention);
                    }
                    else
                    {
                        // For example, original "Save" and edit "Guardar" give the language
                        // string, then a newline, then `'Save' `, a newline, `->`, a newline and
                        // `'Guardar'`.
                        String message = func.getstr(R.string.lenguage) + "\n'"+ originalString + "' \n->\n" +"'"+ editString.getText().toString()+"'";

                        //ENVIAR CORREO
                        Intent email = new Intent(Intent.ACTION_SEND);
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{func.getstr(R.string.developer_email)});
                        // The subject is the app name and version plus a fixed suffix, which
                        // separates these mails from general suggestions.
                        email.putExtra(Intent.EXTRA_SUBJECT, func.getAppNameAndVersion() + " sugerencia de traducción");
                        email.putExtra(Intent.EXTRA_TEXT, message);
                        email.setType("message/rfc822");
                        startActivity(Intent.createChooser(email, func.getstr(R.string.app_name)));

                        // The form closes only after a mail is launched; validation failures leave
                        // it open for correction.
                        dlg.dismiss();
                    }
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
}
