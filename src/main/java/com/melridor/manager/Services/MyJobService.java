/*
 * Runs the scheduled backup. When the job starts, a worker thread copies the app's SQLite database
 * file into a timestamped file in the storage folder, then tells the scheduler the job is done.
 * The database name read here is the one EntryOpenDatabaseHelper opens, so the copy is of the live
 * database file. The create and destroy callbacks only log.
 */
package com.melridor.manager.Services;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.PersistableBundle;
import android.util.Log;

import com.melridor.manager.StorageFolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MyJobService extends JobService {

    private static final String THIS_FILE="bakScheduler";
    public static final String WORK_DURATION_KEY = "com.melridor.manager.WORK_DURATION_KEY";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(THIS_FILE, "WORK_DURATION_KEY - " + WORK_DURATION_KEY);
        Log.i(THIS_FILE, "Service created");

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(THIS_FILE, "Service destroyed");
    }


    /**
     * Returning true tells the scheduler the work goes on in the background thread; the job stays
     * active until jobFinished is called.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Log.v(THIS_FILE, "Job Scheduler is starting");


        final PersistableBundle extras = params.getExtras();
        final long delay_time = extras.getLong(WORK_DURATION_KEY);
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // The stamp has minute resolution, so two runs within the same minute
                        // produce the same file name and the second overwrites the first.
                        final String timeStamp = new SimpleDateFormat("yyyy.MM.dd-HH.mm").format(new Date());
                        String backupFileName = "My_Password_"
                                + timeStamp
                                + ".pws";

                        File backupFile = new File(StorageFolder.getOrCreateDirectory(), backupFileName);
                        File databaseFile = getDatabasePath("mydatabase");
                        // Both streams close automatically, even when the copy throws.
                        try (OutputStream out = new FileOutputStream(backupFile);
                             InputStream in = new FileInputStream(databaseFile)) {
                            byte[] buffer = new byte[1024];
                            int read = 0;
                            // read returns -1 at the end of the file, which ends the loop; each
                            // pass writes only the bytes actually read.
                            while ((read = in.read(buffer)) > 0) {
                                out.write(buffer, 0, read);
                            }
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                        // Runs whether or not the copy succeeded, so the job is always released;
                        // false asks the scheduler not to retry it.
                        jobFinished(params, false);
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
           e.printStackTrace();
        }
        return true;
    }
    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(THIS_FILE, "on stop job: " + params.getJobId());
        // false means a stopped job is not rescheduled; the worker thread is not interrupted here
        // and may keep copying.
        return false;
    }
}
