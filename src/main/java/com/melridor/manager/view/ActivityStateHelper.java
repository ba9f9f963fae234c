package com.melridor.manager.view;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/** Finishes the activity when the local "die" broadcast is sent (before a database restore). */
public class ActivityStateHelper {

    private final Activity activity;
    private boolean registered;

    private final BroadcastReceiver dieReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    };

    private final Application.ActivityLifecycleCallbacks destroyWatcher = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                unregister();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity a) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivityStopped(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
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
            LocalBroadcastManager.getInstance(activity).registerReceiver(dieReceiver, new IntentFilter("die"));
            activity.getApplication().registerActivityLifecycleCallbacks(destroyWatcher);
            registered = true;
        }
    }

    private void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(dieReceiver);
            activity.getApplication().unregisterActivityLifecycleCallbacks(destroyWatcher);
            registered = false;
        }
    }
}
