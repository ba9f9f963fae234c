/*
 * Checks the entry detail screen after entries are created through the real form. The @Before step
 * logs in once and keeps MainActivity's intent, and each helper restarts the list from that
 * intent. The detail screen is then opened from the first row. Values are found by their label
 * text, since each value view sits next to its label in the same parent. Tests cover shown values
 * and colours, password masking, clipboard copy and timed clearing, password history dialogs, the
 * attachment viewer, the menu actions, and how empty values are hidden.
 */
package com.melridor.manager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melridor.manager.R;
import com.melridor.manager.util.ColorUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends AppFlow {
    private Application app;
    private Intent mainIntent;

    @Before
    public void createMasterPassword() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // On first start this creates the master password. The resulting list intent is reused to
        // start each new list screen.
        mainIntent = login().getIntent();
    }

    /**
     * A one-argument form that idles so posted work runs, then returns the raw started intent
     * without asserting its class.
     */
    private static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The value TextView shown under a row label such as "Account". */
    private static TextView valueOf(Activity a, int label) {
        for (TextView t : all(a.getWindow().getDecorView(), TextView.class))
            if (t.getText().toString().equals(a.getString(label)))
                return (TextView) ((ViewGroup) t.getParent()).getChildAt(1);
        throw new AssertionError("no label " + a.getString(label));
    }

    private static String text(Activity a, int label) {
        return valueOf(a, label).getText().toString();
    }

    /**
     * Reads the first item of the primary clip. It fails if nothing was ever copied.
     */
    private String clip() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Climbs parents until one is not a View. Any ancestor that is not VISIBLE, even one that is
     * INVISIBLE, makes the result GONE.
     */
    private static int shown(View v) {
        for (; v instanceof View; v = v.getParent() instanceof View ? (View) v.getParent() : null)
            if (v.getVisibility() != View.VISIBLE) return View.GONE;
        return View.VISIBLE;
    }

    private EditActivity newEntryForm() {
        return form(start(MainActivity.class, mainIntent));
    }

    private DetailActivity openDetail() {
        return openDetail(start(MainActivity.class, mainIntent));
    }

    /**
     * Each save puts the previous passwords into history. After two calls, the history holds the a
     * and b values and the current values are the c values.
     */
    private void changePasswords(String pw, String pw2) {
        EditActivity edit = editFromDetail(start(MainActivity.class, mainIntent));
        edit.binding.password.setText(pw);
        edit.binding.password2.setText(pw2);
        save(edit);
    }

    /** Bank entry with every value, an attachment, and two changes of both passwords. */
    private void makeFullEntry() throws Exception {
        // The type "Bank Account" is picked from the spinner, and "main account" becomes the
        // description.
        EditActivity edit = fill(newEntryForm(), "Bank", "Bank Account", "main account");
        edit.binding.account.setText("ACC-42");
        edit.binding.username.setText("jane");
        edit.binding.password.setText("pw-a");
        edit.binding.password2.setText("pin-a");
        edit.binding.website.setText("bank.example");
        // The add button starts a picker with request code 203, which answerPicker checks before
        // returning the image.
        edit.binding.addAttachment.performClick();
        answerPicker(edit, 203, png(app));
        assertEquals(1, edit.binding.fileLayout.getChildCount());
        save(edit);
        changePasswords("pw-b", "pin-b");
        changePasswords("pw-c", "pin-c");
    }

    private Dialog clickForDialog(View v) {
        v.performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the menu item, lets its confirm dialog appear, then presses the positive button.
     */
    private static void confirm(Activity a, int menuItem) {
        shadowOf(a).clickMenuItem(menuItem);
        idle();
        answer(Dialog.BUTTON_POSITIVE);
    }

    @Test
    public void seeEntry() throws Exception {
        makeFullEntry();
        DetailActivity d = openDetail();
        assertEquals("Bank", d.binding.collapsingToolbar.getTitle().toString());
        // This entry's toolbar is expected to be green, and the status bar takes the colour
        // derived from green by ColorUtil.
        int green = app.getColor(R.color.ColorGreen500);
        assertEquals(green, ((ColorDrawable) d.binding.collapsingToolbar.getBackground()).getColor());
        assertEquals(ColorUtil.toStatusBarColor(green), d.getWindow().getStatusBarColor());
        assertEquals("ACC-42", text(d, R.string.label_account));
        assertEquals("jane", text(d, R.string.label_username));
        assertEquals("pw-c", text(d, R.string.label_password));
        assertEquals("pin-c", text(d, R.string.label_password2));
        assertEquals("bank.example", text(d, R.string.label_website));
        assertEquals("main account", text(d, R.string.label_description));
        for (int label : new int[]{R.string.label_account, R.string.label_username, R.string.label_password,
                R.string.label_password2, R.string.label_website, R.string.label_description})
            assertEquals(View.VISIBLE, shown(valueOf(d, label)));
        boolean updated = false;
        // The expected form is an ordinal day, a three-letter month, the year, then any time text.
        for (TextView t : all(d.getWindow().getDecorView(), TextView.class))
            updated |= t.getText().toString().matches("Last updated on \\d+(st|nd|rd|th) \\w{3} \\d{4} .*");
        assertTrue(updated);
        // 129 is TYPE_CLASS_TEXT (1) combined with TYPE_TEXT_VARIATION_PASSWORD (128).
        assertEquals(129, d.binding.passwordValue.getInputType());
        assertTrue(d.binding.passwordValue.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(d.binding.password2Value.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void eyeShowsAndHidesPassword() throws Exception {
        makeFullEntry();
        DetailActivity d = openDetail();
        // Each eye icon toggles only its own password. The second value stays masked until its own
        // icon is pressed.
        d.findViewById(R.id.image_password_view).performClick();
        assertFalse(d.binding.passwordValue.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(d.binding.password2Value.getTransformationMethod() instanceof PasswordTransformationMethod);
        d.findViewById(R.id.image_password_view).performClick();
        assertTrue(d.binding.passwordValue.getTransformationMethod() instanceof PasswordTransformationMethod);
        d.findViewById(R.id.image_password_view2).performClick();
        assertFalse(d.binding.password2Value.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void copyAndClearClipboardLater() throws Exception {
        makeFullEntry();
        pay();
        // The clear-after value is stored as the string "1" under the clipboard security key.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.key_security_clipboard_clear), "1").commit();
        DetailActivity d = openDetail();
        valueOf(d, R.string.label_account).performClick();
        idle();
        assertEquals("ACC-42", clip());
        // Copying is confirmed by a snackbar inside the detail screen.
        TextView snack = d.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Copied to Clipboard", snack.getText().toString());

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Copying schedules an alarm. Firing it by hand runs the clearing without waiting.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);
        idle();
        assertEquals("", clip());
    }

    @Test
    public void passwordHistoryListsOldValues() throws Exception {
        makeFullEntry();
        DetailActivity d = openDetail();
        for (int type = 1; type <= 2; type++) {
            Dialog dialog = clickForDialog(d.findViewById(type == 1 ? R.id.image_password_history : R.id.image_password_history2));
            RecyclerView list = dialog.findViewById(R.id.listview);
            // Each history lists the two earlier values. The current c value does not appear.
            assertEquals(2, list.getChildCount());
            List<String> old = new ArrayList<>();
            for (int i = 0; i < 2; i++) {
                View row = list.getChildAt(i);
                old.add(((TextView) row.findViewById(R.id.oldData)).getText().toString());
                assertTrue(((TextView) row.findViewById(R.id.updatedOn)).getText().toString()
                        .matches("Updated on : \\d{2}/\\d{2}/\\d{4}"));
            }
            assertTrue(old.contains(type == 1 ? "pw-a" : "pin-a"));
            assertTrue(old.contains(type == 1 ? "pw-b" : "pin-b"));
            // The copy icon on a row puts that row's old value on the clipboard.
            list.getChildAt(0).findViewById(R.id.imageCopy).performClick();
            assertEquals(old.get(0), clip());
            dialog.dismiss();
        }
    }

    @Test
    public void attachmentOpensFullScreen() throws Exception {
        makeFullEntry();
        DetailActivity d = openDetail();
        assertEquals(View.VISIBLE, d.findViewById(R.id.cardImage).getVisibility());
        ViewGroup photos = d.findViewById(R.id.photo_view);
        assertEquals(1, photos.getChildCount());
        // A thumbnail opens the full-screen viewer dialog, and tapping its image closes it.
        Dialog viewer = clickForDialog(photos.getChildAt(0));
        assertTrue(viewer.isShowing());
        find(viewer.getWindow().getDecorView(), ImageView.class).performClick();
        assertFalse(viewer.isShowing());
    }

    @Test
    public void menuEditDeleteClearShare() throws Exception {
        makeFullEntry();
        closeAll();  // a later visit: the detail screen is the database's only holder
        DetailActivity d = openDetail();
        // The id is read before the delete so its attachments can be looked up afterwards.
        long id = d.entry.getEntryId();

        shadowOf(d).clickMenuItem(R.id.id_menu_details_share);
        Intent chooser = next(d);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Password Wallet : Bank", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Each line must follow a newline, so these lines are checked as whole lines.
        for (String line : new String[]{"Title : Bank", "Type : Bank Account", "Account : ACC-42", "Username : jane",
                "Password 1 : pw-c", "Password 2 : pin-c", "Website : bank.example", "Description : main account"})
            assertTrue(text, text.contains("\n" + line));

        confirm(d, R.id.id_menu_details_clear);  // the screen keeps its database open
        // After the clear, both history icons show the no-history alert.
        for (int icon : new int[]{R.id.image_password_history, R.id.image_password_history2})
            assertEquals("Password history is not available!", message(clickForDialog(d.findViewById(icon))));

        shadowOf(d).clickMenuItem(R.id.id_menu_details_edit);
        // The edit form opens with the current values, including the latest password.
        EditActivity edit = next(d, EditActivity.class);
        assertEquals("Bank", edit.binding.title.getText().toString());
        assertEquals("pw-c", edit.binding.password.getText().toString());

        confirm(d, R.id.id_menu_details_delete);
        // Deleting returns to the list and removes the entry together with its attachments.
        started(d, MainActivity.class);
        assertTrue(entries().isEmpty());
        assertTrue(db().findAttachments(id).isEmpty());
    }

    @Test
    public void emptyValuesHideRowsAndNoHistoryAlerts() throws Exception {
        // Only the title, account and password 2 are set, so the other rows must be hidden.
        EditActivity edit = newEntryForm();
        edit.binding.title.setText("Mail");
        edit.binding.account.setText("me@mail.example");
        edit.binding.password2.setText("pin-x");
        save(edit);
        DetailActivity d = openDetail();
        assertEquals(View.VISIBLE, shown(valueOf(d, R.string.label_account)));
        assertEquals(View.VISIBLE, shown(valueOf(d, R.string.label_password2)));
        for (int label : new int[]{R.string.label_username, R.string.label_password,
                R.string.label_website, R.string.label_description})
            assertEquals(d.getString(label), View.GONE, shown(valueOf(d, label)));
        // With no attachment, the image card is GONE.
        assertEquals(View.GONE, d.findViewById(R.id.cardImage).getVisibility());
        shadowOf(d).clickMenuItem(R.id.id_menu_details_share);
        String text = ((Intent) next(d).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The share text leaves out lines for empty values.
        assertFalse(text, text.contains("Username") || text.contains("Password 1"));

        // Password 2 was never changed, so its history is empty and the icon shows the alert.
        assertEquals("Password history is not available!", message(clickForDialog(d.findViewById(R.id.image_password_history2))));
    }
}
