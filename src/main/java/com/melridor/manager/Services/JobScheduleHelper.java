/*
 * Schedules and cancels the app's daily backup through the platform JobScheduler. A job is
 * scheduled only when the auto-backup preference is on, and it targets MyJobService, which does
 * the actual copy. Cancelling clears every job the app has registered with the scheduler.
 */
package com.melridor.manager.Services;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melridor.manager.App;

import java.util.concurrent.TimeUnit;

public class JobScheduleHelper {

    private static final String THIS_FILE = "bakScheduler";

    /**
     * Cancels all of this app's scheduled jobs, not only the backup job; when the scheduler
     * service is null there is nothing to cancel.
     */
    public static void cancelBackupJobs(final Context context) {
        final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

        if (scheduler != null) {
            scheduler.cancelAll();
        }
    }

    public static void scheduleBackupJob(final Context context) {

        // A missing preference reads as false, so no job is scheduled until the user turns
        // auto-backup on.
        final Boolean isAutoBackupSet = App.getInstance().preferences.getBoolean("key_database_auto_backup", false);
        if (isAutoBackupSet) {
            //time for one day
            final long periodMillis = TimeUnit.DAYS.toMillis(1);
            final JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            final ComponentName name = new ComponentName(context, MyJobService.class);
            final JobInfo jobInfo;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The fixed job id 533 means a repeat call replaces the pending backup job instead
                // of adding a second one. A persisted job survives a reboot, which the platform
                // allows only with the boot-completed permission.
                jobInfo = new JobInfo.Builder(533, name)
                        .setPeriodic(periodMillis)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresCharging(false)
                        .setPersisted(true)
                        .build();

            } else {
                jobInfo = new JobInfo.Builder(533, name)
                        .setPeriodic(periodMillis)
                        .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                        .setRequiresCharging(false)
                        .setPersisted(true)
                        .build();
            }

            // Only success is logged; any other result is not reported.
            final int result = scheduler.schedule(jobInfo);

            if (result == JobScheduler.RESULT_SUCCESS) {
                Log.d(THIS_FILE, "Scheduled job successfully!");
            }


        }

    }

}
