package com.melridor.manager;

import android.os.Environment;

import java.io.File;

/** The public folder that holds backups and exports. */
public class StorageFolder {

    public static File getOrCreateDirectory() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "MyPasswords");
        dir.mkdirs();
        return dir;
    }
}
