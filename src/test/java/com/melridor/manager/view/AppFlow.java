package com.melridor.manager.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.databinding.EntryViewRowBinding;
import com.melridor.manager.databinding.ListBinding;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.model.Entries;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Drives the app as a user does: launcher, list, entry form, settings. */
abstract class AppFlow {
    private static final Map<Activity, ActivityController<?>> screens = new HashMap<>();

    @Before
    public void resetApp() {
        App.pendingThemeIndex = -1;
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

    /** The data binding of a screen, also where the activity keeps it private. */
    @SuppressWarnings("unchecked")
    static <T> T binding(Activity activity) {
        return (T) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getTag();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.put(screen.get(), screen);
        idle();
        return screen.get();
    }

    /** Asserts the activity started type and returns that intent. */
    static Intent started(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = started(from, type);
        if (from.isFinishing() && screens.containsKey(from)) screens.remove(from).pause().stop().destroy(); // as Android ends it
        return start(type, intent);
    }

    /** Leaves a screen with back, up to its destruction. */
    static void back(Activity activity) {
        activity.onBackPressed();
        screens.remove(activity).pause().stop().destroy();
    }

    /** Leaves the app: every screen opened so far is destroyed. */
    static void closeAll() {
        for (ActivityController<?> screen : screens.values()) screen.pause().stop().destroy();
        screens.clear();
    }

    /** Creates the master password on first start, or unlocks with it later. */
    static MainActivity login() {
        LoginActivity_v2 login = Robolectric.buildActivity(LoginActivity_v2.class).setup().get();
        if (login.binding.registerButton.isShown()) {
            login.binding.passwordInput.setText("secret1");
            login.binding.confirmInput.setText("secret1");
            login.binding.registerButton.performClick();
        } else {
            login.binding.currentPasswordInput.setText("secret1");
            login.binding.loginButton.performClick();
        }
        return next(login, MainActivity.class);
    }

    static EntryViewRowBinding row(MainActivity main, int position) {
        return (EntryViewRowBinding) ((ListBinding) binding(main)).recyclerView.getChildAt(position).getTag();
    }

    /** Opens the entry form with the list's add button. */
    static EditActivity form(MainActivity main) {
        find(main.getWindow().getDecorView(), FloatingActionButton.class).performClick();
        return next(main, EditActivity.class);
    }

    /** Fills the form's fields (null keeps a field as it is) and picks the type. */
    static EditActivity fill(EditActivity edit, String title, String type, String description) {
        if (title != null) edit.binding.title.setText(title);
        if (description != null) edit.binding.description.setText(description);
        if (type != null) {
            edit.binding.viewType.setSelection(((ArrayAdapter<String>) edit.binding.viewType.getAdapter()).getPosition(type));
            idle();
        }
        return edit;
    }

    /** Opens the first row's detail. */
    static DetailActivity openDetail(MainActivity main) {
        idle();
        row(main, 0).rowContainer.performClick();
        return next(main, DetailActivity.class);
    }

    /** Opens the first row's detail, then its edit form. */
    static EditActivity editFromDetail(MainActivity main) {
        DetailActivity detail = openDetail(main);
        shadowOf(detail).clickMenuItem(R.id.id_menu_details_edit);
        return next(detail, EditActivity.class);
    }

    static MainActivity save(EditActivity edit) {
        shadowOf(edit).clickMenuItem(R.id.id_menu_edit_action_save);
        return next(edit, MainActivity.class);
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
        return save(edit);
    }

    static MainActivity add(MainActivity main, String... v) {
        return save(form(main), v);
    }

    /** A small picture in the cache folder, as a picker hands it back. */
    static Uri png(Context context) throws IOException {
        File file = new File(context.getCacheDir(), "pic.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** Answers the picker the activity started last with the image. */
    static void answerPicker(Activity activity, int requestCode, Uri image) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    /** The message text of an alert dialog. */
    static String message(Dialog alert) {
        return ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The error of the text field layout around a view. */
    static String error(View v) {
        while (!(v instanceof TextInputLayout)) v = (View) v.getParent();
        CharSequence error = ((TextInputLayout) v).getError();
        return error == null ? null : error.toString();
    }

    static EntryOpenDatabaseHelper db() {
        return OpenHelperManager.getHelper(App.getInstance(), EntryOpenDatabaseHelper.class);
    }

    static List<Entries> entries() {
        List<Entries> list = db().listEntries();
        OpenHelperManager.releaseHelper();
        return list;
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

    /** The views of a type in a tree, in the order they are drawn. */
    static <T extends View> List<T> all(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        return out;
    }

    static <T extends View> T find(View v, Class<T> type) {
        return all(v, type).get(0);
    }
}
