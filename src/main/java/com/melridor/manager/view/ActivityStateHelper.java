/*
 * Registers a receiver with the local broadcast manager that finishes the given activity when an
 * intent with the action "die" arrives. start and resume both register, and the registered flag
 * keeps a second call from adding the receiver twice.
 */
package com.melridor.manager.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Finishes the activity when the local "die" broadcast is sent (before a database restore). */
public class ActivityStateHelper {

    private final Activity activity;
    /**
     * Never set back to false, so only the first call to register has any effect.
     */
    private boolean registered;

    private final BroadcastReceiver dieReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    };

    public ActivityStateHelper(Activity activity) {
        this.activity = activity;
    }

    public void start() {
        register();
    }

    public void resume() {
        register();
    }

    private void register() {
        if (!registered) {
            // Local broadcasts are delivered only within this app's process.
            LocalBroadcastManager.getInstance(activity).registerReceiver(dieReceiver, new IntentFilter("die"));
            registered = true;
        }
    }
}
