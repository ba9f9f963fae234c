/*
 * Moves password entries between the database and a CSV file on a background thread, in the
 * direction set by the exporting flag. Export decrypts each entry and writes ten fixed cells, then
 * its password histories and Base64 attachments as marker-led triples, to a file in the public
 * Downloads folder. Import reads a picked document, checks its first row against the same
 * nine-name header, re-encrypts each row and recreates entries, histories and attachments.
 * onPreExecute shows a LoadingDialog, and onPostExecute dismisses it and hands "done", "error" or
 * "invalid" to the callback.
 */
package com.melridor.manager.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.j256.ormlite.dao.Dao;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.model.Attach;
import com.melridor.manager.model.Entries;
import com.melridor.manager.model.History;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

public class CsvImportExportTask extends AsyncTask<Void, Void, String> {

    /**
     * Receives the result string on the UI thread once the task ends.
     */
    public interface OnResultListener { void onResult(String s); }

    @SuppressLint("StaticFieldLeak")
    private Activity activity;
    /**
     * Must be non-null, because onPostExecute calls it without a check.
     */
    private OnResultListener callback = null;
    /**
     * Only read when importing; its data URI names the CSV to open.
     */
    private Intent intent;
    private boolean exporting;
    /**
     * Only consulted on import, and only after the header check passes, so an invalid file never
     * clears the tables.
     */
    private boolean deleteExisting;
    private EntryOpenDatabaseHelper dbHelper;
    private LoadingDialog dialog;

    public CsvImportExportTask(Intent intent,
                               Activity activity,
                               EntryOpenDatabaseHelper dbh,
                               boolean exporting,
                               boolean deleteexisting, OnResultListener callback) {
        this.callback = callback;
        this.intent = intent;
        this.activity = activity;
        dialog = new LoadingDialog(activity);
        this.exporting = exporting;
        this.deleteExisting = deleteexisting;
        this.dbHelper = dbh;
    }

    /**
     * Returns plaintext for one field. Encrypted values go through
     * EntryCrypto.decryptWithMasterPassword, and a null encrypted value or one whose decryption
     * throws yields the empty string, so a bad field exports as an empty cell instead of aborting
     * the row. Unencrypted values, null included, pass through unchanged.
     */
    private String decryptIfNeeded(String value, boolean isEncrypted) {
        String result = "";
        if(isEncrypted) {
            if (value != null)
                try {
                    result = EntryCrypto.decryptWithMasterPassword(value);
                } catch (Exception ignored) {
                }
        } else result = value;
        return result;
    }

    @Override
    protected void onPreExecute() {
        dialog.show();
    }

    /**
     * Null-safe, element-wise comparison used to validate the import header. The same array or two
     * nulls match, and a different length fails at once, so a first row with an extra tenth column
     * is rejected. Elements of line1 must be non-null; doInBackground passes the constant header
     * there.
     */
    public static boolean sameHeader(String[] line1, String[] line2) {
        if (line1 == line2) {
            return true;
        }
        if (line1 == null || line2 == null) {
            return false;
        }
        int length = line1.length;
        if (length != line2.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (!line1[i].equals(line2[i])) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Column names shared by export, which writes them as the first row, and import, which
        // requires an exact match with the file's first row.
        String[] header =
                { "Title",
                    "Account",
                    "Type",
                    "Password",
                    "Password2",
                    "Username",
                    "Website",
                    "Description",
                    "ColorCode" };

        if (exporting) {
            try {
                // nextInt's upper bound is exclusive, so the file name carries a number from 10 to
                // 49 ahead of the yyyy_MM_dd stamp, for example My_Password_23_ followed by the
                // stamp.
                int random = ThreadLocalRandom.current().nextInt(10, 50);
                String timeStamp = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH).format(new Date());

                String fileName = "/My_Password_" + random + "_" + timeStamp + ".csv";
                String fileLocation = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS) + fileName;

                // If the Downloads path can't be opened, FileWriter throws IOException here; it is
                // caught below and the method falls through to return "error".
                CSVWriter writer = new CSVWriter(new FileWriter(fileLocation));
                try {
                    List<Entries> items = dbHelper.listEntries();
                    List<String[]> data = new ArrayList<>();
                    // An empty database gets no header either, which leaves an empty file and
                    // still returns "done".
                    if(items.size() > 0) {
                        writer.writeNext(header);
                        for (Entries entry : items) {
                            boolean encrypted = entry.isEncrypted();
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                            List<String> row = new ArrayList<>();
                            row.add(decryptIfNeeded(entry.getDataTitle(), encrypted));
                            row.add(decryptIfNeeded(entry.getDataAccount(), encrypted));
                            row.add(decryptIfNeeded(entry.getDataType(), encrypted));
                            row.add(decryptIfNeeded(entry.getDataPassword(), encrypted));
                            row.add(decryptIfNeeded(entry.getDataPassword2(), encrypted));
                            row.add(decryptIfNeeded(entry.getDataUsername(), encrypted));
                            row.add(decryptIfNeeded(entry.getDataWebsite(), encrypted));
                            row.add(decryptIfNeeded(entry.getDataDescription(), encrypted));
                            // The color is stored as a number and is never encrypted, so it is
                            // converted to text and passed with false.
                            row.add(decryptIfNeeded(String.valueOf(entry.getDataExtraColor()), false));
                            // The tenth cell is the entry time as yyyy-MM-dd HH:mm:ss. It has no
                            // header name, so every data row is at least one cell wider than the
                            // header.
                            row.add(decryptIfNeeded(sdf.format(entry.getDataTime()), false));

                            // After the ten fixed cells, each type-1 history record adds a triple:
                            // the marker "|", the decrypted old password and its change date.
                            // Type-2 records below use "||" and attachments use "|||" with Base64
                            // image bytes, so an entry with one of each adds nine cells after the
                            // date.
                            List<History> passwordHistory = dbHelper.findHistory(entry.getEntryId(), 1);

                            if(passwordHistory.size() > 0) {
                                for (History historyEntry: passwordHistory) {
                                    row.add("|");
                                    row.add(decryptIfNeeded(historyEntry.getOldpwd(), encrypted));
                                    row.add(decryptIfNeeded(sdf.format(historyEntry.getChanageDate()), false));
                                }
                            }

                            List<History> password2History = dbHelper.findHistory(entry.getEntryId(), 2);

                            if(password2History.size() > 0) {
                                for (History historyEntry: password2History) {
                                    row.add("||");
                                    row.add(decryptIfNeeded(historyEntry.getOldpwd(), encrypted));
                                    row.add(decryptIfNeeded(sdf.format(historyEntry.getChanageDate()), false));
                                }
                            }

                            List<Attach> attachments = dbHelper.findAttachments(entry.getEntryId());
                            if(attachments != null) {
                                if (attachments.size() > 0) {
                                    for (Attach attachment : attachments) {
                                        try {
                                            row.add("|||");
                                            // NO_WRAP keeps the Base64 text on one line so the
                                            // whole image fits in one CSV cell; import decodes
                                            // with the same flag.
                                            row.add(Base64.encodeToString(attachment.getImageBytes(), Base64.NO_WRAP));
                                            row.add(sdf.format(attachment.getChanageDate()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                            data.add(row.toArray(new String[0]));
                        }
                        // Rows are gathered in memory and written in one call after every entry is
                        // built.
                        writer.writeAll(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    writer.close();
                    return "error";
                }
                writer.close();
                return "done";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // The whole document is read into memory before any database change, and the
                // reader is closed in finally even if parsing throws.
                InputStream stream = activity.getContentResolver().openInputStream(intent.getData());

                InputStreamReader reader = new InputStreamReader(stream);
                CSVReader csvReader = new CSVReader(reader);

                List<String[]> data;
                try {
                    data = csvReader.readAll();
                } finally {
                    csvReader.close();
                }
                // An empty file, or a first row other than the exact nine names, returns "invalid"
                // before anything is deleted or created.
                if(data.size() <= 0 || !sameHeader(header, data.get(0))) {
                    return "invalid";
                }
                Dao<Entries, Long> entries = dbHelper.getEntriesDao();
                Dao<History, Long> history = dbHelper.getHistoryDao();
                Dao<Attach, Long> attach = dbHelper.getAttachDao();

                if(deleteExisting) {
                    dbHelper.clearAllTables();
                }

                // One parser serves every date cell. A cell that fails to parse falls back to the
                // current time instead of dropping the row.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

                // Skips the header row. Each row is handled in its own try, so a row that throws
                // (too few cells, a non-numeric color, a database error) is logged and the import
                // moves on to the next row.
                for (String[] item : data.subList(1, data.size())) {
                    try {
                        Entries entry = new Entries();
                        String rawName = item[0];
                        // Every text field is stored encrypted, whatever its state in the file,
                        // and the entry is flagged encrypted below to match.
                        entry.setDataTitle(EntryCrypto.encryptWithMasterPassword(rawName));
                        entry.setDataAccount(EntryCrypto.encryptWithMasterPassword(item[1]));
                        entry.setDataType(EntryCrypto.encryptWithMasterPassword(item[2]));
                        entry.setDataPassword(EntryCrypto.encryptWithMasterPassword(item[3]));
                        entry.setDataPassword2(EntryCrypto.encryptWithMasterPassword(item[4]));
                        entry.setDataUsername(EntryCrypto.encryptWithMasterPassword(item[5]));
                        entry.setDataWebsite(EntryCrypto.encryptWithMasterPassword(item[6]));
                        entry.setDataDescription(EntryCrypto.encryptWithMasterPassword(item[7]));
                        // Long.valueOf throws NumberFormatException on a non-numeric or empty
                        // cell, which drops this row through the outer catch.
                        entry.setDataExtraColor(Long.valueOf(item[8]));
                        Date date = Calendar.getInstance().getTime();
                        try {
                            date = sdf.parse(item[9]);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        entry.setDataTime(date.getTime());
                        // SRT holds at most the first three characters of the plaintext title:
                        // "Gmail" gives "Gma", "ab" stays "ab", and an empty title gives an empty
                        // string.
                        entry.setSRT(rawName.substring(0, Math.min(rawName.length(), 3)));
                        entry.setDataExtraIsWearable(1L);
                        entry.setEncrypted(true);
                        // ORMLite's create writes the generated id back into the entry, and the
                        // history and attachment records below need that id as their entryId.
                        entries.create(entry);

                        long entryId = entry.getEntryId();

                        // Cells from index 10 on are read with a cursor. at points at a marker,
                        // each branch moves it past the cells it consumes, and the at++ at the end
                        // steps to the next marker. For a row of length 16 with "|" at 10 and
                        // "|||" at 13, cells 11 and 12 become a history, cells 14 and 15 become an
                        // attachment, and the loop stops at 16.
                        if (item.length >= 11) {
                            int at = 10;
                            while (at < item.length) {
                                // Trimming lets markers padded with spaces still match. Any other
                                // cell is skipped, one cell at a time.
                                String type = item[at].trim();
                                // Both markers build a History from the next two cells. The marker
                                // alone sets its type: 1 for "|" and 2 for "||".
                                if (type.equals("|") || type.equals("||")) {
                                    History his = new History();
                                    his.setOldpwd(EntryCrypto.encryptWithMasterPassword(item[++at]));
                                    Date hdate = Calendar.getInstance().getTime();
                                    try {
                                        hdate = sdf.parse(item[++at]);
                                    } catch (ParseException ex) {
                                        ex.printStackTrace();
                                    }
                                    his.setChanageDate(hdate.getTime());
                                    his.setEntryId(entryId);
                                    if (type.equals("|"))
                                        his.setType(1);
                                    else his.setType(2);
                                    history.create(his);
                                } else if (type.equals("|||")) {
                                    // Moves to the Base64 cell. If decoding throws, at stays on
                                    // that cell, so the date cell after it is read next as a
                                    // marker and skipped as unknown.
                                    at++;
                                    // a broken attachment is skipped, the rest of the row is still read
                                    try {
                                        Attach attachment = new Attach();
                                        byte[] bytes = Base64.decode(item[at], Base64.NO_WRAP);
                                        at++;
                                        Date adate = Calendar.getInstance().getTime();
                                        try {
                                            adate = sdf.parse(item[at]);
                                        } catch (ParseException ex) {
                                            ex.printStackTrace();
                                        }
                                        attachment.setChanageDate(adate.getTime());
                                        attachment.setEntryId(entryId);
                                        attachment.setImageBytes(bytes);
                                        attachment.setType(1);
                                        attach.create(attachment);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                                at++;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Returned even when some rows failed, since errors inside a row are only logged.
                return "done";
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
                return "error";
            }
        }
        return "error";
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread after doInBackground returns; the dialog is dismissed before the
        // callback sees the result.
        dialog.dismiss();
        callback.onResult(result);
    }
}
