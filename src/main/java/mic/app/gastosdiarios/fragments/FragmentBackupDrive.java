/*
 * Lets the user fetch the list of backup files stored on Google Drive and restore the database
 * from the one tapped. The search button, for PRO users only, switches to a progress state and
 * starts the GetFileListFromDrive activity; other users get a license dialog. The list is filled
 * from outside through the static setAdapterListBackups, which stores the rows the click listener
 * reads, and the display state is changed through the static showView. On open, the view shows
 * either the search button or, if the stored preference denies file creation, a no-permission
 * message.
 */
package mic.app.gastosdiarios.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterFileBackup;
import mic.app.gastosdiarios.drive.GetFileListFromDrive;
import mic.app.gastosdiarios.files.FileManager;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

/**
 * Lists backups on Drive and restores the one tapped. Views are static so setAdapterListBackups
 * and showView work without an instance, but only after onCreateView has set them. They point at
 * the most recently created view, and are let go when that view is destroyed; until a new view
 * sets them, both calls do nothing.
 */
public class FragmentBackupDrive extends Fragment {

    /**
     * States for showView; each one leaves only its own widgets visible among the button, progress
     * bar, list and icon.
     */
    public static final int VIEW_UPDATE_BUTTON = 0;
    public static final int VIEW_PROGRESS = 1;
    public static final int VIEW_FILE_LIST = 2;
    public static final int VIEW_NO_PERMISSION = 3;

    private Context context;
    private Activity activity;
    private static ListView listBackups;
    private static Button buttonSearch;
    private static ImageView imageFace;
    private static TextView textMessage;
    private static ProgressBar progressAction;
    /**
     * Starts empty and is replaced in setAdapterListBackups together with the adapter, so list
     * positions and these rows stay aligned.
     */
    private static List<RowFileBackup> listFiles = new ArrayList<>();
    private FileManager fileManager;
    private SharedPreferences preferences;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Used for FileManager, the Drive activity intent and dialogs; onAttach runs before
        // onCreateView, so it is set by then.
        activity = getActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        context = container.getContext();
        View view = inflater.inflate(R.layout.fragment_backups, container, false);
        Theme appTheme = new Theme(context, view);
        final Function func = new Function(context);
        fileManager = new FileManager(context, activity);
        preferences = func.getSharedPreferences();
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutMain);
        relativeLayout.setBackgroundColor(appTheme.getCardviewBackgroundColor());
        progressAction = (ProgressBar) view.findViewById(R.id.progressAction);
        listBackups = appTheme.setListView(R.id.listBackups, 1);
        listBackups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                // Reads the static list at tap time, so it always uses the rows from the last
                // setAdapterListBackups call that reached a live view.
                RowFileBackup row = listFiles.get(position);
                fileManager.restoreDatabase(row.getFile(), "drive");
            }
        });

        buttonSearch = setButton(appTheme, R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(func.isPRO()) {
                    // The progress state stays until showView is next called; nothing in this
                    // class switches it back.
                    showView(VIEW_PROGRESS);
                    Intent intent = new Intent(activity, GetFileListFromDrive.class);
                    context.startActivity(intent);
                } else {
                    CustomDialog dialog = new CustomDialog(context, activity);
                    dialog.dialogLicenseRequired();
                }
            }
        });

        imageFace = (ImageView) view.findViewById(R.id.imageFace);
        appTheme.changeDrawableColor(imageFace, appTheme.getTextColor());
        textMessage = (TextView) view.findViewById(R.id.textMessage);
        // A missing preference counts as permission granted, so the search button is shown.
        boolean permission = preferences.getBoolean("permission_to_create_files", true);
        if(!permission) {
            showView(VIEW_NO_PERMISSION);
        } else {
            showView(VIEW_UPDATE_BUTTON);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A newer view may already hold the static fields; only this view's own are let go.
        if (listBackups == getView().findViewById(R.id.listBackups)) {
            listBackups = null;
            buttonSearch = null;
            imageFace = null;
            textMessage = null;
            progressAction = null;
        }
    }

    private Button setButton(Theme appTheme, int id) {
        Button button = appTheme.setButton(id);
        button.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.drive_medium, 0, 0);
        button.setText(R.string.search_on_drive);
        Resources resources = getResources();
        float scale = resources.getDisplayMetrics().density;
        // Converts 20dp to pixels, rounding to nearest: at density 2.0, 20*2.0+0.5 = 40.5
        // truncates to 40, giving 40px sides and 20px top and bottom; at density 1.5 it is 30px
        // and 15px.
        int dpAsPixels = (int) (20 * scale + 0.5f);
        button.setPadding(dpAsPixels, dpAsPixels/2, dpAsPixels, dpAsPixels/2);
        return button;
    }

    public static void setAdapterListBackups(AdapterFileBackup adapter, List<RowFileBackup> listRows) {
        // With no live view the call is dropped, and the rows are dropped with it because
        // listFiles is not updated.
        if (listBackups == null) return;
        listBackups.setAdapter(adapter);
        listFiles = listRows;
        // This only hides the message; the list itself becomes visible through
        // showView(VIEW_FILE_LIST).
        textMessage.setVisibility(View.GONE);
    }

    public static void showView(int view) {
        // All widget fields are set and cleared together, so checking the list stands for all of
        // them.
        if (listBackups == null) return;
        // textMessage is not hidden here; only VIEW_NO_PERMISSION changes it, so other states keep
        // whatever visibility it had.
        buttonSearch.setVisibility(View.GONE);
        progressAction.setVisibility(View.GONE);
        listBackups.setVisibility(View.GONE);
        imageFace.setVisibility(View.GONE);
        switch (view) {
            case VIEW_UPDATE_BUTTON:
                buttonSearch.setVisibility(View.VISIBLE);
                break;
            case VIEW_PROGRESS:
                progressAction.setVisibility(View.VISIBLE);
                break;
            case VIEW_FILE_LIST:
                listBackups.setVisibility(View.VISIBLE);
                break;
            case VIEW_NO_PERMISSION:
                imageFace.setVisibility(View.VISIBLE);
                textMessage.setVisibility(View.VISIBLE);
                break;
        }
    }

}
