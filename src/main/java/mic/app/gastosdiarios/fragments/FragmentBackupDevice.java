/*
 * Shows the backup files that FileManager finds on the device in a themed list, and restores the
 * database from the file the user taps. onCreateView builds the view, reads the list once and then
 * picks a state. It shows a no-permission message when the stored preference denies file creation,
 * an empty-state message when the list is empty, and otherwise leaves the layout as inflated.
 * showView switches between those states by hiding the list and icon before showing the parts a
 * state needs.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FragmentBackupDevice extends Fragment {

    /**
     * Selectors passed to showView; VIEW_UPDATE_BUTTON has no case there, so passing it would only
     * hide the list and the icon.
     */
    public static final int VIEW_UPDATE_BUTTON = 0;
    public static final int VIEW_NO_FILES = 1;
    public static final int VIEW_FILE_LIST = 2;
    public static final int VIEW_NO_PERMISSION = 3;

    private Context context;
    private Activity activity;
    private SharedPreferences preferences;
    private ListView listBackups;
    private ImageView imageFace;
    private TextView textMessage;
    private FileManager fileManager;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the FileManager built in onCreateView, which runs after onAttach in the
        // fragment lifecycle.
        activity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        // The context comes from the parent container, so this needs a non-null container.
        context = container.getContext();
        fileManager = new FileManager(context, activity);
        View view = inflater.inflate(R.layout.fragment_backups, container, false);
        Theme appTheme = new Theme(context, view);
        Function func = new Function(context);
        preferences = func.getSharedPreferences();
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutMain);
        relativeLayout.setBackgroundColor(appTheme.getCardviewBackgroundColor());
        // Read once per view; the listener below indexes this same list, so a tapped position maps
        // to the row the adapter shows there.
        final List<RowFileBackup> list = fileManager.getListBackups();
        listBackups = appTheme.setListView(R.id.listBackups, 1);
        listBackups.setAdapter(new AdapterFileBackup(context, list, 0));
        listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                RowFileBackup row = list.get(position);
                fileManager.restoreDatabase(row.getFile(), "device");
            }
        });

        imageFace = (ImageView) view.findViewById(R.id.imageFace);
        appTheme.changeDrawableColor(imageFace, appTheme.getTextColor());
        imageFace = (ImageView) view.findViewById(R.id.imageFace);
        appTheme.changeDrawableColor(imageFace, appTheme.getTextColor());
        textMessage = (TextView) view.findViewById(R.id.textMessage);
        // A missing preference counts as permission granted.
        boolean permission = preferences.getBoolean("permission_to_create_files", true);
        if(!permission) {
            showView(VIEW_NO_PERMISSION);
        } else {
            // With permission and at least one file, showView is not called and the list keeps the
            // visibility set in the layout.
            if(list.isEmpty()) {
                showView(VIEW_NO_FILES);
            }
        }
        return view;
    }

    private void showView(int view) {
        // Hiding first lets each case turn on only what it needs; textMessage is not reset here,
        // so states that don't touch it keep its earlier visibility and text.
        listBackups.setVisibility(View.GONE);
        imageFace.setVisibility(View.GONE);
        switch (view) {
            case VIEW_NO_FILES:
                imageFace.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.VISIBLE);
                textMessage.setText(R.string.database_no_backup);
                break;
            case VIEW_FILE_LIST:
                listBackups.setVisibility(View.VISIBLE);
                break;
            // Unlike VIEW_NO_FILES, this keeps the layout's text: the storage permission is needed.
            case VIEW_NO_PERMISSION:
                imageFace.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.VISIBLE);
                break;
        }
    }

}
