/*
 * Replaces the app's SQLite database file with the bytes of a supplied stream on a background
 * thread. The stream goes to mydatabase.new. Only when its first 16 bytes carry the SQLite file
 * header is the current file renamed to mydatabase.bak and the new one moved into place. A result
 * of 3 calls the listener; any other result shows a failure toast.
 */
package com.melridor.manager.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melridor.manager.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseRestoreTask extends AsyncTask<InputStream, Integer, Integer> {

    private ProgressDialog progressDialog;
    private Context context;
    private OnFinishedListener listener;

    public DatabaseRestoreTask(Context context, OnFinishedListener listener) {
        this.context = context;
        this.listener = listener;
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Downloading file..");
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
    }

    @Override
    protected Integer doInBackground(InputStream... input){
        File dbFile = context.getDatabasePath("mydatabase");
        File backFile = context.getDatabasePath("mydatabase.bak");
        File newFile = context.getDatabasePath("mydatabase.new");
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        try {
            // The old backup is removed before the header check, so a rejected stream still leaves
            // no backup file.
            if (backFile.exists())
                backFile.delete();
            byte[] header = new byte[16];
            InputStream in = input[0];
            DataInputStream ein = new DataInputStream(in);
            OutputStream output = new FileOutputStream(newFile);
            // The header is consumed from the stream, so it is written out here before copyStream
            // copies the rest.
            ein.read(header);
            output.write(header);
            String headString = new String(header);
            // A SQLite database file begins with "SQLite format 3" and a zero byte, which fill
            // these 16 bytes.
            if (headString.startsWith("SQLite format 3")) {
                CommonUtils.copyStream(in, output);
                // The current file becomes the backup first, which frees its name for the new
                // file.
                dbFile.renameTo(backFile);
                newFile.renameTo(dbFile);
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return 3;
            } else output.close();
        } catch(Exception e){
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();

        // Sent through LocalBroadcastManager, so only receivers registered in this app for the
        // "die" action get it.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("die"));
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progressDialog.setProgress(values[0] * 2);
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        progressDialog.dismiss();
        if (result == 3) {
            listener.onFinished();
        } else {
            Toast.makeText(context, R.string.import_failed, Toast.LENGTH_LONG).show();
        }
    }
}
