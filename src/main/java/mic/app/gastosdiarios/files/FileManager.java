/*
 * Copies the app's SQLite database file to and from a folder on external storage, and drives
 * automatic dated backups, restores, folder housekeeping and per-table counters.
 * createAutomaticBackup compares a period marker in preferences with today; when they differ,
 * sendBackupTo picks a destination, createBackupOnDevice writes a dated copy and saves new
 * markers, and the file may be handed to Dropbox or Drive. Every file copy in this class goes
 * through copyFile, which needs the storage root to be writable. setDatabaseCounters must run
 * before updateDatabaseCounters, because it assigns the TextView fields that the update writes to.
 */
package mic.app.gastosdiarios.files;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import mic.app.gastosdiarios.R;
import mic.app.gastosdiarios.adapters.AdapterCardviews;
import mic.app.gastosdiarios.drive.DownloadFileFromDrive;
import mic.app.gastosdiarios.drive.UploadBackupToDrive;
import mic.app.gastosdiarios.dropbox.DropboxV2;
import mic.app.gastosdiarios.fragments.FragmentHome;
import mic.app.gastosdiarios.rows.RowFileBackup;
import mic.app.gastosdiarios.utils.CustomDialog;
import mic.app.gastosdiarios.utils.Function;
import mic.app.gastosdiarios.utils.Theme;

public class FileManager {
	final private static String TAG = "GastosDiarios";

	/**
	 * Values stored under the "backup_period" preference and checked by createAutomaticBackup.
	 */
	final private static int PERIOD_NEVER = 0;
	final private static int PERIOD_DAILY = 1;
	final private static int PERIOD_WEEKLY = 2;
	final private static int PERIOD_MONTHLY = 3;
	/**
	 * Values of the "backup_send_to" preference, read by sendBackupTo.
	 */
	final private static int BACKUP_ON_DEVICE = 0;
	final private static int BACKUP_ON_DRIVE = 1;
	final private static int BACKUP_ON_DROPBOX = 2;
	/**
	 * Values of the "backup_connection" preference; they decide which network check must pass
	 * before an upload.
	 */
	final private static int CONNECTION_ONLY_WIFI = 0;
	final private static int CONNECTION_WIFI_OR_CELLULAR = 1;
	/**
	 * Operation codes passed to the DropboxV2 constructor.
	 */
	final private static int DOWNLOAD_FILE = 1;
	final private static int UPLOAD_BACKUP = 4;

	private CustomDialog dialog;
	private Function func;
	private SharedPreferences preferences;
	private Context context;
	private Activity activity;

	/**
	 * Paths are built once in the constructor; the folders are not created here.
	 */
	private File fileDatabase;
	private File appDirectory;
	private File tempDirectory;
	private File root;

	/**
	 * Null until setDatabaseCounters assigns them, so updateDatabaseCounters needs that call
	 * first.
	 */
	private TextView row1, row2, row3, row4, row5, row6;
	private TextView col1, col2, col3, col4, col5, col6;

	/**
	 * root is the external storage directory, appDirectory is root/app_folder and tempDirectory is
	 * its "temp" child; fileDatabase points at the live database named "database".
	 */
	public FileManager(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
		
		dialog = new CustomDialog(context, activity);
		func = new Function(context);
		preferences = func.getSharedPreferences();
		root = Environment.getExternalStorageDirectory();
		fileDatabase = new File(context.getDatabasePath("database").toString());
		appDirectory = new File(root, "/" + func.getstr(R.string.app_folder));
		tempDirectory = new File(root, "/" + func.getstr(R.string.app_folder) + "/temp");
	}

	/**
	 * The markers default to an empty string, so the first run always differs from today and
	 * starts a backup. Markers change only in saveAutomaticBackup after a real copy, so a skipped
	 * copy is tried again on the next call. A period value outside 0 to 3 matches no case and does
	 * nothing.
	 */
	public void createAutomaticBackup() {
		int period = preferences.getInt("backup_period", PERIOD_DAILY);
		String today = func.getDate();
		Log.i(TAG, "createAutomaticBackups(): " + period);

		switch (period) {
			case PERIOD_NEVER:
				Log.i(TAG, "PERIOD_NEVER:");
				break;
			case PERIOD_DAILY:
				String dailyAutomaticBackup = preferences.getString("daily_automatic_backup", "");
				if (!dailyAutomaticBackup.equals(today)) {
					Log.i(TAG, "PERIOD_DAILY: " + dailyAutomaticBackup + " != " + today);
					sendBackupTo();
				} else {
					Log.i(TAG, "PERIOD_DAILY: today is not necessary...");
				}
				break;
			case PERIOD_WEEKLY:
				String weeklyAutomaticBackup = preferences.getString(
						"weekly_automatic_backup", "");
				String thisWeek = func.getWeek(today);

				if (!weeklyAutomaticBackup.equals(thisWeek)) {
					Log.i(TAG, "PERIOD_WEEKLY: " + weeklyAutomaticBackup + " != " + thisWeek);
					sendBackupTo();
				} else {
					Log.i(TAG, "PERIOD_WEEKLY: this week is not necessary...");
				}
				break;
			case PERIOD_MONTHLY:
				String monthlyAutomaticBackup = preferences.getString(
						"monthly_automatic_backup", "");
				String thisMonth = func.getMonth(today);

				if (!monthlyAutomaticBackup.equals(thisMonth)) {
					Log.i(TAG, "PERIOD_MONTHLY: " + monthlyAutomaticBackup + " != " + thisMonth);
					sendBackupTo();
				} else {
					Log.i(TAG, "PERIOD_MONTHLY: this month is not necessary...");
				}
				break;
		}
	}

	/**
	 * Drive and Dropbox need isPRO. With the Wi-Fi-only setting and no Wi-Fi, the inner else test
	 * also fails because connection is not WIFI_OR_CELLULAR, so no copy is made at all. The device
	 * copy is made inside each condition, so it is only created once the upload can be tried.
	 */
	private void sendBackupTo() {
		int sendTo = preferences.getInt("backup_send_to", BACKUP_ON_DEVICE);
		int connection = preferences.getInt("backup_connection", CONNECTION_ONLY_WIFI);
		Log.i(TAG, "sendBackupTo(): " + sendTo);

		switch (sendTo) {
			case BACKUP_ON_DEVICE:
				Log.i(TAG, "BACKUP_ON_DEVICE");
				createBackupOnDevice();
				break;
			case BACKUP_ON_DRIVE:
				if (func.isPRO()) {
					Log.i(TAG, "BACKUP_ON_DRIVE");
					if (connection == CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
						Log.i(TAG, "wifi is available...");
						uploadToDrive(createBackupOnDevice());
					} else {
						if (connection == CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
							Log.i(TAG, "network is available...");
							uploadToDrive(createBackupOnDevice());
						}
					}
				}
				break;
			case BACKUP_ON_DROPBOX:
				if (func.isPRO()) {
					Log.i(TAG, "BACKUP_ON_DROPBOX");
					if (connection == CONNECTION_ONLY_WIFI && isWiFiAvailable()) {
						Log.i(TAG, "wifi is available...");
						uploadToDropbox(createBackupOnDevice());
					} else {
						if (connection == CONNECTION_WIFI_OR_CELLULAR && isNetworkAvailable()) {
							Log.i(TAG, "network is available...");
							uploadToDropbox(createBackupOnDevice());
						}
					}
				}
				break;
		}
	
	}

	/**
	 * A null file means no backup exists at today's path, so nothing is sent; the local file name
	 * is reused as the upload name.
	 */
	private void uploadToDropbox(File file) {
		if (file != null) {
			new DropboxV2(context, activity, UPLOAD_BACKUP, file, file.getName());
		}
	}

	/**
	 * The file name and absolute path are written to preferences under "file_drive" and
	 * "file_device" before the activity starts; the intent itself carries no extras.
	 */
	private void uploadToDrive(File file) {
		if (file != null) {
			preferences.edit().putString("file_drive", file.getName()).apply();
			preferences.edit().putString("file_device", file.getAbsolutePath()).apply();
			context.startActivity(new Intent(activity, UploadBackupToDrive.class));
		}
	}

	/**
	 * True for any connected active network, Wi-Fi or cellular.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager conManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();

		return (networkInfo != null && networkInfo.isConnected());
	}

	/**
	 * Checks only the Wi-Fi network type, whatever network is currently active.
	 */
	private boolean isWiFiAvailable() {
		ConnectivityManager connManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return (mWifi != null && mWifi.isConnected());
	}

	/**
	 * Because the file name holds the date, there is at most one automatic file per day. A second
	 * call on the same day copies nothing but still returns the existing file, so it can be
	 * uploaded again.
	 */
	private File createBackupOnDevice() {
		Log.i(TAG, "createBackupOnDevice()");
		Database database = new Database(context);
		String fileName = "database";

		String date = func.getDate();

		// Expects the date as dd?MM?yyyy
		if (date.length() == 10) {
			String day = date.substring(0, 2);
			String month = date.substring(3, 5);
			String year = date.substring(6, 10);

			fileName += "-" + year + "-" + month + "-" + day + ".db";
		}

		File backup = new File(root, "/" + func.getstr(R.string.app_folder) + "/" + fileName);
		// The copy is skipped when movimientos is empty, when today's file already exists, or when
		// the app folder is missing. In those cases no marker is saved. Null is returned when no
		// file exists at the path, so nothing is uploaded.
		if (!database.isEmpty("movimientos") && !backup.exists() && appDirectory.exists()) {
			copyFile(fileDatabase, backup);
			saveAutomaticBackup();
		}

		return backup.exists() ? backup : null;
	}

	/**
	 * All three markers are set together whatever the chosen period, so after the period is
	 * switched the check compares against the latest copy. "upload_last_backup" is set to the
	 * device label even when an upload follows.
	 */
	private void saveAutomaticBackup() {
		Log.i(TAG, "saveAutomaticBackup()");
		String today = func.getDate();
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("date_last_backup", today);
		edit.putString("upload_last_backup", func.getstr(R.string.device));
		edit.putString("daily_automatic_backup", today);
		edit.putString("weekly_automatic_backup", func.getWeek(today));
		edit.putString("monthly_automatic_backup", func.getMonth(today));
		edit.apply();
	}

	/**
	 * Runtime permissions apply only from Android M. The request is asynchronous: callers continue
	 * at once without waiting for the user's answer.
	 */
	private void reviewWritePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permission = ContextCompat.checkSelfPermission(activity,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);

			if (permission != PackageManager.PERMISSION_GRANTED) {
				final int REQUEST_CODE = 0;
				ActivityCompat.requestPermissions(
						activity,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						REQUEST_CODE);
			}
		}
	}

	/**
	 * The isFinishing guard avoids showing a dialog on an activity that is being closed. Only the
	 * Yes button starts the background reset.
	 */
	public void resetDatabase() {
		if (!activity.isFinishing()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_reset);

			dialog.setTextDialog(R.id.textBody);
			Button OK = dialog.setButtonDialog(R.id.buttonOk);
			Button Cancel = dialog.setButtonDialog(R.id.buttonCancel);

			OK.setText(func.getstr(R.string.button_yes));
			Cancel.setText(func.getstr(R.string.button_no));

			OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new resetMyDatabase().execute();
					dlg.dismiss();
				}
			});

			Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dlg.dismiss();
				}
			});

			dlg.show();
		}
	}

	/**
	 * A non-cancelable progress dialog covers the reset. doInBackground always returns true, so
	 * the success toast shows whenever the task completes.
	 */
	private class resetMyDatabase extends AsyncTask<Void, Long, Boolean> {
		private ProgressDialog dlg;

		@Override
		protected void onPreExecute() {
			dlg = ProgressDialog.show(context,
					func.getstr(R.string.dialog_progress),
					func.getstr(R.string.message_progress_05));
			dlg.setCancelable(false);
		}

		@Override
		protected Boolean doInBackground(final Void... args) {
			Database database = new Database(context);
			database.reset();
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			dlg.dismiss();
			if (success) {
				func.toast(R.string.message_toast_04);
			}
		}
	}

	/**
	 * The fixed name database.db replaces the previous manual copy; getListBackups labels this
	 * file as the user's. Only "date_last_backup" is updated, so the automatic markers are left as
	 * they were.
	 */
	public void createBackup() {
		reviewWritePermission();
		if (isAppDirExists()) {
			File backup = new File(root, "/" + func.getstr(R.string.app_folder) + "/database.db");
			if (copyFile(fileDatabase, backup)) {
				dialog.createDialog(R.string.message_information_01, backup.toString(), R.layout.dialog_information);
				preferences.edit().putString("date_last_backup", func.getDate()).apply();
			} else {
				dialog.createDialog(R.string.message_attention_06, "", R.layout.dialog_attention);
			}
		}

	}

	/**
	 * The result of copyFile is ignored here, and a failure gives no dialog.
	 */
	public void createTemporalBackup() {
		if (isAppTempDirExists()) {
			File tempBackup = new File(root, "/" + func.getstr(R.string.app_folder) + "/temp/database.db");
			copyFile(fileDatabase, tempBackup);
		}

	}

	/**
	 * The value of from selects the source; an unknown value does nothing. The backup argument is
	 * used only for the device and "older_version" cases. "older_version" also refreshes the home
	 * card adapter after the copy.
	 */
	public void restoreDatabase(File backup, String from) {
		reviewWritePermission();

		if (from.equals("user") || from.equals("device")) {
			restoreFromDevice(backup, false);
		}

		if (from.equals("dropbox")) {
			// Dropbox downloads into temp/database.db, which getTempBackup creates in advance.
			new DropboxV2(context, activity, DOWNLOAD_FILE, getTempBackup(), "database.db");
		}

		if (from.equals("drive")) {
			context.startActivity(new Intent(activity, DownloadFileFromDrive.class));
		}

		if (from.equals("older_version")) {
			restoreFromDevice(backup, true);
		}
	}

	/**
	 * createNewFile does nothing if the file already exists. An IOException is shown as a toast
	 * and the same File is still returned.
	 */
	private File getTempBackup() {
		File tmpBackup = new File(root,	"/" + func.getstr(R.string.app_folder) + "/temp/database.db");

		try {
			tmpBackup.createNewFile();
		} catch (IOException e) {
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}

		return tmpBackup;
	}

	/**
	 * After confirmation the backup overwrites the live database file. The dialog is dismissed
	 * before the copy so that the result dialog does not stack on top of it.
	 */
	private void restoreFromDevice(final File backup, final boolean updateBalance) {
		if (!activity.isFinishing()) {

			final Dialog dlg = dialog.buildDialog(R.layout.dialog_confirm);

			TextView text= dialog.setTextDialog(R.id.textBody);
			Button OK 	 = dialog.setButtonDialog(R.id.buttonOk);
			Button Cancel= dialog.setButtonDialog(R.id.buttonCancel);

			text.setText(func.getstr(R.string.message_question_04));
			OK.setText(func.getstr(R.string.button_yes));
			Cancel.setText(func.getstr(R.string.button_no));

			OK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dlg.dismiss();
					if (copyFile(backup, fileDatabase)) {
						dialog.createDialog(R.string.message_information_02, "", R.layout.dialog_information);

						if (updateBalance) {
							// The adapter comes from a static accessor and is null when the home
							// fragment has not built it, in which case the refresh is skipped.
							AdapterCardviews adapter = FragmentHome.getAdapterCarview();
							if (adapter != null) {
								adapter.update();
							}
						}
					} else {
						dialog.createDialog(R.string.message_attention_04, "", R.layout.dialog_attention);
					}
				}
			});

			Cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dlg.dismiss();
				}
			});

			dlg.show();
		}
	}

	/**
	 * mkdir creates only one level, so the app folder must be created before its temp child; this
	 * order is required.
	 */
	public void checkAppDirectory() {
		if(!appDirectory.exists()) {
			appDirectory.mkdir();
		}

		if (!tempDirectory.exists()) {
			tempDirectory.mkdir();
		}
	}

	/**
	 * Creates the folder when it is missing; only a failed mkdir shows the attention dialog and
	 * returns false.
	 */
	private boolean isAppDirExists() {
		if (!appDirectory.exists()) {
			if (!appDirectory.mkdir()) {
				dialog.createDialog(R.string.message_attention_05, "", R.layout.dialog_attention);
				return false;
			}
		}

		return true;
	}

	private boolean isAppTempDirExists() {
		if (!tempDirectory.exists()) {
			if (!tempDirectory.mkdir()) {
				dialog.createDialog(R.string.message_attention_05, "", R.layout.dialog_attention);
				return false;
			}
		}

		return true;
	}

	/**
	 * Only the storage root is checked for write access. A missing parent folder makes
	 * createNewFile throw, and that is caught and shown as a toast with a false result. true is
	 * returned once transferFrom has run.
	 */
	public boolean copyFile(File sourceFile, File destinationFile) {
		try {
			if (root.canWrite()){
				if (!destinationFile.exists()) {
					destinationFile.createNewFile();
				}
				// FileOutputStream without append truncates an existing destination, so a shorter
				// source leaves no stale trailing bytes. Both channels close even when the copy throws.
				try (FileChannel src = new FileInputStream(sourceFile).getChannel();
					 FileChannel dst = new FileOutputStream(destinationFile).getChannel()) {
					dst.transferFrom(src, 0, src.size());
				}
			}else{
				return false;
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Produces the label, the date, "->" and the place; when no backup date is stored, the "no
	 * backup" text is returned instead.
	 */
	public String getInfoLastBackup() {
		SharedPreferences preferences = func.getSharedPreferences();
		String date  = preferences.getString("date_last_backup", "");
		String place = preferences.getString("upload_last_backup", "");
		String info  = func.getstr(R.string.database_backup_date) + " " + date + " -> " + place;
		if (date.isEmpty()) {
			info = func.getstr(R.string.database_no_backup);
		}

		return info;
	}

	/**
	 * With no stored date it falls back to the newest listed file's modification time, formatted
	 * by java.sql.Date as yyyy-mm-dd. If the list is non-empty but that file has since vanished,
	 * the result stays an empty string.
	 */
	public String getDateLastBackup() {
		SharedPreferences preferences = func.getSharedPreferences();
		String lastBackup  = preferences.getString("date_last_backup", "");
		String result = lastBackup;
		if (lastBackup.isEmpty()) {
			List<RowFileBackup> listBackups = getListBackups();
			if (!listBackups.isEmpty()) {
				File file = listBackups.get(0).getFile();
				if (file.exists()) {
					Date date = new Date(file.lastModified());
					result = func.getstr(R.string.database_backup_date) + " " + date.toString();
				}
			} else {
				result = func.getstr(R.string.database_no_backup);
			}

		} else {
			result = func.getstr(R.string.database_backup_date) + " " + func.getDateToDisplay(lastBackup);
		}

		return result;
	}

	/**
	 * listFiles returns null when the folder is missing, and that gives an empty list. Files come
	 * newest first. database.db is labelled as the user's and other ".db" files as automatic.
	 * Subfolders such as temp are skipped.
	 */
	public List<RowFileBackup> getListBackups() {
		List<RowFileBackup> list = new ArrayList<>();
		File[] files = sortFilesByDate(appDirectory.listFiles());

		if (files != null) {
			if (appDirectory.exists()) {
				if (files.length > 0) {
					for (File file : files) {

						if (file.isFile()) {
							String fileName = file.getName();
							String path 	= file.getAbsolutePath();
							String ext  	= path.substring(path.lastIndexOf(".") + 1);

							if (fileName.equals("database.db")) {
								list.add(new RowFileBackup(file, func.getstr(R.string.user)));
							} else {
								if (ext.equals("db")) {
									list.add(new RowFileBackup(file, func.getstr(R.string.automatic)));
								}
							}
						}
					}
				}
			}
		}

		return list;
	}

	public void cleanDirectoryBackup() {
		if (!appDirectory.exists()) {
			return;
		}

		// The ranking counts every entry in the folder, including database.db, non-backup files
		// and the temp folder. For example, with ten entries indices 8 and 9 are deleted.
		// File.delete fails silently on a folder that is not empty.
		File[] files = sortFilesByDate(appDirectory.listFiles());

		// Keeps only the eight most recent files
		if (files != null) {
			if (files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					if (i > 7) {
						files[i].delete();
					}
				}
			}
		}
	}

	/**
	 * Both folders are created first, so the cleanup can run before any backup. Only plain files
	 * inside temp are removed; an exception while listing is caught and only printed.
	 */
	public void cleanDirectoryTemporal() {
		if (!appDirectory.exists()) {
			appDirectory.mkdir();
		}

		if (!tempDirectory.exists()) {
			tempDirectory.mkdir();
		}

		if (tempDirectory.exists()) {
			try {
				for (File file : tempDirectory.listFiles()) {
					if (file.isFile()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Removes every entry in the app folder, including the manual backup and, if it is empty, the
	 * temp folder.
	 */
	public void deleteAllBackups() {
		if (appDirectory.exists()) {
			File[] files = appDirectory.listFiles();

			if (appDirectory.exists()) {
				if (files.length > 0) {
					for (File file : files) {
						file.delete();
					}
				}
			}
		}
	}

	/**
	 * Sorts the given array in place and returns it; null or empty input is returned unchanged.
	 * Comparing file2 against file1 gives descending modification times.
	 */
	private File[] sortFilesByDate(File[] files) {

		if (files != null) {
			if(files.length > 0) {
				// Newest first
				Arrays.sort(files, new Comparator<File>() {
					@Override
					public int compare(File file1, File file2) {
						return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
					}
				});
			}
		}

		return files;
	}

	/**
	 * The header and name cells are only styled. The row and column cells are kept in fields so
	 * that later updates can refresh them without another lookup.
	 */
	public void setDatabaseCounters(Theme appTheme) {
		appTheme.setHeaderText(R.id.database_header_1);
		appTheme.setHeaderText(R.id.database_header_2);
		appTheme.setHeaderText(R.id.database_header_3);
		appTheme.setCellNormal(R.id.database_name_1);
		appTheme.setCellNormal(R.id.database_name_2);
		appTheme.setCellNormal(R.id.database_name_3);
		appTheme.setCellNormal(R.id.database_name_4);
		appTheme.setCellNormal(R.id.database_name_5);
		appTheme.setCellNormal(R.id.database_name_6);
		row1 = appTheme.setCellNormal(R.id.database_row_1);
		row2 = appTheme.setCellNormal(R.id.database_row_2);
		row3 = appTheme.setCellNormal(R.id.database_row_3);
		row4 = appTheme.setCellNormal(R.id.database_row_4);
		row5 = appTheme.setCellNormal(R.id.database_row_5);
		row6 = appTheme.setCellNormal(R.id.database_row_6);
		col1 = appTheme.setCellNormal(R.id.database_col_1);
		col2 = appTheme.setCellNormal(R.id.database_col_2);
		col3 = appTheme.setCellNormal(R.id.database_col_3);
		col4 = appTheme.setCellNormal(R.id.database_col_4);
		col5 = appTheme.setCellNormal(R.id.database_col_5);
		col6 = appTheme.setCellNormal(R.id.database_col_6);

		updateDatabaseCounters();
	}

	/**
	 * For each of the six tables, row N shows the row count and col N the column count of the same
	 * table. The "agenda_read_database" flag is set after the counts, and then the current account
	 * is chosen.
	 */
	public void updateDatabaseCounters() {
		Database database = new Database(context);
		row1.setText(getCount(database, "movimientos", "rows"));
		row2.setText(getCount(database, "categorias",  "rows"));
		row3.setText(getCount(database, "automaticas", "rows"));
		row4.setText(getCount(database, "registros",   "rows"));
		row5.setText(getCount(database, "cuentas",     "rows"));
		row6.setText(getCount(database, "presupuestos","rows"));
		col1.setText(getCount(database, "movimientos", "cols"));
		col2.setText(getCount(database, "categorias",  "cols"));
		col3.setText(getCount(database, "automaticas", "cols"));
		col4.setText(getCount(database, "registros",   "cols"));
		col5.setText(getCount(database, "cuentas",     "cols"));
		col6.setText(getCount(database, "presupuestos","cols"));

		preferences.edit().putBoolean("agenda_read_database", true).apply();

		updateCurrentAccount(database);
	}

	private String getCount(Database db, String table, String type) {
		return String.valueOf(db.getCount(table, type));
	}

	/**
	 * The first account whose name equals the localized cash string becomes "current_account".
	 * When there is no match, or the table is empty, the localized "all" text is stored. The
	 * cursor is closed before this fallback.
	 */
	private void updateCurrentAccount(Database database) {
		Cursor cursor = database.getCursor("SELECT * FROM cuentas");
		boolean found = false;

		if (cursor.moveToFirst()) {
			do {
				String account = cursor.getString(cursor.getColumnIndex("cuenta"));

				if (account.equals(func.getstr(R.string.cash))) {
					preferences.edit().putString("current_account", account).apply();
					found = true;
					break;
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		if (!found) {
			preferences.edit().putString("current_account", func.getstr(R.string.all)).apply();
		}
	}

	/**
	 * Uses the same dated naming as createBackupOnDevice but skips the empty-table and
	 * existing-file checks and saves no markers, so today's dated file is overwritten. The folder
	 * is created when it is missing before the copy.
	 */
	private void backupDatabase() {
		String fileName = "database";
		String date = func.getDate();

		if (date.length() == 10) {
			String day = date.substring(0, 2);
			String month = date.substring(3, 5);
			String year = date.substring(6, 10);
			fileName += "-" + year + "-" + month + "-" + day + ".db";
		}

		String path = context.getDatabasePath("database").toString();
		File sd = Environment.getExternalStorageDirectory();
		File current = new File(path);
		File directory = new File(sd, "/" + func.getstr(R.string.app_folder));
		File backup = new File(sd, "/" + func.getstr(R.string.app_folder) + "/" + fileName);

		if (directory.exists() || directory.mkdir()) {
			copyFile(current, backup);
		}
	}
	
}
