/*
 * Re-arms the daily backup job once the device finishes booting, on API 23 and above.
 */
package com.melridor.manager.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MyStartServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Other broadcast actions are ignored; scheduling still depends on the auto-backup
            // preference.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))
                JobScheduleHelper.scheduleBackupJob(context);
        }
    }
}
