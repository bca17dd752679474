/*
 * Lists backup files, each with an icon for where it is stored, a type label and a date line. The
 * origin given to the constructor applies to the whole list, and each row's text comes from its
 * RowFileBackup.
 */
package mic.app.gastosdiarios.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.Theme;

public class AdapterFileBackup extends ArrayAdapter<RowFileBackup> {
    /**
     * Origin codes matched in getView: 0 for device, 1 for Drive and 2 for Dropbox.
     */
    private static final int BACKUP_ON_DEVICE = 0;
    private static final int BACKUP_ON_DRIVE = 1;
    private static final int BACKUP_ON_DROPBOX = 2;
    private final Context context;
    private int origin;

    public AdapterFileBackup(Context context, List<RowFileBackup> objects, int fileOrigin) {
        super(context, R.layout.row_file, objects);
        this.context = context;
        origin = fileOrigin;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.row_file, null);
        }

        Theme appTheme = new Theme(context, convertView);
        appTheme.setRowRelativeLayout(R.id.layoutRow);
        ImageView imageBackup = convertView.findViewById(R.id.imageBackup);

        // Any other origin sets no image, so the view keeps whatever the inflated or recycled view
        // already shows.
        switch (origin)
        {
            case BACKUP_ON_DEVICE:
                imageBackup.setImageResource(R.drawable.database_device);
                break;
            case BACKUP_ON_DRIVE:
                imageBackup.setImageResource(R.drawable.database_drive);
                break;
            case BACKUP_ON_DROPBOX:
                imageBackup.setImageResource(R.drawable.database_dropbox);
                break;
        }

        TextView textBackup = appTheme.setRowText(R.id.textBackup);
        TextView textDate = appTheme.setRowText(R.id.textDate);

        RowFileBackup row = getItem(position);
        String time = row.getFileTime();

        textBackup.setTextColor(appTheme.getRowTextColor());
        textDate.setTextColor(appTheme.getRowTextColor());

        // An empty time shows only the date; otherwise the time goes on a second line under the
        // date.
        if (time.isEmpty())
            textDate.setText(row.getFileDate());
        else
            textDate.setText(row.getFileDate() + "\n" + time);

        textBackup.setText(row.getType());

        return convertView;
    }
}
