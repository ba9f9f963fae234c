/*
 * Saves a small app-state record through Android's key/value backup. onBackup stores one entity
 * under the key "appState" holding the bytes from buildBackupPayload. onRestore walks the restored
 * entities, opens the "appState" one and reads its leading int, and skips every other key.
 */
package com.melridor.manager.util;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.SharedPreferences;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;

import com.melridor.manager.App;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MyBackupAgent extends BackupAgent {

    /**
     * Layout, in order: a 4-byte int 0, then the client id and three preference strings. writeUTF
     * writes each string as a 2-byte length followed by modified UTF-8. A missing preference is
     * written as the fixed fallback "1.2.7". A reader must read the fields in this same order.
     */
    public byte[] buildBackupPayload() throws IOException {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(stream);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        out.writeInt(0);
        out.writeUTF(App.getClientId());
        out.writeUTF(prefs.getString("promotion.features", "1.2.7"));
        out.writeUTF(prefs.getString("promotion.code", "1.2.7"));
        out.writeUTF(prefs.getString("promotion.token", "1.2.7"));
        // Closing flushes the DataOutputStream into the byte buffer before toByteArray copies it.
        out.close();
        return stream.toByteArray();
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        byte[] buffer = buildBackupPayload();
        // The size in the header must equal the number of bytes written next, so both calls use
        // buffer.length.
        data.writeEntityHeader("appState", buffer.length);
        data.writeEntityData(buffer, buffer.length);
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        while(data.readNextHeader()) {
            String key = data.getKey();
            if (key != null && key.equals("appState")) {
                int dataSize = data.getDataSize();
                byte[] dataBuf = new byte[dataSize];
                data.readEntityData(dataBuf, 0, dataSize);
                ByteArrayInputStream baStream = new ByteArrayInputStream(dataBuf);
                DataInputStream in = new DataInputStream(baStream);

                // Get the app state
                int appState = in.readInt();
            } else {
                // Skip unrecognized key.
                data.skipEntityData();
            }
        }
    }
}
