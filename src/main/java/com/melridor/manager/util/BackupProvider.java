/*
 * Serves two files from the app's private files directory to other apps through content URIs,
 * read-only: export.xlsx for paths whose first segment is export, and backup.pws for any other
 * path. A request is served only when the second-to-last path segment equals App.getClientId();
 * otherwise openFile returns null. The other provider operations return null or 0.
 */
package com.melridor.manager.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.melridor.manager.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class BackupProvider extends ContentProvider {
    /**
     * Base path for backups; a request that is served adds the client id and then one more segment
     * after it.
     */
    public static final Uri BACKUP_URI = Uri
            .parse("content://com.melridor.manager.provider.backup/backup/");

    static {
        Uri.parse("content://com.melridor.manager.provider.backup/export/");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> params = uri.getPathSegments();
        if (params != null && params.size() > 1) {
            String param = params.get(0);
            if ("export".equals(param)) {
                // With only export/abc the second-to-last segment is export itself, so the id must
                // be followed by another segment.
                param = params.get(params.size() - 2);
                if (param.equals(App.getClientId())) {
                    // The mode argument is ignored and the file always opens read-only; if the
                    // file is missing, open throws FileNotFoundException to the caller.
                    return ParcelFileDescriptor.open(new File(getContext().getFilesDir(),
                            "export.xlsx"), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            } else if (params.size() > 1) {
                param = params.get(params.size() - 2);
                if (param.equals(App.getClientId())) {
                    return ParcelFileDescriptor.open(new File(getContext().getFilesDir(),
                            "backup.pws"), ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }
        // Reached for fewer than two segments or when the id does not match.
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values,
                      String selection, String[] selectionArgs) {
        return 0;
    }

}
