package com.melridor.manager.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melridor.manager.App;
import com.melridor.manager.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/** Drives the app as a user does: launcher, list, entry form, settings. */
abstract class AppFlow {
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void resetApp() {
        App.pendingRequests = -1;
        screens.clear();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // ORMLite keeps its helper in static fields, which outlive each test's application
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "helper", null);
        ReflectionHelpers.setStaticField(OpenHelperManager.class, "instanceCount", 0);
    }

    static void pay() { // what StoreActivity records after a purchase
        App app = App.getInstance();
        app.preferences.edit().putString(app.getString(R.string.settings_purchase_list), "onetimepurchase").commit();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError(intent);
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        return screen.get();
    }

    /** Leaves a screen with back, up to its destruction. */
    static void back(Activity activity) {
        activity.onBackPressed();
        screens.remove(activity).pause().stop().destroy();
    }

    /** Creates the master password on first start, or unlocks with it later. */
    static MainActivity login() {
        LoginActivity_v2 login = Robolectric.buildActivity(LoginActivity_v2.class).setup().get();
        if (login.binding.registerButton.isShown()) {
            login.binding.passwordInput.setText("secret1");
            login.binding.confirmInput.setText("secret1");
            login.binding.registerButton.performClick();
        } else {
            login.binding.emailInput.setText("secret1");
            login.binding.loginButton.performClick();
        }
        return next(login, MainActivity.class);
    }

    /** Types title, account, username, password and password 2 into the entry form and saves. */
    static MainActivity save(EditActivity edit, String... v) {
        edit.binding.title.setText(v[0]);
        edit.binding.account.setText(v[1]);
        edit.binding.username.setText(v[2]);
        edit.binding.password.setText(v[3]);
        edit.binding.password2.setText(v[4]);
        edit.binding.website.setText("w." + v[0]);
        edit.binding.description.setText("d " + v[0]);
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_save);
        return next(edit, MainActivity.class);
    }

    static MainActivity add(MainActivity main, String... v) {
        find(main.getWindow().getDecorView(), FloatingActionButton.class).performClick();
        return save(next(main, EditActivity.class), v);
    }

    static SettingsActivity.SettingsFragment settings(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = next(main, SettingsActivity.class);
        idle();
        return (SettingsActivity.SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.container);
    }

    static Preference pref(SettingsActivity.SettingsFragment f, int key) {
        return f.findPreference(f.getString(key));
    }

    static void click(SettingsActivity.SettingsFragment f, int key) {
        pref(f, key).getOnPreferenceClickListener().onPreferenceClick(pref(f, key));
        idle();
    }

    static String shown(MainActivity main) {
        return texts(find(main.getWindow().getDecorView(), RecyclerView.class));
    }

    /** The texts a view shows, one a line. */
    static String texts(View v) {
        if (v instanceof RecyclerView) {
            v.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            v.layout(0, 0, 1000, 2000);
        }
        StringBuilder out = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.append(texts(((ViewGroup) v).getChildAt(i)));
        return out.toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
