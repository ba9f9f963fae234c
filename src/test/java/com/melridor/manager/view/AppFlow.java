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
import com.melridor.manager.App;
import com.melridor.manager.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Drives the app as a user does: launcher, list, edit form, settings. */
abstract class AppFlow {
    static final String PW = "secret1";

    @Before
    public void resetApp() {
        App.pendingRequests = -1;
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void pay() {
        App app = App.getInstance();
        app.preferences.edit().putString(app.getString(R.string.settings_purchase_list), "onetimepurchase").commit();
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) throw new AssertionError(intent.toString());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Creates the master password on first start, or unlocks with it later. */
    static MainActivity login() {
        LoginActivity_v2 login = Robolectric.buildActivity(LoginActivity_v2.class).setup().get();
        if (login.binding.registerButton.isShown()) {
            login.binding.passwordInput.setText(PW);
            login.binding.confirmInput.setText(PW);
            login.binding.registerButton.performClick();
        } else {
            login.binding.emailInput.setText(PW);
            login.binding.loginButton.performClick();
        }
        return next(login, MainActivity.class);
    }

    /** Fills the entry form (title, account, username, password, password 2) and saves it. */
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
        SettingsActivity s = next(main, SettingsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsActivity.SettingsFragment) s.getFragmentManager().findFragmentById(R.id.container);
    }

    static Preference pref(SettingsActivity.SettingsFragment f, int key) {
        return f.findPreference(f.getString(key));
    }

    static void click(SettingsActivity.SettingsFragment f, int key) {
        Preference p = pref(f, key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void change(SettingsActivity.SettingsFragment f, int key, Object value) {
        Preference p = pref(f, key);
        p.getOnPreferenceChangeListener().onPreferenceChange(p, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts the entry list shows. */
    static String shown(MainActivity main) {
        View list = find(main.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        StringBuilder out = new StringBuilder();
        texts(list, out);
        return out.toString();
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    private static void texts(View v, StringBuilder out) {
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
    }
}
