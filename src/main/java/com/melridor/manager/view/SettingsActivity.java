/*
 * Hosts the app's preference screen. The activity applies the selected theme, sets up a toolbar
 * whose navigation icon finishes it, and places SettingsFragment in its container. The fragment
 * loads the preference XML and takes the shared ORMLite database helper in onCreate. It releases
 * that helper in onDestroy unless a restore or a successful CSV import has already released it and
 * nulled the field. Preference clicks start flows that return through onActivityResult (file
 * pickers for CSV import and .pws restore) or onRequestPermissionsResult (storage permission for
 * export and auto-backup). Restore, successful import and theme changes all end in returnToLogin,
 * which clears the task and restarts at the login screen.
 */
package com.melridor.manager.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.Services.JobScheduleHelper;
import com.melridor.manager.SubscriptionType;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.util.BackupProvider;
import com.melridor.manager.util.CommonUtils;
import com.melridor.manager.util.CsvImportExportTask;
import com.melridor.manager.util.DatabaseRestoreTask;
import com.melridor.manager.util.LoadingDialog;
import com.melridor.manager.util.OnFinishedListener;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Wraps the base context with ViewPump so layout inflation in this activity goes through the
     * wrapper. It has to happen here, before onCreate inflates any view.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Extends the platform PreferenceFragment rather than a support-library fragment, so the
     * activity must add it through getFragmentManager(). Request codes tell apart the CSV picker,
     * the restore picker and the two permission requests.
     */
    public static class SettingsFragment extends PreferenceFragment {

        /**
         * Obtained in onCreate and passed to the CSV tasks. It is set to null once a restore or
         * successful import has released it, which tells onDestroy not to release it a second
         * time.
         */
        EntryOpenDatabaseHelper databaseHelper;
        /**
         * Compared in onActivityResult to recognise the CSV file picker. The restore picker uses
         * the literal code 2 instead.
         */
        int importRequestCode = 50001;

        private void setupThemePreference() {
            // The initial summary is the label of the currently selected entry.
            ListPreference themePreference = (ListPreference) findPreference(getResources().getString(R.string.pref_key_appearance_change_theme));
            themePreference.setSummary(themePreference.getEntry());
            // A change records the new value in App.pendingThemeIndex and restarts at the login
            // screen. The value must parse as an integer, or Integer.valueOf throws
            // NumberFormatException.
            themePreference.setOnPreferenceChangeListener(
                    new Preference.OnPreferenceChangeListener() {
                        @Override
                        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                            preference.setSummary(newValue.toString());
                            App.pendingThemeIndex = Integer.valueOf(newValue.toString());
                            returnToLogin();
                            // Returning true lets the framework persist the new value.
                            return true;
                        }
                    });
        }

        private void setupPreferences() {
            Preference backup = findPreference(getString(R.string.pref_key_database_backup));
            backup.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The raw database file is first copied into app-private storage as
                    // backup.pws. If that copy fails, nothing is shared.
                    File cacheFile = new File(getActivity().getFilesDir(), "backup.pws");
                    if (copyDatabaseToFile(cacheFile)) {
                        String clientId = App.getClientId();
                        // The shared name follows the pattern My_Password_yyyy_MM_dd.pws, built
                        // from the current date.
                        String backupFileName = "My_Password_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date()) + ".pws";
                        Intent target = new Intent(Intent.ACTION_SEND);
                        target.putExtra(Intent.EXTRA_SUBJECT, backupFileName);
                        // The client id and the dated name become path segments of a
                        // BackupProvider content URI. The receiving app gets a stream URI, not a
                        // file path.
                        target.putExtra(Intent.EXTRA_STREAM, BackupProvider.BACKUP_URI.buildUpon().appendPath(clientId).appendPath(backupFileName).build());
                        target.setType("application/x-pws");
                        startActivity(Intent.createChooser(target, "Backup destination"));
                    }
                    return true;
                }
            });

            // With no subscription, theme change, fingerprint, CSV import/export and clipboard
            // clearing are all disabled. Any other subscription type enables them, and fingerprint
            // additionally requires device support.
            if (App.getInstance().getSubscriptionType() == SubscriptionType.NO) {
                findPreference(getString(R.string.pref_key_appearance_change_theme)).setEnabled(false);
                findPreference(getString(R.string.key_security_fingerprint)).setEnabled(false);
                findPreference(getString(R.string.pref_database_import_csv)).setEnabled(false);
                findPreference(getString(R.string.pref_database_export_csv)).setEnabled(false);
                findPreference(getString(R.string.key_security_clipboard_clear)).setEnabled(false);
            } else {
                findPreference(getString(R.string.pref_key_appearance_change_theme)).setEnabled(true);
                if (CommonUtils.hasFingerprintSupport(getActivity()))
                    findPreference(getString(R.string.key_security_fingerprint)).setEnabled(true);
                else
                    findPreference(getString(R.string.key_security_fingerprint)).setEnabled(false);

                findPreference(getString(R.string.pref_database_import_csv)).setEnabled(true);
                findPreference(getString(R.string.pref_database_export_csv)).setEnabled(true);
                findPreference(getString(R.string.key_security_clipboard_clear)).setEnabled(true);
            }

            Preference restorePreference = findPreference(getString(R.string.pref_key_database_restore));
            restorePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("application/*");
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.pref_database_title_restore)), 2);
                    return true;
                }
            });

            CheckBoxPreference autoBackupPreference = (CheckBoxPreference) findPreference(getString(R.string.key_database_auto_backup));
            autoBackupPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // On API 23+ the value is written under the literal key before the framework
                    // stores it. Storage permission is requested only when backup is being turned
                    // on and both read and write permissions are missing. Below API 23 no job is
                    // touched, and only the returned true persists the checkbox.
                    final boolean enabled = (Boolean) newValue;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        App.getInstance().preferences.edit().putBoolean("key_database_auto_backup", enabled).apply();

                        final boolean askForPermission = ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                                && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED));

                        if (askForPermission && enabled) {
                            // Requested through the activity, not the fragment. The result
                            // therefore arrives in SettingsActivity.onRequestPermissionsResult,
                            // which schedules the job only if access was granted.
                            getActivity().requestPermissions(new String[]{
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE},
                                    REQ_BACKUP_PERMISSIONS);
                        } else {
                            // Reached when turning backup off, or when turning it on while at
                            // least one storage permission is already held.
                            setAutoBackup(enabled);
                        }
                    }
                    return true;
                }
            });

            findPreference(getString(R.string.key_upgrade)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), StoreActivity.class);
                    startActivity(intent);
                    return true;
                }
            });


            Preference importPreference = findPreference(getString(R.string.pref_database_import_csv));
            if (importPreference != null) importPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Both branches build the same GET_CONTENT intent for any type. The picked
                    // file comes back to onActivityResult under importRequestCode.
                    final boolean kitkatOrHigher = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
                    if (kitkatOrHigher) {
                        Intent intent = new Intent();
                        intent.setType("*/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, importRequestCode);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("*/*");
                        startActivityForResult(intent, importRequestCode);
                    }

                    return true;
                }
            });

            Preference exportPreference = findPreference(getString(R.string.pref_database_export_csv));
            if (exportPreference != null) exportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // From API 23, export needs the write-storage permission at runtime. Without
                    // it a request is made, and the export resumes from onRequestPermissionsResult
                    // if granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (hasStoragePermission()) {
                            exportDatabase();
                        } else {
                            requestStoragePermission();
                        }
                    } else {
                        exportDatabase();
                    }
                    return true;
                }
            });
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);

            // A picked CSV opens a three-way dialog. Yes imports with overwriteDuplicates true, No
            // imports with false, and Cancel only dismisses. The final intent is captured so the
            // button handlers can pass it on.
            if (requestCode == importRequestCode && resultCode == Activity.RESULT_OK) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
                builder1.setTitle(getString(R.string.pref_database_title_import));
                builder1.setMessage(getString(R.string.delete_all_records));
                builder1.setNeutralButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder1.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        importDatabase(intent, true);
                    }
                });
                builder1.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        importDatabase(intent, false);
                    }
                });
                builder1.show();

            } else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
                // Restore accepts any display name containing .pws anywhere. For example,
                // backup.pws and backup.pws.old both pass, while backup.csv shows the
                // import-failed toast.
                String filename = getFileName(intent.getData());
                if (filename.contains(".pws")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
                    builder.setTitle(getString(R.string.restore_database));
                    builder.setMessage(getString(R.string.restore_action_message));
                    builder.setPositiveButton(getString(R.string.dialog_button_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The stream is opened only after the user confirms. When
                                // DatabaseRestoreTask finishes, the helper is released and nulled
                                // before the restart, so onDestroy does not release it again.
                                InputStream inputStream = getActivity().getContentResolver().openInputStream(intent.getData());
                                new DatabaseRestoreTask(getActivity(), new OnFinishedListener() {
                                    @Override
                                    public void onFinished() {
                                        OpenHelperManager.releaseHelper();
                                        databaseHelper = null;
                                        returnToLogin();
                                    }
                                }).execute(inputStream);
                            } catch (FileNotFoundException e) {
                                // If the stream cannot be opened, the trace is printed and no
                                // restore task starts.
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setNegativeButton(getString(R.string.dialog_button_cancel), null);
                    builder.show();
                } else
                    Toast.makeText(getActivity(), getString(R.string.import_failed), Toast.LENGTH_LONG).show();
            }

        }


        /**
         * Private, yet readable by the enclosing SettingsActivity, which handles this code because
         * the auto-backup request goes through the activity.
         */
        private static final int REQ_BACKUP_PERMISSIONS = 2909;
        /**
         * Used by requestStoragePermission, whose result comes back to this fragment's
         * onRequestPermissionsResult.
         */
        private static final int REQ_STORAGE_PERMISSIONS = 50002;

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Must run before the setup methods, which look preferences up by key in this XML.
            addPreferencesFromResource(R.xml.preferences);

            // This acquisition is balanced by exactly one releaseHelper call: in onDestroy, or in
            // the restore or import completion path.
            databaseHelper = OpenHelperManager.getHelper(getActivity(), EntryOpenDatabaseHelper.class);
            new LoadingDialog(getActivity());

            setupThemePreference();
            setupPreferences();
            // Setup order matters only in that every method needs the preferences already inflated
            // above.
            setupChangePasswordPreference();
            try {
                Preference versionPref = findPreference(getString(R.string.pref_version_key));
                if (versionPref != null) {
                    PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(
                            getActivity().getPackageName(),
                            0);
                    versionPref.setTitle(getString(R.string.version));
                    // Any subscription type other than NO appends a marker. For example, a
                    // versionName of X shows as "X ( PRO )", and a free install shows just "X".
                    if (App.getInstance().getSubscriptionType() != SubscriptionType.NO)
                        versionPref.setSummary(packageInfo.versionName + " ( PRO )");
                    else
                        versionPref.setSummary("" + packageInfo.versionName);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (databaseHelper != null) { // not yet released by a restore or an import
                OpenHelperManager.releaseHelper();
            }
        }

        /**
         * Opens ChangePassword only after the confirmation dialog's Continue button. Cancel simply
         * closes the dialog.
         */
        private void setupChangePasswordPreference() {
            Preference changePass = findPreference(getString(R.string.key_security_change_master_password));
            changePass.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(final Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
                    builder.setTitle(getString(R.string.change_master_password_title));
                    builder.setMessage(getString(R.string.change_master_password_msg));
                    builder.setPositiveButton(getString(R.string.dialog_button_continue), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent1 = new Intent(getActivity(), ChangePassword.class);
                            startActivity(intent1);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.dialog_button_cancel), null);
                    builder.show();
                    return true;
                }
            });
        }

        private void exportDatabase() {
            // Export mode passes no intent, true for the export flag and false for overwriting.
            // The task's result string "done" means success, and any other string shows the
            // failure toast.
            final CsvImportExportTask exportTask = new CsvImportExportTask(null, getActivity(), databaseHelper, true, false, new CsvImportExportTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    Toast.makeText(getActivity(), result.equals("done") ? R.string.export_success : R.string.export_failed, Toast.LENGTH_LONG).show();
                }
            });
            exportTask.execute();
        }

        /**
         * Import mode hands the picker intent and the overwrite choice to the task. On "done" the
         * helper is released and nulled, and the app restarts at login. Any other result leaves
         * the helper open and shows an error dialog that only dismisses.
         */
        private void importDatabase(final Intent intent, final boolean overwriteDuplicates) {
            final CsvImportExportTask importTask = new CsvImportExportTask(intent, getActivity(), databaseHelper, false, overwriteDuplicates, new CsvImportExportTask.OnResultListener() {
                @Override
                public void onResult(String result) {
                    if (result.equals("done")) {
                        OpenHelperManager.releaseHelper();
                        databaseHelper = null;
                        Toast.makeText(getActivity(), getString(R.string.import_complete), Toast.LENGTH_LONG).show();
                        returnToLogin();
                    } else {
                        AlertDialog.Builder builder2 = new AlertDialog.Builder(getActivity(), R.style.AppTheme_Dialog);
                        builder2.setTitle(getString(R.string.import_error));
                        builder2.setMessage(getString(R.string.import_error_message));
                        builder2.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        builder2.show();
                    }
                }
            });
            importTask.execute();
        }


        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            switch (requestCode) {
                case REQ_BACKUP_PERMISSIONS:
                    setAutoBackup(true);
                    break;

                case REQ_STORAGE_PERMISSIONS:
                    // Export continues only if the single requested permission was granted. An
                    // empty result array, as when the request is interrupted, counts as denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        exportDatabase();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.permission_denied), Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }

        /**
         * Schedules or cancels the backup job through JobScheduleHelper. Below API 23 it does
         * nothing, whatever enabled is.
         */
        public void setAutoBackup(boolean enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (enabled) {
                    JobScheduleHelper.scheduleBackupJob(getContext());
                } else {
                    JobScheduleHelper.cancelBackupJobs(getContext());
                }
            }
        }

        /**
         * Checks write access only; read access is not consulted here.
         */
        private boolean hasStoragePermission() {
            return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        private void requestStoragePermission() {
            // The rationale toast appears only when the system says to show it, and the permission
            // is requested either way.
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (showRationale) {
                Toast.makeText(getActivity(), getString(R.string.storage_permission), Toast.LENGTH_LONG).show();
            }
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQ_STORAGE_PERMISSIONS);
        }


        /**
         * CLEAR_TASK together with NEW_TASK removes every activity in the task, so back cannot
         * return to settings. finish() also ends the host activity.
         */
        private void returnToLogin() {
            Intent intent1 = new Intent(getActivity(), LoginActivity_v2.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent1);
            getActivity().finish();
        }


        /**
         * Copies the database file named mydatabase byte-for-byte into dest. Any exception yields
         * false.
         */
        private boolean copyDatabaseToFile(File dest) {
            boolean status;
            try {
                CommonUtils.copyStream(new FileInputStream(getActivity().getDatabasePath("mydatabase")), new FileOutputStream(dest));
                status = true;
            } catch (Exception e) {
                status = false;
                e.printStackTrace();
            }
            return status;
        }

        public String getFileName(Uri uri) {
            String filename = uri.toString();
            File file = new File(filename);

            if (filename.startsWith("content://")) {
                String displayName = null;
                Cursor cursor = null;
                try {
                    cursor = getActivity().getContentResolver()
                            .query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        displayName = cursor.getString(
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));

                    }
                } finally {
                    // The cursor is closed in finally, so it is released even if reading the
                    // column throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return displayName;
            } else if (filename.startsWith("file://")) {
                return file.getName();
            }
            return null;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so inflated views pick it
        // up.
        setTheme(App.getInstance().getSelectedTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Uses the framework fragment manager because SettingsFragment is a platform
        // PreferenceFragment. replace leaves one fragment in the container.
        getFragmentManager().beginTransaction()
                .replace(R.id.container, new SettingsFragment())
                .commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Receives the auto-backup request made with getActivity().requestPermissions. The job is
        // scheduled only on API 23+ and only when the first requested permission, write storage,
        // was granted.
        switch (requestCode) {
            case SettingsFragment.REQ_BACKUP_PERMISSIONS:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    JobScheduleHelper.scheduleBackupJob(this);
                }
                break;
        }
    }
}
