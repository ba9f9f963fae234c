/*
 * Starts the app the way a launcher does and records its first screen as text. The launch intent
 * comes from the package manager, so the class under test is whatever the manifest names. A
 * recursive walk over the decor view collects the hints and texts of the views the user can see.
 * The walk's output is printed, and the test asserts that the register button is visible and that
 * the confirm-password label appears.
 */
package com.melridor.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from the manifest's launcher activity, as its host does, and prints the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherShowsCreateMasterPasswordScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launch intent's component names the launcher class, and asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed on so the activity sees the same intent the system would
        // deliver. visible() leaves the window attached and shown, which the isShown checks in
        // describe depend on.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println("First screen of " + launcher.getSimpleName() + ":\n" + screen);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_new_reg_action_button).getVisibility());
        // The label is looked up from resources, so the check still holds if the string is
        // translated.
        assertTrue(screen.toString().contains(activity.getString(R.string.confirm_password)));
    }

    /**
     * Walks the tree depth first and skips a whole subtree as soon as a view is not shown.
     */
    private static void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        // EditText is tested before TextView because it is a subclass of TextView. A field prints
        // as "[hint: text]", and a TextView with empty text prints nothing.
        if (view instanceof EditText) {
            out.append("[").append(((EditText) view).getHint()).append(": ").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
