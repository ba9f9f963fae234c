/*
 * Opens the app's ORMLite-backed SQLite database and gives the rest of the app access to four
 * tables: entries, history, attachments and custom fields. Each DAO is created on first use and
 * cached in a field, so the getters and the query helpers share one instance per table. Most
 * helpers catch SQLException, print it, and then return null or do nothing, so callers must handle
 * a null list. Rows in the four tables are linked by a shared entry-id column, which the delete
 * helpers use to remove an entry together with its history, attachments and fields.
 */
package com.melridor.manager.dbhelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.melridor.manager.R;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.model.Attach;
import com.melridor.manager.model.Entries;
import com.melridor.manager.model.FieldModel;
import com.melridor.manager.model.History;

import java.sql.SQLException;
import java.util.List;

public class EntryOpenDatabaseHelper extends OrmLiteSqliteOpenHelper {

    /**
     * MyJobService copies the database file under this same name, so renaming it would break
     * backups.
     */
    private static final String DB_NAME = "mydatabase";

    private Dao<Entries, Long> entriesDao;
    private Dao<History, Long> historyDao;
    private Dao<Attach, Long> attachDao;
    private Dao<FieldModel, Long> fieldDao;

    public EntryOpenDatabaseHelper(Context context) {
        // Schema version 4: opening an older database calls onUpgrade with its version. Table
        // configuration is read from a raw resource instead of from annotations at runtime.
        super(context, DB_NAME, null, 4, R.raw.ormlite_config);
    }

    public List<Entries> listEntries() {
        List<Entries> entriesList = null;
        try {
            // Sorted ascending by the short sort key that onUpgrade fills from the first three
            // title characters; stays null if the query fails.
            entriesList = getEntriesDao().queryBuilder().orderBy("tx_SRT", true).query();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return entriesList;
    }
    /**
     * Empties all four tables but keeps the tables themselves. Each delete has its own try, so a
     * failure on one table still lets the others be cleared.
     */
    public void clearAllTables(){
        try {
            if (entriesDao == null)
                entriesDao = getEntriesDao();
            DeleteBuilder<Entries, Long> deleteE = entriesDao.deleteBuilder();
            deleteE.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (historyDao == null)
                historyDao = getHistoryDao();
            DeleteBuilder<History, Long> deleteH = historyDao.deleteBuilder();
            deleteH.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (attachDao == null)
                attachDao = getAttachDao();
            DeleteBuilder<Attach, Long> deleteA = attachDao.deleteBuilder();
            deleteA.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            if (fieldDao == null)
                fieldDao = getFieldDao();
            DeleteBuilder<FieldModel, Long> deleteF = fieldDao.deleteBuilder();
            deleteF.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the DAO on the first call and returns the cached one afterwards; the other three
     * getters follow the same pattern.
     */
    public Dao<Attach, Long> getAttachDao() throws SQLException {
        if (attachDao == null)
            attachDao = getDao(Attach.class);

        return attachDao;
    }

    public Dao<Entries, Long> getEntriesDao() throws SQLException {
        if (entriesDao == null)
            entriesDao = getDao(Entries.class);
        return entriesDao;
    }

    public Dao<History, Long> getHistoryDao() throws SQLException {
        if (historyDao == null)
            historyDao = getDao(History.class);

        return historyDao;
    }

    public Dao<FieldModel, Long> getFieldDao() throws SQLException {
        if (fieldDao == null)
            fieldDao = getDao(FieldModel.class);

        return fieldDao;
    }


    /**
     * Runs only for a new database; an exception skips the tables after the failing one and is
     * only printed.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, Entries.class);
            TableUtils.createTable(connectionSource, History.class);
            TableUtils.createTable(connectionSource, Attach.class);
            TableUtils.createTable(connectionSource, FieldModel.class);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

        // Steps add up by starting version: a version-2 database runs both blocks below, a
        // version-3 database only the first, and a version-4 database neither.
        try {

            /*
             * change in database
             */
            if (oldVersion <= 3) {
                // Creates three tables with raw SQL; its own catch means a failure here is printed
                // and the column migration below still runs.
                try {
                    getEntriesDao().executeRaw("CREATE TABLE IyVHBLsMFWAQIYyF (\n"
                            + "\t tx_NfseYnWVQgatZssK integer PRIMARY KEY AUTOINCREMENT,\n"
                            + "\t tx_SbmKlli47RI8Up1v1 long NOT NULL,\n"
                            + "\t tx_gusZzjVSlYigDgel TEXT NOT NULL,\n"
                            + "\t tx_VKaXUbLyEoIPfuvU long NOT NULL,\n"
                            + "\t tx_crCYxTUiSDitnVVs int NOT NULL\n"
                            + ");");
                    getEntriesDao().executeRaw("CREATE TABLE MaSIYxYNHeOcWiRP (\n"
                            + "\t tx_HczuTRtGlZAmlcgb integer PRIMARY KEY AUTOINCREMENT,\n"
                            + "\t tx_SbmKlli47RI8Up1v1 long NOT NULL,\n"
                            + "\t tx_IZSNGtywXJrvGtKo BLOB NOT NULL,\n"
                            + "\t tx_VKaXUbLyEoIPfuvU long NOT NULL,\n"
                            + "\t tx_crCYxTUiSDitnVVs int NOT NULL\n"
                            + ");");
                    getEntriesDao().executeRaw("CREATE TABLE kaTaEyjvIBTlUHof (\n"
                            + "\t tx_EIjGaalKvaInZHVR integer PRIMARY KEY AUTOINCREMENT,\n"
                            + "\t tx_SbmKlli47RI8Up1v1 long NOT NULL,\n"
                            + "\t tx_IPKKqsKHTFImPFzX TEXT NOT NULL,\n"
                            + "\t tx_ylqHbjXhSFaBwFNF TEXT NOT NULL,\n"
                            + "\t tx_FVJERXdhpEFQbNXl int NOT NULL\n"
                            + ");");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (oldVersion < 3) {
                // The column must exist before the loop below can store the sort key in it.
                getEntriesDao().executeRaw("ALTER TABLE `YOM5TLIwSC7aj03v1` ADD COLUMN tx_SRT VARCHAR(3);");
                List<Entries> dbEntries = getEntriesDao().queryForAll();
                for (Entries entry : dbEntries) {
                    String rawtitle;
                    // Encrypted titles are decrypted first, so the key is built from readable text
                    // rather than ciphertext.
                    if (entry.isEncrypted())
                        rawtitle = EntryCrypto.decryptWithMasterPassword(entry.getDataTitle());
                    else
                        rawtitle = entry.getDataTitle();
                    // Keeps at most three characters: a title "Email" gives "Ema", "ab" stays
                    // "ab", and an empty title gives an empty key.
                    entry.setSRT(rawtitle.substring(0,
                            Math.min(rawtitle.length(), 3)));
                    getEntriesDao().update(entry);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches rows on both the entry id and the history type. Returns null if the query fails.
     */
    public List<History> findHistory(long entryId, int type) {
        List<History> historyList = null;
        try {
            historyList = getHistoryDao().queryBuilder()
                    .where()
                    .eq("tx_SbmKlli47RI8Up1v1", entryId)
                    .and()
                    .eq("tx_crCYxTUiSDitnVVs", type)
                    .query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return historyList;
    }

    /**
     * Removes the entry and every history, attachment and field row that carries its id. Each
     * table is handled in its own try, so one failure doesn't stop the rest.
     */
    public void deleteEntry(long id) {
        try {
            List<Entries> entries = getEntriesDao().queryBuilder().where()
                    .eq("tx_SbmKlli47RI8Up1v1", id).query();
            // entriesDao is already set at this point, because getEntriesDao on the line above
            // caches it.
            entriesDao.delete(entries);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            List<History> history = getHistoryDao().queryBuilder().where()
                    .eq("tx_SbmKlli47RI8Up1v1", id).query();
            getHistoryDao().delete(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            List<Attach> attachments = getAttachDao().queryBuilder().where()
                    .eq("tx_SbmKlli47RI8Up1v1", id).query();
            getAttachDao().delete(attachments);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        try {
            List<FieldModel> fields = getFieldDao().queryBuilder().where()
                    .eq("tx_SbmKlli47RI8Up1v1", id).query();
            getFieldDao().delete(fields);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every history row for the entry id, whatever its type.
     */
    public void deleteHistory(long id) {
        try {
            List<History> history = getHistoryDao().queryBuilder().where()
                    .eq("tx_SbmKlli47RI8Up1v1", id).query();
            // historyDao was just cached by getHistoryDao above.
            historyDao.delete(history);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null, not an empty list, when the query fails.
     */
    public List<Attach> findAttachments(long id) {
        List<Attach> attachList = null;
        try {
            attachList = getAttachDao().queryBuilder().where().eq("tx_SbmKlli47RI8Up1v1", id).query();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return attachList;
    }

    /**
     * ORMLite matches the row to update by the entry's id; a failure is printed and not reported
     * to the caller.
     */
    public void updateEntry(Entries entries) {
        try {
            getEntriesDao().update(entries);
        } catch (SQLException e) {

            e.printStackTrace();
        }
    }

    /**
     * Removes the same attachment rows as deleteEntry does, without touching the entry or its
     * other rows.
     */
    public void deleteAttachments(long entryID) {
        try {
            List<Attach> list = getAttachDao().queryBuilder().where().eq("tx_SbmKlli47RI8Up1v1", entryID).query();
            getAttachDao().delete(list);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

}
