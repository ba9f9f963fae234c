package com.melridor.manager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melridor.manager.databinding.EditBindingBase;
import com.melridor.manager.databinding.ListBinding;
import com.melridor.manager.databinding.LoginBinding;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.view.EditActivity;
import com.melridor.manager.view.LoginActivity_v2;
import com.melridor.manager.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Drives the app as a user does: create the master password, add entries through the form. */
final class EntryFlow {
    static final String MASTER = "secret1";

    @SuppressWarnings("unchecked")
    static <T> T binding(Activity activity) {
        return (T) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getTag();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static MainActivity login() {
        LoginActivity_v2 login = Robolectric.buildActivity(LoginActivity_v2.class).setup().get();
        LoginBinding b = binding(login);
        b.passwordInput.setText(MASTER);
        b.confirmInput.setText(MASTER);
        b.registerButton.performClick();
        return start(MainActivity.class, shadowOf(login).getNextStartedActivity());
    }

    static EditActivity openForm(MainActivity main) {
        ListBinding list = binding(main);
        list.addButton.performClick();
        return start(EditActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Fills the form's fields (null keeps a field as it is) and picks the type. */
    static void fill(EditActivity edit, String title, String type, String description) {
        EditBindingBase f = binding(edit);
        if (title != null) f.title.setText(title);
        if (description != null) f.description.setText(description);
        if (type != null) {
            f.viewType.setSelection(((ArrayAdapter<String>) f.viewType.getAdapter()).getPosition(type));
            ShadowLooper.idleMainLooper();
        }
    }

    static MainActivity save(EditActivity edit) {
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_save);
        return start(MainActivity.class, shadowOf(edit).getNextStartedActivity());
    }

    static MainActivity add(MainActivity main, String title, String type, String description) {
        EditActivity edit = openForm(main);
        fill(edit, title, type, description);
        return save(edit);
    }

    /** Screens keep OpenHelperManager's static helper open; drop it so each test gets its own database. */
    static void forgetDatabase() {
        OpenHelperManager.setHelper(null);
    }

    static EntryOpenDatabaseHelper db(Activity activity) {
        return OpenHelperManager.getHelper(activity, EntryOpenDatabaseHelper.class);
    }
}
