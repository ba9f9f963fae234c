/*
 * Robolectric tests that drive the settings screen reached after login(): its group titles and
 * version summary, the toolbar back button, which entries stay disabled until pay(), the theme
 * list that restarts at the login screen, and the auto-backup checkbox with its storage
 * permission, job scheduling and boot broadcast. Each test takes a SettingsFragment from
 * settings(...) over the MainActivity that login() returns, and reads entries through pref(f,
 * key). After pay() the fragment is fetched again, and the later assertions read that new
 * fragment. Two helpers call the auto-backup change listener directly and resolve colorPrimary
 * from an activity's theme.
 */
package com.melridor.manager.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.util.TypedValue;
import android.widget.ImageButton;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.Services.MyJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppFlow {
    /**
     * Keys of the five entries that must be disabled before pay() and enabled after it; both loops
     * in paidFeaturesStayBehindThePurchase walk this same array.
     */
    private static final int[] PAID = {R.string.pref_key_appearance_change_theme, R.string.key_security_fingerprint,
            R.string.pref_database_import_csv, R.string.pref_database_export_csv, R.string.key_security_clipboard_clear};

    @Test
    public void settingsOpenFromListWithGroupsAndBack() {
        SettingsActivity.SettingsFragment f = settings(login());
        PreferenceScreen screen = f.getPreferenceScreen();
        StringBuilder groups = new StringBuilder();
        // Each title is followed by a comma, so the expected string ends with one.
        for (int i = 0; i < screen.getPreferenceCount(); i++) groups.append(screen.getPreference(i).getTitle()).append(',');
        assertEquals("Appearance,Security,Database,Upgrade,Your Feedback,Version,", groups.toString());
        // Before purchase the summary is the bare version; after pay() it gains " ( PRO )".
        assertEquals("1.0", pref(f, R.string.pref_version_key).getSummary());
        // The only ImageButton inside the toolbar is taken as its navigation button, and clicking
        // it must finish the settings activity.
        find(f.getActivity().findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertTrue(f.getActivity().isFinishing());
    }

    @Test
    public void paidFeaturesStayBehindThePurchase() {
        MainActivity main = login();
        SettingsActivity.SettingsFragment f = settings(main);
        // The key's string is the assertion message, so a failure names the entry that was
        // enabled.
        for (int key : PAID) assertFalse(f.getString(key), pref(f, key).isEnabled());
        ((ListPreference) pref(f, R.string.key_security_clipboard_clear)).setValue("5");
        assertEquals(0, App.getInstance().getClipboardClearDelay());

        pay();
        f = settings(main);
        for (int key : PAID) assertTrue(f.getString(key), pref(f, key).isEnabled()); // the sandbox reports biometrics
        assertEquals("1.0 ( PRO )", pref(f, R.string.pref_version_key).getSummary());
        assertEquals(5, App.getInstance().getClipboardClearDelay());
    }

    @Test
    public void chosenThemeReturnsToLoginAndStylesEveryScreen() {
        pay();
        SettingsActivity.SettingsFragment f = settings(login());
        ListPreference theme = (ListPreference) pref(f, R.string.pref_key_appearance_change_theme);
        // The value is applied only when the listener returns true, the same accept-then-store
        // order the list dialog follows.
        if (theme.getOnPreferenceChangeListener().onPreferenceChange(theme, "2")) theme.setValue("2"); // Lime, as its dialog does
        idle();
        Activity settings = f.getActivity();
        assertTrue(settings.isFinishing());
        // Bit test on the restart intent: the login screen must start with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        assertTrue((shadowOf(settings).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        int lime = settings.getColor(R.color.ColorLime500);
        // Three places must show the colour: the login screen started by the restart, a settings
        // screen opened after a new login, and a login activity built from scratch.
        assertEquals(lime, primary(next(settings, LoginActivity_v2.class)));
        assertEquals(lime, primary(settings(login()).getActivity()));
        App.pendingThemeIndex = -1; // a new start reads the stored choice
        assertEquals(lime, primary(Robolectric.buildActivity(LoginActivity_v2.class).setup().get()));
    }

    @Test
    public void autoBackupSchedulesCancelsAndReschedulesAfterBoot() {
        App app = App.getInstance();
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        SettingsActivity.SettingsFragment f = settings(login());
        autoBackup(f, true);
        assertEquals(0, scheduler.getAllPendingJobs().size()); // asks for the storage permission first
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denied result for request code 2909 must leave the scheduler empty.
        f.getActivity().onRequestPermissionsResult(2909, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, scheduler.getAllPendingJobs().size());
        // The shadow grant comes before the granted result, so the application's permission state
        // agrees with what the result reports.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        f.getActivity().onRequestPermissionsResult(2909, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        JobInfo job = scheduler.getAllPendingJobs().get(0);
        assertEquals(533, job.getId());
        // 24 × 3,600,000 ms = 86,400,000 ms, one run per day.
        assertEquals(24 * 3600_000L, job.getIntervalMillis());
        assertEquals(MyJobService.class.getName(), job.getService().getClassName());

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE); // taken back in the system settings
        // Switching off must cancel job 533, leaving no pending job.
        autoBackup(f, false);
        assertEquals(0, scheduler.getAllPendingJobs().size());
        // setPackage makes the boot broadcast explicit to this app; here the checkbox was never
        // stored as checked and the permission is denied, so nothing is scheduled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(0, scheduler.getAllPendingJobs().size());

        ((CheckBoxPreference) pref(f, R.string.key_database_auto_backup)).setChecked(true); // as ticking stores it
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        idle();
        assertEquals(533, scheduler.getAllPendingJobs().get(0).getId());
    }

    /**
     * Passes null as the preference, so it holds only while the listener reads just the new value.
     */
    private static void autoBackup(SettingsActivity.SettingsFragment f, boolean on) {
        pref(f, R.string.key_database_auto_backup).getOnPreferenceChangeListener().onPreferenceChange(null, on);
    }

    /**
     * resolveAttribute with resolveRefs true follows references to the final colour, so value.data
     * compares directly with getColor.
     */
    private static int primary(Activity activity) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
