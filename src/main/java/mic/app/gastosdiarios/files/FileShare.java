/*
 * Builds a file from the app's data, lets the user pick its format and destination in a dialog,
 * then writes it and sends it to device storage, Gmail, Dropbox or Google Drive. Each public
 * setter fills the shared fields (from, title, fileName, format, the header and row lists, and the
 * four File paths) and then calls dialogShare, so those fields must be set before the dialog
 * opens. On Send, isEverythingOK writes the temp file as XLS through jxl or as CSV when an export
 * is pending, and sendFile passes that temp file to the chosen destination. Format and destination
 * choices are stored in SharedPreferences so the next dialog starts from them, and file details
 * reach the Gmail and Drive activities through preferences too.
 */
package mic.app.gastosdiarios.files;

import android.Manifest.permission;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.StaleDataException;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import jxl.SheetSettings;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterImageText;
import mic.app.gastosdiarios.analytics.SetAnalytics;
import mic.app.gastosdiarios.drive.UploadFileToDrive;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.gmail.GmailApi;
import mic.app.gastosdiarios.rows.RowExport;
import mic.app.gastosdiarios.rows.RowImageText;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;

public class FileShare {

	private TextView textFileName, spinnerSendTo, spinnerFormat;
	private ImageView imageFormat, imageShare;
	
	/**
	 * subtitle starts empty so that writeCurrentDate can test it with equals. Only the agenda
	 * setters assign it, and once writeCurrentDate fills it with the current date, later exports
	 * from the same instance reuse that text.
	 */
	private String from, sendTo, fileName, title, format, subtitle = "";
	/**
	 * listExport holds typed rows for the XLS writer and the totals. listCSV holds the same rows
	 * already turned into strings for the CSV writer.
	 */
	private List<RowExport> listExport = new ArrayList<>();
	private List<String[]> listCSV = new ArrayList<>();
	private List<String> listHeaders;
	/**
	 * sd is the external storage root. sdFile and sdDir point into the app folder under it, and
	 * tmpFile and tmpDir point into its temp subfolder. Files are always written to tmpFile first,
	 * and only the device option copies them on to sdFile.
	 */
	private File sd, sdFile, sdDir, tmpFile, tmpDir;

	private Function func;
	private CustomDialog dialog;
	private SharedPreferences preferences;
	/**
	 * UPLOAD_FILE and SHARE_CELLPHONE both equal 0. The SHARE_ values are also the row positions
	 * in getListWaysToShare, so their order must match the rows added there.
	 */
	private static final int UPLOAD_FILE = 0, SHARE_CELLPHONE = 0, SHARE_MAIL = 1, SHARE_DROPBOX = 2, SHARE_GOOGLE_DRIVE = 3;
	private int shareWay = SHARE_CELLPHONE;
	private Context context;
	private Activity activity;
	private FileManager fileManager;
	/**
	 * True for spreadsheet exports, false for the database backup; when false, isEverythingOK
	 * writes nothing and the existing file at tmpFile is sent as it is.
	 */
	private boolean exportFile;
	private SetAnalytics analytics;


	/**
	 * Restores the last destination label, falling back to the first entry of ways_to_share, and
	 * the last share way, defaulting to SHARE_CELLPHONE. The permission check runs last and only
	 * asks; it does not wait for the user's answer.
	 */
	public FileShare(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		func = new Function(context);
		dialog = new CustomDialog(context, activity);
		preferences = func.getSharedPreferences();
		sendTo = preferences.getString("share_send_to", getShareDefault());
		shareWay = preferences.getInt("share_way", SHARE_CELLPHONE);
		fileManager = new FileManager(context, activity);
		sd = Environment.getExternalStorageDirectory();
		analytics = new SetAnalytics(context, activity, this.getClass().getSimpleName());
		reviewWritePermission();
	}

	/**
	 * Runtime permission requests exist only from API 23 (M) upward. Below that, the manifest
	 * grant applies and nothing is asked. The request uses code 0.
	 */
	private void reviewWritePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = ContextCompat.checkSelfPermission(activity, permission.WRITE_EXTERNAL_STORAGE);
			if (result != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, new String[]{permission.WRITE_EXTERNAL_STORAGE}, 0);
			}
		}
	}


	/**
	 * The temporary backup is created before the paths are set. The name "database.db" is what
	 * dialogShare checks to show the database icon and hide layoutShare. With exportFile false, no
	 * spreadsheet is written on Send.
	 */
	public void setFileBackup() {
		fileManager.createTemporalBackup();
		fileName = "database.db";
		sdFile = new File(sd, getAppDirectory() + "/" + fileName);
		sdDir = new File(sd, getAppDirectory());
		tmpFile = new File(sd, getAppDirectory() + "/temp/" + fileName);
		tmpDir = new File(sd, getAppDirectory() + "/temp");
		exportFile = false;
		setMimeType("application/x-sqlite3");
		analytics.setTracker("backup", "export_file_category");
		dialogShare();
	}

	/**
	 * fileName is the list label, an underscore, a 14-digit timestamp from getDateTimeName, and
	 * the format in lower case, so "XLS" gives a ".xls" suffix. getListExport runs first and
	 * restores the cursor position; getListCSV then leaves the cursor past the last row.
	 */
	public void setFileExcelFromMovementList(Cursor cursor) {
		format = preferences.getString("share_format", "XLS");
		from = "movement_list";
		title = func.getstr(R.string.title_activity_movement_list);
		fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = getHeaders();
		listExport = getListExport(cursor);
		listCSV = getListCSV(cursor);
		analytics.setTracker("file_from_list", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	public void setFileExcelFromReportByDate(String title, int viewType, List<String[]> listCSV, List<RowExport> listExport) {
		// Column 0 stays blank above the row number. With viewType 0 the headers become blank,
		// category, income, expense, description (five columns, layout report_by_date_day);
		// otherwise they are blank, period, income, expense (four columns, layout report_by_date).
		List<String> headers = new ArrayList<>(Arrays.asList("", getHeader(R.string.add_period), getHeader(R.string.add_income), getHeader(R.string.add_expense)));
		if (viewType == 0) {
			headers.set(1, getHeader(R.string.add_category));
			headers.add(getHeader(R.string.add_description));
			from = "report_by_date_day";
		} else {
			from = "report_by_date";
		}
		format = preferences.getString("share_format", "XLS");
		this.title = title;
		fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = headers;
		this.listExport = listExport;
		this.listCSV = listCSV;
		analytics.setTracker("file_from_reports_by_date", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	/**
	 * Takes ready-made rows. The three headers match the report_by_category branch of
	 * exportFileXLS: number, concept, amount.
	 */
	public void setFileExcelFromReportByCategory(String title, List<String[]> listCSV, List<RowExport> listExport) {
		format = preferences.getString("share_format", "XLS");
		from = "report_by_category";
		this.title = title;
		fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = new ArrayList<>(Arrays.asList("", getHeader(R.string.add_category), getHeader(R.string.add_amount)));
		this.listExport = listExport;
		this.listCSV = listCSV;
		analytics.setTracker("file_from_reports_by_category", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	/**
	 * Uses the same three headers as the category report, but the trends_by_category branch writes
	 * concept and category as labels in columns 0 and 1 and the amount in column 2.
	 */
	public void setFileExcelFromTrends(String title, List<String[]> listCSV, List<RowExport> listExport) {
		format = preferences.getString("share_format", "XLS");
		from = "trends_by_category";
		this.title = title;
		fileName = func.getstr(R.string.trend) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = new ArrayList<>(Arrays.asList("", getHeader(R.string.add_category), getHeader(R.string.add_amount)));
		this.listExport = listExport;
		this.listCSV = listCSV;
		analytics.setTracker("file_from_trends", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	/**
	 * The four headers line up with the projections branch: period number, date, income and
	 * expense. The third header reads average, but that column is filled from getIncome.
	 */
	public void setFileExcelFromProjections(List<String[]> listCSV, List<RowExport> listExport) {
		format = preferences.getString("share_format", "XLS");
		from = "projections";
		title = func.getstr(R.string.title_activity_projections);
		fileName = func.getstr(R.string.report) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = new ArrayList<>(Arrays.asList(getHeader(R.string.add_period), getHeader(R.string.add_date), getHeader(R.string.add_average), getHeader(R.string.add_amount)));
		this.listExport = listExport;
		this.listCSV = listCSV;
		analytics.setTracker("file_from_projections", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	/**
	 * The subtitle given here replaces the current-date line in row 1 of the spreadsheet. The four
	 * columns are day, income, expense and balance.
	 */
	public void setFileExcelFromAgenda(String subtitle, List<String[]> listCSV, List<RowExport> listExport) {
		format = preferences.getString("share_format", "XLS");
		from = "agenda";
		title = func.getstr(R.string.title_activity_agenda);
		this.subtitle = subtitle;
		fileName = func.getstr(R.string.month) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = new ArrayList<>(Arrays.asList(getHeader(R.string.day), getHeader(R.string.add_income), getHeader(R.string.add_expense), getHeader(R.string.add_balance)));
		this.listExport = listExport;
		this.listCSV = listCSV;
		analytics.setTracker("file_from_agenda", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	/**
	 * Same layout as the movement list, but the rows are read from a cursor here.
	 * setFileExcelAgendaDetail2 takes lists that were already built.
	 */
	public void setFileExcelAgendaDetail1(String subtitle, Cursor cursor) {
		format = preferences.getString("share_format", "XLS");
		from = "movement_list";
		title = func.getstr(R.string.title_activity_agenda) + " (" + func.getstr(R.string.detail) + ")";
		this.subtitle = subtitle;
		fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = getHeaders();
		listExport = getListExport(cursor);
		listCSV = getListCSV(cursor);
		analytics.setTracker("file_from_agenda_detail_1", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	public void setFileExcelAgendaDetail2(String subtitle, List<String[]> listCSV, List<RowExport> listExport) {
		format = preferences.getString("share_format", "XLS");
		from = "movement_list";
		title = func.getstr(R.string.title_activity_agenda) + " (" + func.getstr(R.string.detail) + ")";
		this.subtitle = subtitle;
		fileName = func.getstr(R.string.list) + "_" + getDateTimeName() + "." + format.toLowerCase();
		listHeaders = getHeaders();
		this.listExport = listExport;
		this.listCSV = listCSV;
		analytics.setTracker("file_from_agenda_detail_2", "export_file_category");
		setFileExcel();
		dialogShare();
	}

	
	//********************************* EXCEL FILES **********************************//
	private void setFileExcel() {
		// Rebuilds all four paths from the current fileName. For that reason updateFileFormat
		// calls it again after changing the extension; otherwise tmpFile would keep the old
		// suffix.
		sdFile = new File(sd, getAppDirectory() + "/" + fileName);
		sdDir = new File(sd, getAppDirectory());
		tmpFile = new File(sd, getAppDirectory() + "/temp/" + fileName);
		tmpDir = new File(sd, getAppDirectory() + "/temp");
		exportFile = true;
		setMimeType("application/vnd.ms-excel");
	}

	/**
	 * Eight headers, in the column order that getListCSV and the movement_list branch of
	 * exportFileXLS fill (0 to 7). The first is blank and sits above the running row number.
	 */
	private List<String> getHeaders() {
		List<String> headers = new ArrayList<>();
		headers.add("");
		headers.add(getHeader(R.string.add_date));
		headers.add(getHeader(R.string.add_time));
		headers.add(getHeader(R.string.add_account));
		headers.add(getHeader(R.string.add_category));
		headers.add(getHeader(R.string.add_income));
		headers.add(getHeader(R.string.add_expense));
		headers.add(getHeader(R.string.add_description));
		return headers;
	}
	
	/**
	 * Walks every cursor row from the first and numbers them from 1. The amount is placed in the
	 * income slot (index 5) or the expense slot (index 6), and the other slot stays empty. When
	 * the cursor is empty, the list is empty.
	 */
	private List<String[]> getListCSV(Cursor c) {
		List<String[]> list = new ArrayList<>();
		if (c.moveToFirst()) {
			int i = 1;
			do {
				String sign = c.getString(c.getColumnIndex("signo"));
				String amount = func.formatDouble(c.getDouble(c.getColumnIndex("cantidad")));
				String[] rows = {String.valueOf(i),
						c.getString(c.getColumnIndex("fecha")),
						c.getString(c.getColumnIndex("hora")),
						c.getString(c.getColumnIndex("cuenta")),
						c.getString(c.getColumnIndex("categoria")),
						"",	"",
						c.getString(c.getColumnIndex("detalle"))};
				// Only "+" counts as income. Any other sign, for example "-", puts the formatted
				// amount in the expense column.
				if (sign.equals("+")) {
					rows[5] = amount;
				} else {
					rows[6] = amount;
				}
				list.add(rows);
				i++;
			} while (c.moveToNext());
		}
		return list;
	}

	/**
	 * Builds typed rows from the same columns getListCSV reads. The amount goes to in or ex, and
	 * the other value stays 0, so the totals add correctly.
	 */
	private List<RowExport> getListExport(Cursor c) {
		List<RowExport> list = new ArrayList<>();
		try {
			// The caller's cursor position is saved and restored at the end, so a list adapter
			// that shares this cursor is not left on another row.
			int position = c.getPosition();
			if (c.moveToFirst()) {
				int i = 1;
				do {
					String date = c.getString(c.getColumnIndex("fecha"));
					String time = c.getString(c.getColumnIndex("hora"));
					String account = c.getString(c.getColumnIndex("cuenta"));
					String category = c.getString(c.getColumnIndex("categoria"));
					String detail = c.getString(c.getColumnIndex("detalle"));
					String sign = c.getString(c.getColumnIndex("signo"));
					double amount = c.getDouble(c.getColumnIndex("cantidad"));
					double in = 0, ex = 0;
					if (sign.equals("+")) {
						in = amount;
					} else {
						ex = amount;
					}
					list.add(new RowExport(i, date, time, account, category, detail, in, ex));
					i++;
				} while (c.moveToNext());
			}
			c.moveToPosition(position);
		} catch (StaleDataException ex) {
			dialog.createDialog(R.string.message_drive_13, ex.getMessage(), R.layout.dialog_attention);
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * Picks the icon: the database icon for the backup, otherwise the XLS or CSV icon. Any other
	 * format leaves the image at 0.
	 */
	private void dialogShare() {
		int image = 0;
		if (fileName.equals("database.db")) {
			image = R.drawable.database;
		} else {
			if (format.equals("XLS"))  image = R.drawable.xls_file;
			if (format.equals("CSV"))  image = R.drawable.csv_file;
		}
		// No dialog is built while the activity is finishing. Each picker below checks the same
		// condition.
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_share);
			dialog.setTextDialog(R.id.text1);
			dialog.setTextDialog(R.id.text2);
			dialog.setTextDialog(R.id.text3);
			textFileName = (TextView) dlg.findViewById(R.id.textFileName);
			spinnerSendTo = dialog.setSpinnerDialog(R.id.spinnerSendTo);
			spinnerFormat = dialog.setSpinnerDialog(R.id.spinnerFormat);
			imageFormat = (ImageView) dlg.findViewById(R.id.imageFile);
			imageShare = (ImageView) dlg.findViewById(R.id.imageShare);
			LinearLayout layoutShare = (LinearLayout) dlg.findViewById(R.id.layoutShare);
			Button buttonSend = dialog.setButtonDialog(R.id.buttonSend);
			Button buttonCancel = dialog.setButtonDialog(R.id.buttonCancel);
			spinnerSendTo.setText(sendTo);
			spinnerFormat.setText(format);
			textFileName.setText(fileName);
			imageFormat.setImageResource(image);
			imageShare.setImageResource(getShareResource());

			// For the backup, layoutShare is hidden and the format image is disabled, so the
			// format cannot be changed. The spinnerFormat view keeps its click listener.
			if (image == R.drawable.database) {  // database backup
				layoutShare.setVisibility(View.GONE);
				imageFormat.setEnabled(false);
			}

			// The destination text and its icon both open the destination picker, and the format
			// image and the format text both open the format picker.
			spinnerSendTo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListWaysToShare();
				}
			});

			imageFormat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListFormats();
				}
			});

			spinnerFormat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListFormats();
				}
			});

			imageShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getListWaysToShare();
				}
			});

			// The dialog closes whether or not the checks pass. Any failure has already been
			// reported by its own dialog inside isEverythingOK.
			buttonSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isEverythingOK()) {
						sendFile();
					}
					dlg.dismiss();
				}
			});

			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * Offers exactly two rows. The chosen row's text ("XLS" or "CSV") becomes the new format, and
	 * its drawable becomes the format icon.
	 */
	private void getListFormats() {
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			final List<RowImageText> listImageText = new ArrayList<>();
		 	listImageText.add(new RowImageText("XLS", R.drawable.xls_file));
			listImageText.add(new RowImageText("CSV", R.drawable.csv_file));
			ListView listChoice =(ListView)dlg.findViewById(R.id.listView);
			listChoice.setAdapter(new AdapterImageText(context, listImageText, false));
			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					RowImageText row = listImageText.get(position);
					updateFileFormat(row.getText(), row.getResource());
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}
	
	/**
	 * Replaces everything after the first dot. For example, "List_" plus a 14-digit stamp plus
	 * ".xls" becomes the same name ending in ".csv" when "CSV" is picked. The paths are rebuilt
	 * afterwards so tmpFile follows the new name.
	 */
	private void updateFileFormat(String format, int resource) {
		this.format = format;
		imageFormat.setImageResource(resource);
		int indexDot = fileName.indexOf(".");
		fileName = fileName.substring(0, indexDot + 1) + this.format.toLowerCase();
		saveChanges();
		setFileExcel();
		textFileName.setText(fileName);
		spinnerFormat.setText(this.format);
	}

	/**
	 * Takes entries 0, 2, 3 and 4 of ways_to_share and skips entry 1. Positions 0 to 3 in this
	 * list then equal SHARE_CELLPHONE, SHARE_MAIL, SHARE_DROPBOX and SHARE_GOOGLE_DRIVE, which the
	 * click handler relies on.
	 */
	private void getListWaysToShare() {
		if (!activity.isFinishing()) {
			final Dialog dlg = dialog.buildDialog(R.layout.dialog_listview);
			List<String> list = func.getListFromResource(R.array.ways_to_share);
			final List<RowImageText> listImageText = new ArrayList<>();
			listImageText.add(new RowImageText(list.get(0), R.drawable.cellphone_medium));
		 	listImageText.add(new RowImageText(list.get(2), R.drawable.gmail_medium));
		 	listImageText.add(new RowImageText(list.get(3), R.drawable.dropbox_medium));
		 	listImageText.add(new RowImageText(list.get(4), R.drawable.drive_medium));
			ListView listChoice = (ListView) dlg.findViewById(R.id.listView);
			listChoice.setAdapter(new AdapterImageText(context, listImageText, false));
			listChoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list position is stored directly as the share way, so the order of the
					// rows above must follow the SHARE_ constants.
					shareWay = position;
					RowImageText row = listImageText.get(position);
					imageShare.setImageResource(row.getResource());
					sendTo = row.getText();
					spinnerSendTo.setText(sendTo);
					saveChanges();
					dlg.dismiss();
				}
			});
			dlg.show();
		}
	}

	/**
	 * Persists the name, destination label, format and share way together. The constructor and the
	 * setters read some of these back on the next export.
	 */
	private void saveChanges() {
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("share_file_name", fileName);
		edit.putString("share_send_to", sendTo);
		edit.putString("share_format", format);
		edit.putInt("share_way", shareWay);
		edit.apply();
	}
	
	/**
	 * Maps the four share ways to their icons. Any other value returns 0.
	 */
	private int getShareResource() {
		int resource = 0;
		if (shareWay == SHARE_CELLPHONE)  resource = R.drawable.cellphone;
		if (shareWay == SHARE_MAIL)  resource = R.drawable.gmail;
		if (shareWay == SHARE_DROPBOX)  resource = R.drawable.dropbox;
		if (shareWay == SHARE_GOOGLE_DRIVE)  resource = R.drawable.drive;
		return resource;
	}

	/**
	 * Only a PRO licence can send; otherwise a licence dialog is shown. The device option copies
	 * tmpFile into the app folder, while the mail, Dropbox and Drive options use tmpFile directly.
	 */
	private void sendFile() {
		if (!func.isPRO()) {
			dialog.dialogLicenseRequired();
		} else {
			switch (shareWay) {
				case SHARE_CELLPHONE:
					analytics.setTracker("cellphone", "export_file_to");
					saveTempFile();
					break;
				case SHARE_MAIL:
					analytics.setTracker("gmail", "export_file_to");
					attachToGmail(tmpFile);
					break;
				case SHARE_DROPBOX:
					analytics.setTracker("dropbox", "export_file_to");
					uploadToDropbox(tmpFile);
					break;
				case SHARE_GOOGLE_DRIVE:
					analytics.setTracker("google_drive", "export_file_to");
					uploadToDrive(tmpFile);
					break;
			}
			// The last-backup date is recorded after every share way, spreadsheet exports
			// included, but only on the PRO path.
			preferences.edit().putString("date_last_backup", func.getDate()).apply();
		}
	}

	/**
	 * Copies the temp file into the app folder and shows the destination path in either an
	 * information dialog or an attention dialog, depending on the copy result.
	 */
	private void saveTempFile() {
		boolean saved = fileManager.copyFile(tmpFile, sdFile);
		if (saved) {
			dialog.createDialog(R.string.message_information_04, sdFile.toString(), R.layout.dialog_information);
		} else {
			dialog.createDialog(R.string.message_attention_21, sdFile.toString(), R.layout.dialog_attention);
		}
	}

	/**
	 * Runs only for exports. It checks, in this order: storage is writable, the app folder exists,
	 * the temp folder exists, then it writes in the chosen format. With any other format, ok stays
	 * true and nothing is written.
	 */
	private boolean isEverythingOK() {
		boolean ok = true;
		if (exportFile) {
			if (!sd.canWrite()) {
				dialog.createDialog(R.string.message_attention_07, "", R.layout.dialog_attention);
				ok = false;
			} else if (!sdDir.exists() && !sdDir.mkdir()) {
				dialog.createDialog(R.string.message_attention_05, sdDir.getAbsolutePath(), R.layout.dialog_attention);
				ok = false;
			} else if (!tmpDir.exists() && !tmpDir.mkdir()) {
				dialog.createDialog(R.string.message_attention_05, tmpDir.getAbsolutePath(), R.layout.dialog_attention);
				ok = false;
			} else if (format.equals("XLS")) {
				ok = exportFileXLS();
			} else if (format.equals("CSV")) {
				ok = exportFileCSV();
			}
		}
		return ok;
	}
	
	/**
	 * Writes UTF-8 text with CRLF line ends: the title, a blank line, one header line, then one
	 * line per row in listCSV. Every field is wrapped in double quotes and followed by a comma.
	 */
	private boolean exportFileCSV() {
		boolean ok;
		try {
			tmpFile.createNewFile();
			FileOutputStream fileOutput = new FileOutputStream(tmpFile);
			OutputStreamWriter out = new OutputStreamWriter(fileOutput, "UTF8");

			out.append(title).append("\r\n").append("\r\n");

			// Each field, the last included, is followed by a comma, so a header line of eight
			// fields ends in a trailing comma.
			for (int i = 0; i < listHeaders.size(); i++) {
				out.append("\"" + listHeaders.get(i) + "\"").append(',');
			}

			out.append("\r\n");
			for (int i = 0; i < listCSV.size(); i++) {
				String[] rows = listCSV.get(i);
				for (int c = 0; c < rows.length; c++) {
					out.append("\"" + rows[c] + "\"").append(',');
				}
				out.append("\r\n");
			}

			out.flush();
			out.close();
			fileOutput.close();
			ok = true;
		} catch (IOException e) {
			dialog.createDialog(R.string.message_attention_21, fileName, R.layout.dialog_attention);
			ok = false;
		}
		return ok;
	}

	/**
	 * Builds one sheet named after the title, with grid lines hidden and a default column width of
	 * 12. The layout and the totals depend on from. Any failure, including running out of memory,
	 * is shown in a dialog and returns false.
	 */
	private boolean exportFileXLS() {
		boolean ok;
		try {
			WorkbookSettings wbSettings = new WorkbookSettings();
			// The locale is built from the mobile network's country ISO code taken from the
			// TelephonyManager.
			wbSettings.setLocale(new Locale(getIsoCode()));
			WritableWorkbook workbook = Workbook.createWorkbook(tmpFile, wbSettings);
			WritableSheet sheet = workbook.createSheet(title, 0);
			
			SheetSettings sheetS = sheet.getSettings();
			sheetS.setShowGridLines(false);
			sheetS.setDefaultColumnWidth(12);
			WritableCellFormat cellFormatText = getCellFormat("text");	
			WritableCellFormat cellFormatNumber = getCellFormat("money");	
			WritableCellFormat cellFormatDate = getCellFormat("date");	
			WritableCellFormat cellFormatTime = getCellFormat("time");	
			WritableCellFormat cellFormatPorcentage = getCellFormat("text");
			WritableCellFormat cellFormatTotal = getCellFormat("total");
			cellFormatPorcentage.setAlignment(Alignment.CENTRE);
			       
			// Fixed layout: title in row 0, date or subtitle in row 1, account in row 2, row 3
			// left blank, headers in row 4, and data starting at row 5.
			int row = 0;
			writeTitle(sheet, row);
			row = 1;
			writeCurrentDate(sheet, row);
			row = 2;
			writeCurrentAccount(sheet, row);

			row = 4;
			writeHeaders(sheet, row);
			row = 5;
			if (!listExport.isEmpty()) {
				for (int i = 0; i < listExport.size(); i++) {
					RowExport datList = listExport.get(i);
					// Each from value has its own column set, which must match the headers the
					// matching setter put into listHeaders. A from value not listed here leaves
					// its rows empty.
					if (from.equals("movement_list")) {
						sheet.addCell(new Number(0, row, datList.getPeriod(), cellFormatPorcentage));
						sheet.addCell(new DateTime(1, row, datList.getDate(), cellFormatDate));
						sheet.addCell(new DateTime(2, row, datList.getTime(), cellFormatTime));
						sheet.addCell(new Label(3, row, datList.getAccount(), cellFormatText));
						sheet.addCell(new Label(4, row, datList.getCategory(), cellFormatText));
						sheet.addCell(new Number(5, row, datList.getIncome(), cellFormatNumber));
						sheet.addCell(new Number(6, row, datList.getExpense(), cellFormatNumber));
						sheet.addCell(new Label(7, row, datList.getDetail(), cellFormatText));
					} else if (from.equals("report_by_category")) {
						sheet.addCell(new Number(0, row, datList.getPeriod(), cellFormatPorcentage));
						sheet.addCell(new Label(1, row, datList.getConcept(), cellFormatText));
						sheet.addCell(new Number(2, row, datList.getAmount(), cellFormatNumber));
					} else if (from.equals("report_by_date")) {
						sheet.addCell(new Number(0, row, datList.getPeriod(), cellFormatPorcentage));
						sheet.addCell(new Label(1, row, datList.getConcept(), cellFormatText));
						sheet.addCell(new Number(2, row, datList.getIncome(), cellFormatNumber));
						sheet.addCell(new Number(3, row, datList.getExpense(), cellFormatNumber));
					} else if (from.equals("report_by_date_day")) {
						sheet.addCell(new Number(0, row, datList.getPeriod(), cellFormatPorcentage));
						sheet.addCell(new Label(1, row, datList.getConcept(), cellFormatText));
						sheet.addCell(new Number(2, row, datList.getIncome(), cellFormatNumber));
						sheet.addCell(new Number(3, row, datList.getExpense(), cellFormatNumber));
						sheet.addCell(new Label(4, row, datList.getDetail(), cellFormatText));
					} else if (from.equals("agenda")) {
						sheet.addCell(new Number(0, row, datList.getPeriod(), cellFormatPorcentage));
						sheet.addCell(new Number(1, row, datList.getIncome(), cellFormatNumber));
						sheet.addCell(new Number(2, row, datList.getExpense(), cellFormatNumber));
						sheet.addCell(new Number(3, row, datList.getBalance(), cellFormatNumber));
					} else if (from.equals("projections")) {
						sheet.addCell(new Number(0, row, datList.getPeriod(), cellFormatPorcentage));
						sheet.addCell(new DateTime(1, row, datList.getDate(), cellFormatDate));
						sheet.addCell(new Number(2, row, datList.getIncome(), cellFormatNumber));
						sheet.addCell(new Number(3, row, datList.getExpense(), cellFormatNumber));
					} else if (from.equals("trends_by_category")) {
						sheet.addCell(new Label(0, row, datList.getConcept(), cellFormatText));
						sheet.addCell(new Label(1, row, datList.getCategory(), cellFormatText));
						sheet.addCell(new Number(2, row, datList.getAmount(), cellFormatNumber));
					}
					row++;
				}
				// Leaves one blank row before the totals. For example, three data rows fill rows 5
				// to 7, the loop ends at 8, and the totals go into row 9.
				row++;

				// Totals are written only under the money columns of each layout, using the bold
				// "total" format. When listExport is empty, neither the data nor the totals are
				// written.
				if (from.equals("movement_list")) {
					sheet.addCell(new Number(5, row, getTotalIncome(), cellFormatTotal));
					sheet.addCell(new Number(6, row, getTotalExpense(), cellFormatTotal));
				} else if (from.equals("report_by_category")) {
					sheet.addCell(new Number(2, row, getTotalAmount(), cellFormatTotal));
				} else if (from.equals("report_by_date")) {
					sheet.addCell(new Number(2, row, getTotalIncome(), cellFormatTotal));
					sheet.addCell(new Number(3, row, getTotalExpense(), cellFormatTotal));
				} else if (from.equals("report_by_date_day")) {
					sheet.addCell(new Number(2, row, getTotalIncome(), cellFormatTotal));
					sheet.addCell(new Number(3, row, getTotalExpense(), cellFormatTotal));
				} else if (from.equals("agenda")) {
					sheet.addCell(new Number(1, row, getTotalIncome(), cellFormatTotal));
					sheet.addCell(new Number(2, row, getTotalExpense(), cellFormatTotal));
				} else if (from.equals("projections")) {
					sheet.addCell(new Number(2, row, getTotalIncome(), cellFormatTotal));
					sheet.addCell(new Number(3, row, getTotalExpense(), cellFormatTotal));
				} else if (from.equals("trends_by_category")) {
					sheet.addCell(new Number(2, row, getTotalAmount(), cellFormatTotal));
				}
			}
			workbook.write();
			workbook.close();
			ok = true;
		} catch (IOException e) {
			dialog.createDialog(R.string.message_attention_21, fileName + "\n error: " + e.getMessage(), R.layout.dialog_attention);
			ok = false;
		} catch (ArrayIndexOutOfBoundsException e) {
			dialog.createDialog(R.string.message_attention_29, "ArrayIndexOutOfBoundsException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
			ok = false;
		} catch (WriteException e) {
			dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + e.getMessage(), R.layout.dialog_attention);
			ok = false;
		} catch (java.lang.OutOfMemoryError ex) {
			dialog.createDialog(R.string.message_attention_29, "WriteException!\nerror: " + ex.getMessage(), R.layout.dialog_attention);
			ok = false;
		}
		return ok;
	}

	/**
	 * Sums getIncome over every exported row. It returns 0 when the list is empty.
	 */
	private double getTotalIncome() {
		double totalIncome = 0;
		for (int i = 0; i < listExport.size(); i++) {
			RowExport datList = listExport.get(i);
			totalIncome += datList.getIncome();
		}
		return totalIncome;
	}

	/**
	 * Sums getExpense over every exported row, the same way as the income total.
	 */
	private double getTotalExpense() {
		double totalExpense = 0;
		for (int i = 0; i < listExport.size(); i++) {
			RowExport datList = listExport.get(i);
			totalExpense += datList.getExpense();
		}
		return totalExpense;
	}

	/**
	 * Sums getAmount. Only the category report and the trends layout use it.
	 */
	private double getTotalAmount() {
		double totalAmount = 0;
		for (int i = 0; i < listExport.size(); i++) {
			RowExport datList = listExport.get(i);
			totalAmount += datList.getAmount();
		}
		return totalAmount;
	}
	
	/**
	 * Every format starts from Tahoma 10. "date", "time", "number" and "money" switch the number
	 * pattern, and "money" uses two decimals. Every type except "total" then gets a thin gray
	 * border and the Tahoma 10 font.
	 */
	private WritableCellFormat getCellFormat(String type) {
		WritableFont wf = new WritableFont(WritableFont.TAHOMA, 10);
		WritableCellFormat cellFormat = new WritableCellFormat(wf);
		try {
			if (type.equals("date"))  cellFormat = new WritableCellFormat(DateFormats.FORMAT1);
			if (type.equals("time"))  cellFormat = new WritableCellFormat(DateFormats.FORMAT7);
			if (type.equals("number"))  cellFormat = new WritableCellFormat(NumberFormats.FLOAT);
			if (type.equals("money"))  cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
			cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.GRAY_50);
			cellFormat.setFont(wf);
			
			// "total" discards the format built above and replaces it: two decimals, a double
			// black border, a pale blue background and Tahoma 10 bold.
			if (type.equals("total")) {
				WritableFont wfFont = new WritableFont(WritableFont.TAHOMA, 10, WritableFont.BOLD);
				cellFormat = new WritableCellFormat(new NumberFormat("0.00"));
				cellFormat.setBorder(Border.ALL, BorderLineStyle.DOUBLE, Colour.BLACK);
				cellFormat.setBackground(Colour.PALE_BLUE);
				cellFormat.setFont(wfFont);
			}
		} catch (WriteException e) {
			e.printStackTrace();
		}
		return cellFormat;	
	}
	
	/**
	 * Returns the country ISO code that the TelephonyManager reports for the current mobile
	 * network.
	 */
	private String getIsoCode() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkCountryIso();
	}

	private void writeTitle(WritableSheet sheet, int row) {
		WritableFont wf = new WritableFont(WritableFont.TAHOMA, 14, WritableFont.BOLD);
		WritableCellFormat cellFormat = new WritableCellFormat(wf);
		try {
			cellFormat.setAlignment(Alignment.CENTRE);
			// The title is merged across as many columns as there are headers. For example, the
			// eight movement-list headers give columns 0 to 7.
			sheet.mergeCells(0, row, listHeaders.size() - 1, row);
			Label label = new Label(0, row, title, cellFormat);
			sheet.addCell(label);
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the current account name from preferences, or the "all" label when none is stored. It
	 * is centred across the header width.
	 */
	private void writeCurrentAccount(WritableSheet sheet, int row) {
		WritableFont wf = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
		WritableCellFormat cellFormat = new WritableCellFormat(wf);
		try {
			String account = preferences.getString("current_account", func.getstr(R.string.all));

			cellFormat.setAlignment(Alignment.CENTRE);
			sheet.mergeCells(0, row, listHeaders.size() - 1, row);
			Label label = new Label(0, row, account, cellFormat);
			sheet.addCell(label);
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty subtitle is replaced by the full current date before it is written. Because the
	 * field itself is assigned, that date stays for later exports.
	 */
	private void writeCurrentDate(WritableSheet sheet, int row) {
		WritableFont wf = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.NO_BOLD);
		WritableCellFormat cellFormat = new WritableCellFormat(wf);
		try {
			if (subtitle.equals("")) {
				subtitle = func.getCompleteDate(func.getDate());
			}
			cellFormat.setAlignment(Alignment.CENTRE);
			sheet.mergeCells(0, row, listHeaders.size() - 1, row);
			Label label = new Label(0, row, subtitle, cellFormat);
			sheet.addCell(label);
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each header as a bold, centred, bordered cell on a pale blue background, using the
	 * column index as the list position.
	 */
	private void writeHeaders(WritableSheet sheet, int row) {
		WritableFont wf = new WritableFont(WritableFont.TAHOMA, 11, WritableFont.BOLD);
		WritableCellFormat cellFormat = new WritableCellFormat(wf);
		try {
			cellFormat.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK);
			cellFormat.setAlignment(Alignment.CENTRE);
			cellFormat.setBackground(Colour.PALE_BLUE);
			for (int i = 0; i < listHeaders.size(); i++) {
				sheet.addCell(new Label(i, row, listHeaders.get(i), cellFormat));
			}	
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The mail is not sent from here. Recipient, subject, an empty body and the attachment path
	 * are stored in preferences, and then the GmailApi activity is started. The recipient is the
	 * account found by getAccount.
	 */
	private void attachToGmail(File file) {
		SharedPreferences preferences = func.getSharedPreferences();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("mail_visible", false);
		editor.putString("mail_send_to", getAccount());
		editor.putString("mail_subject", func.getstr(R.string.app_folder) + " -> " + file.getName());
		editor.putString("mail_body", "");
		editor.putString("mail_attachment", file.getAbsolutePath());
		editor.apply();
		context.startActivity(new Intent(activity, GmailApi.class));
	}

	/**
	 * The upload is started by constructing DropboxV2 with the upload code and the file and its
	 * name. The new object is not kept.
	 */
	private void uploadToDropbox(File file) {
		new DropboxV2(context, activity, UPLOAD_FILE, file, file.getName());
	}

	/**
	 * Passes the file name and the absolute path through preferences to the UploadFileToDrive
	 * activity, which is started next.
	 */
	private void uploadToDrive(File file) {
		preferences.edit().putString("file_drive", file.getName()).apply();
		preferences.edit().putString("file_device", file.getAbsolutePath()).apply();
		context.startActivity(new Intent(activity, UploadFileToDrive.class));
	}

	/**
	 * Returns the last device account whose name matches the email pattern, or "" when none
	 * matches or the account lookup throws SecurityException.
	 */
	public String getAccount() {
		String accountOfName = "";
		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			AccountManager manager = AccountManager.get(context);
			Account[] accounts = manager.getAccounts();
			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					accountOfName = account.name;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return accountOfName;
	}

	/**
	 * Returns the first entry of ways_to_share, the label shown for the device option.
	 */
	private String getShareDefault() {
		List<String> list = func.getListFromResource(R.array.ways_to_share);
		return list.get(0);
	}

	/**
	 * Builds a 14-digit stamp as year, month, day, hour, minute and second. Calendar months start
	 * at 0, so the month gets +1, and each field after the year goes through func.doubleDigit.
	 */
	private String getDateTimeName() {
		Calendar calendar = Calendar.getInstance();
		String year = String.valueOf(calendar.get(Calendar.YEAR));
		String month = func.doubleDigit(calendar.get(Calendar.MONTH) + 1);
		String day = func.doubleDigit(calendar.get(Calendar.DAY_OF_MONTH));
		String hour = func.doubleDigit(calendar.get(Calendar.HOUR_OF_DAY));
		String minute = func.doubleDigit(calendar.get(Calendar.MINUTE));
		String second = func.doubleDigit(calendar.get(Calendar.SECOND));
		return year + month + day + hour + minute + second;
	}

	/**
	 * Stores the MIME type under file_mime_type in preferences instead of a field, so it can be
	 * read from there.
	 */
	private void setMimeType(String mimeType) {
		preferences.edit().putString("file_mime_type", mimeType).apply();
	}

	private String getHeader(int resource) {
		return func.getHeader(resource);
	}

	/**
	 * Returns the app folder name with a leading slash. It is appended to the storage root to form
	 * every path above.
	 */
	private String getAppDirectory() {
		return "/" + func.getstr(R.string.app_folder);
	}
}
