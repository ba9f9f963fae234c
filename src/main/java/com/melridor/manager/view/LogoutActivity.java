package com.melridor.manager.view;

import android.app.Activity;
import android.os.Bundle;

/** Ends the app: removes the task so the next start shows the login screen. */
public class LogoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishAndRemoveTask();
    }
}
