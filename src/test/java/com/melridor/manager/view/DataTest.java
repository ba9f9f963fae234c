/*
 * Covers what happens to the entry database outside the list screens: the backup shared through a
 * content provider, restore from a picked file, the schema upgrade from an older database, the
 * scheduled backup job, CSV export and import, and the backup agent. Each test builds its data
 * through the AppFlow helpers login, add and settings. Results are read back through files,
 * toasts, dialogs and entries(). Files are written to the app's files, cache, database and
 * Downloads folders.
 */
package com.melridor.manager.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.app.job.JobParameters;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.Services.MyJobService;
import com.melridor.manager.StorageFolder;
import com.melridor.manager.model.Entries;
import com.melridor.manager.util.MyBackupAgent;
import com.opencsv.CSVReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DataTest extends AppFlow {
    private static final String TODAY = new SimpleDateFormat("yyyy_MM_dd").format(new Date());

    @Test
    public void backupSharesDatabaseCopyServedOnlyForOurClientId() throws Exception {
        SettingsActivity.SettingsFragment f = settings(add(login(), "Bank", "acc", "bob", "pw", "pw2"));
        // The backup preference writes backup.pws into the files folder and then opens a share
        // chooser.
        click(f, R.string.pref_key_database_backup);
        byte[] backup = Files.readAllBytes(new File(f.getActivity().getFilesDir(), "backup.pws").toPath());
        // The text "SQLite format 3" opens every SQLite file, so the backup is a raw copy of the
        // database.
        assertTrue(new String(backup).startsWith("SQLite format 3"));
        Intent chooser = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The stream URI sits inside the intent that the chooser wraps.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The path carries the app's client id and a dated file name.
        assertEquals("content://com.melridor.manager.provider.backup/backup/" + App.getClientId()
                + "/My_Password_" + TODAY + ".pws", uri.toString());
        ContentResolver resolver = f.getActivity().getContentResolver();
        // left open: closing a ParcelFileDescriptor needs java.io opened to Robolectric
        assertArrayEquals(backup, resolver.openInputStream(uri).readAllBytes());
        // A path whose id segment is not ours yields a null stream.
        assertNull(resolver.openInputStream(Uri.parse("content://com.melridor.manager.provider.backup/backup/other/x.pws")));
    }

    @Test
    public void restoreReplacesDatabaseKeepsOldAndShowsRestoredEntries() throws Exception {
        MainActivity main = add(login(), "Bank", "acc", "bob", "pw", "pw2");
        SettingsActivity.SettingsFragment f = settings(main);
        click(f, R.string.pref_key_database_backup);
        // The backup holds only Bank. It is copied to the cache folder so it can be picked later,
        // after Mail has been added.
        File picked = new File(f.getActivity().getCacheDir(), "saved.pws");
        Files.copy(new File(f.getActivity().getFilesDir(), "backup.pws").toPath(), picked.toPath());
        back(f.getActivity());
        f = settings(add(main, "Mail", "acc", "ann", "pw", "pw2"));

        // The name ends in .pws but the content is CSV text, so the restore must reject it after
        // confirmation.
        File notDatabase = new File(picked.getParent(), "notes.pws");
        Files.write(notDatabase.toPath(), "Bank,pw\n".getBytes());
        pick(f, R.string.pref_key_database_restore, notDatabase);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());  // the restore's progress
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
        // Both Bank and Mail are still present, so a failed restore leaves the database alone.
        assertEquals(2, entries().size());
        // Clearing the toast makes the next assertion prove that a new toast was shown.
        ShadowToast.reset();
        // This file was never written and has a .txt name. It fails without any confirm dialog
        // being answered.
        pick(f, R.string.pref_key_database_restore, new File(picked.getParent(), "saved.txt"));
        assertEquals("Import failed", ShadowToast.getTextOfLatestToast());
        pick(f, R.string.pref_key_database_restore, picked);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The replaced database is kept under the name mydatabase.bak.
        assertTrue(f.getActivity().getDatabasePath("mydatabase.bak").exists());
        // A successful restore sends the user back to the login screen.
        next(f.getActivity(), LoginActivity_v2.class);
        String shown = shown(login());
        // The list now matches the backup: Bank is there and Mail, added after the backup, is
        // gone.
        assertTrue(shown, shown.contains("Bank") && !shown.contains("Mail"));
    }

    @Test
    public void olderDatabaseGetsTheNewTablesAndSortKeysWhenOpened() throws Exception {
        add(login(), "Bank", "acc", "bob", "pw", "pw2");
        // The entry is read before the screens close, so the detail intent can carry it later.
        Entries entry = entries().get(0);
        // Closing every screen and clearing ORMLite's static helper forces the next open to run
        // the upgrade path.
        closeAll();
        resetApp(); // a new start of the app
        SQLiteDatabase old = SQLiteDatabase.openDatabase(App.getInstance().getDatabasePath("mydatabase").getPath(),
                null, SQLiteDatabase.OPEN_READWRITE);
        // The three table names and the column are used as they stand in the schema.
        for (String table : new String[]{"IyVHBLsMFWAQIYyF", "MaSIYxYNHeOcWiRP", "kaTaEyjvIBTlUHof"}) old.execSQL("DROP TABLE " + table);
        old.execSQL("ALTER TABLE YOM5TLIwSC7aj03v1 DROP COLUMN tx_SRT");
        old.setVersion(2); // as version 2 stored it: no history, attachments, fields or sort key
        old.close();
        start(DetailActivity.class, DetailActivity.newIntent(App.getInstance(), entry)); // the screen left open comes back first
        // For the title Bank, the sort key rebuilt during the upgrade is "Ban".
        assertEquals("Ban", entries().get(0).getSRT());
        // The recreated tables exist, so the counts succeed, and all three are empty.
        assertEquals(0, db().getHistoryDao().countOf() + db().getAttachDao().countOf() + db().getFieldDao().countOf());
    }

    @Test
    public void backupJobCopiesDatabaseIntoStorageFolder() throws Exception {
        add(login(), "Bank", "acc", "bob", "pw", "pw2");
        // The service is created directly, and onStartJob is called by hand instead of through the
        // scheduler.
        MyJobService service = Robolectric.buildService(MyJobService.class).create().get();
        service.onStartJob(new JobParameters(null, null, 533, new PersistableBundle(), new Bundle(), null, 0,
                false, false, false, null, null, null));
        // The job finishes off the main thread, so this polls up to 100 times at 50 ms each, about
        // 5 seconds, for its finished flag.
        for (int i = 0; i < 100 && !((ShadowJobService) Shadow.extract(service)).getIsJobFinished(); i++) Thread.sleep(50);
        File[] files = StorageFolder.getOrCreateDirectory().listFiles();
        assertEquals(1, files.length);
        // The name pattern is year.month.day-hour.minute, and exactly one backup file is expected
        // in the storage folder.
        assertTrue(files[0].getName(), files[0].getName().matches("My_Password_\\d{4}\\.\\d\\d\\.\\d\\d-\\d\\d\\.\\d\\d\\.pws"));
        assertTrue(new String(Files.readAllBytes(files[0].toPath())).startsWith("SQLite format 3"));
    }

    @Test
    public void exportThenImportGivesBackValuesColourDateHistoryAndAttachments() throws Exception {
        pay();
        // The entry starts with old1 and oldB. Saving new1 and newB later gives each password one
        // history value.
        add(login(), "Bank", "acc", "bob", "old1", "oldB");
        // The edit form is opened directly with the entry as EXTRA_ENTRY instead of through the
        // detail screen.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("EXTRA_ENTRY", entries().get(0))).setup().get();
        edit.onActivityResult(203, Activity.RESULT_OK, new Intent().setData(png(edit))); // the cropper's answer
        SettingsActivity.SettingsFragment f = settings(save(edit, "Bank", "acc", "bob", "new1", "newB"));
        click(f, R.string.pref_database_export_csv);  // asks for the storage permission first
        // A denied answer shows the "Permission denied" toast, and nothing is exported.
        answerStoragePermission(f, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        // With the rationale flag set, the next click shows an explanation toast and asks for the
        // permission again.
        shadowOf(f.getActivity().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        click(f, R.string.pref_database_export_csv); // explains, then asks again
        assertEquals("Storage permission is needed", ShadowToast.getTextOfLatestToast());
        // The permission is granted in the system state as well as in the answer, so the export's
        // own check passes.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answerStoragePermission(f, PackageManager.PERMISSION_GRANTED);
        assertEquals("Export successful", ShadowToast.getTextOfLatestToast());
        // The Downloads folder is expected to hold only this file.
        File csv = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()[0];
        // The name is digits, then the date, with the .csv extension.
        assertTrue(csv.getName(), csv.getName().matches("My_Password_\\d+_" + TODAY + "\\.csv"));
        List<String[]> rows = new CSVReader(new FileReader(csv)).readAll();
        assertEquals("Title,Account,Type,Password,Password2,Username,Website,Description,ColorCode", String.join(",", rows.get(0)));
        String row = String.join(",", rows.get(1)), date = TODAY.replace('_', '-') + " \\d\\d:\\d\\d:\\d\\d";
        // Reading the row: Bank,acc,None,new1,newB,bob,w.Bank,d Bank, then the colour as an int
        // that may be negative, then the date. After that come "|" with old1 and its date, "||"
        // with oldB and its date, and "|||" with the Base64 attachment and its date. The type is
        // None because no type was picked.
        assertTrue(row, row.matches("Bank,acc,None,new1,newB,bob,w.Bank,d Bank,-?\\d+," + date + ",\\|,old1," + date
                + ",\\|\\|,oldB," + date + ",\\|\\|\\|,[A-Za-z0-9+/=]+," + date));
        // The exact bytes are kept so the round trip can be compared after re-import.
        String exported = new String(Files.readAllBytes(csv.toPath()));

        pick(f, R.string.pref_database_import_csv, csv);
        // Import flow: the positive answer deletes the existing records before importing.
        answer(DialogInterface.BUTTON_POSITIVE); // yes: delete the records first
        assertEquals("Import complete", ShadowToast.getTextOfLatestToast());
        // After the import, the app returns to login.
        next(f.getActivity(), LoginActivity_v2.class);
        f = settings(login());
        // The old file is deleted so export's listFiles()[0] can only find the new one.
        assertTrue(csv.delete());
        csv = export(f);
        // Re-exporting the imported data gives byte-identical CSV.
        assertEquals(exported, new String(Files.readAllBytes(csv.toPath()))); // same values, colour, dates, history

        File other = new File(f.getActivity().getCacheDir(), "other.csv");
        // A header with only Name and Password is not the app's format, so the import reports an
        // error in a dialog.
        Files.write(other.toPath(), "Name,Password\nMail,pw\n".getBytes());
        pick(f, R.string.pref_database_import_csv, other);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Import error"));
        pick(f, R.string.pref_database_import_csv, csv);
        // Without deleting first, the imported row is added beside the existing one, which makes 2
        // entries.
        answer(DialogInterface.BUTTON_NEGATIVE); // no: keep the records
        assertEquals(2, entries().size());
    }

    @Test
    public void backupAgentWritesAndReadsAppState() throws Exception {
        MyBackupAgent agent = Robolectric.setupBackupAgent(MyBackupAgent.class);
        // The factory and the shadow let the test read back the entities the agent wrote.
        BackupDataOutput output = BackupDataOutputFactory.newInstance();
        agent.onBackup(null, output, null);
        BackupDataEntity state = ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities().get(0);
        assertEquals("appState", state.key());
        // The appState payload is an int followed by the client id in modified UTF-8.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(state.data()));
        assertEquals(0, in.readInt());
        assertEquals(App.getClientId(), in.readUTF());
        // An unknown "other" entity comes before appState, so the restore must skip it and still
        // read state.
        BackupDataInput input = BackupDataInputBuilder.newBuilder()
                .addEntity(BackupDataEntity.create("other", new byte[]{1})).addEntity(state).build();
        agent.onRestore(input, 1, null);
        // The restore consumed every entity, so no header is left.
        assertFalse(input.readNextHeader());
    }

    /** Chooses the preference, then picks the file in the chooser it opens. */
    private static void pick(SettingsActivity.SettingsFragment f, int key, File file) {
        // The click opens a chooser. Answering it with a file URI and then idling lets the result
        // handler run its posted work.
        click(f, key);
        Intent request = shadowOf(f.getActivity()).getNextStartedActivity();
        shadowOf(f.getActivity()).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /**
     * Robolectric delivers permission requests as an activity result. The reply carries the
     * permission names and one result per name.
     */
    private static void answerStoragePermission(SettingsActivity.SettingsFragment f, int result) {
        Intent request = shadowOf(f.getActivity()).getNextStartedActivityForResult().intent;
        shadowOf(f.getActivity()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
        idle();
    }

    /**
     * Relies on Downloads holding only the newest export, which is why the old CSV is deleted
     * first.
     */
    private static File export(SettingsActivity.SettingsFragment f) {
        click(f, R.string.pref_database_export_csv);
        assertEquals("Export successful", ShadowToast.getTextOfLatestToast());
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles()[0];
    }
}
