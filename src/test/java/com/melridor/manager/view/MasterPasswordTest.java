/*
 * Robolectric tests for the master password: creating it on first start, unlocking by button, by
 * typing alone or by fingerprint, changing it with re-encryption of stored entries, and locking on
 * screen off or a double back press. Each test writes its preferences before starting an activity,
 * because the login screen chooses between its create and unlock layouts from the stored password
 * flag, and locking follows the stored security keys. launch() stores the password and flag, then
 * builds the login activity. Error texts are compared with string resources rather than literals.
 */
package com.melridor.manager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.model.Entries;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MasterPasswordTest extends AppFlow {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    private String str(int id) {
        return app.getString(id);
    }

    /**
     * A null password leaves preferences untouched, giving the first-start state; commit writes
     * synchronously so the activity sees the values when it is created.
     */
    private LoginActivity_v2 launch(String stored) {
        if (stored != null) {
            prefs.edit().putBoolean(App.passwordStoredPrefKey, true).putString(App.passwordPrefKey, stored).commit();
        }
        return Robolectric.buildActivity(LoginActivity_v2.class).setup().get();
    }

    @Test
    public void createMasterPasswordOnFirstStart() {
        LoginActivity_v2 login = launch(null);
        assertTrue(login.binding.passwordInput.isShown());
        assertFalse(login.binding.currentPasswordInput.isShown());

        // With both fields empty, each layout shows its own error.
        login.binding.registerButton.performClick();
        assertEquals(str(R.string.empty_pass), error(login.binding.passwordLayout));
        assertEquals(str(R.string.empty_pass_conf), error(login.binding.confirmLayout));

        // Five characters are rejected as too short, while the seven-character "secret1" below
        // passes the length check.
        login.binding.passwordInput.setText("abc12");
        login.binding.confirmInput.setText("abc12");
        login.binding.registerButton.performClick();
        assertEquals(str(R.string.password_is_too_short), error(login.binding.passwordLayout));

        login.binding.passwordInput.setText("secret1");
        login.binding.confirmInput.setText("secret2");
        // A mismatch marks only the confirm field, stores nothing and starts nothing.
        login.binding.registerButton.performClick();
        assertNull(error(login.binding.passwordLayout));
        assertEquals(str(R.string.passwords_not_matching), error(login.binding.confirmLayout));
        assertFalse(prefs.getBoolean(App.passwordStoredPrefKey, false));
        assertNull(shadowOf(login).getNextStartedActivity());

        login.binding.confirmInput.setText("secret1");
        // Matching input sets the stored flag, saves the password, starts the list and finishes
        // the login screen.
        login.binding.registerButton.performClick();
        assertTrue(prefs.getBoolean(App.passwordStoredPrefKey, false));
        assertEquals("secret1", App.getPasswordSetting());
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
    }

    @Test
    public void unlockWithButtonAndWithFastEnter() {
        // With fast enter switched off, a correct password only unlocks after the login button is
        // pressed.
        prefs.edit().putBoolean(str(R.string.key_security_fast_enter), false).commit();
        LoginActivity_v2 login = launch("secret1");
        assertTrue(login.binding.currentPasswordInput.isShown());
        assertFalse(login.binding.passwordInput.isShown());

        login.binding.currentPasswordInput.setText("secret");
        login.binding.loginButton.performClick();
        assertEquals(str(R.string.password_not_correct), error(login.binding.currentPasswordLayout));
        login.binding.currentPasswordInput.setText("secret1");
        assertNull(shadowOf(login).getNextStartedActivity());
        login.binding.loginButton.performClick();
        started(login, MainActivity.class);

        // Removing the key gives the default, under which typing the correct password unlocks
        // without a click while a wrong one starts nothing.
        prefs.edit().remove(str(R.string.key_security_fast_enter)).commit();
        LoginActivity_v2 fast = launch("secret1");
        fast.binding.currentPasswordInput.setText("secret");
        assertNull(shadowOf(fast).getNextStartedActivity());
        fast.binding.currentPasswordInput.setText("secret1");
        started(fast, MainActivity.class);
    }

    @Test
    public void fingerprintPromptOpensListOrCancels() throws Exception {
        // With fingerprint on, the prompt appears only once the main looper has run, with title,
        // subtitle and cancel text from resources.
        prefs.edit().putBoolean(str(R.string.key_security_fingerprint), true).commit();
        LoginActivity_v2 login = launch("secret1");
        ShadowLooper.idleMainLooper();
        android.hardware.biometrics.BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals(str(R.string.login_authentication), prompt.getTitle().toString());
        assertEquals(str(R.string.login_finger_subtitle), prompt.getSubtitle().toString());
        assertEquals(str(R.string.cancel), prompt.getNegativeButtonText().toString());

        // A prompt error leads to a cancel toast, moves focus to the password field and starts
        // nothing.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(13, "Cancel");
        awaitCallback();
        assertEquals(str(R.string.login_Authentication_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(login.binding.currentPasswordInput.hasFocus());
        assertNull(shadowOf(login).getNextStartedActivity());

        LoginActivity_v2 again = launch("secret1");
        ShadowLooper.idleMainLooper();
        // A successful fingerprint opens the list.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        awaitCallback();
        started(again, MainActivity.class);
    }

    @Test
    public void changeMasterPasswordReencryptsEntries() {
        LoginActivity_v2 login = launch("oldpass1");
        // Fast enter is left at its default, so typing the password alone unlocks and the list is
        // started.
        login.binding.currentPasswordInput.setText("oldpass1");
        MainActivity list = next(login, MainActivity.class);

        // New entry through the list's add button and the edit form.
        EditActivity edit = fill(form(list), "Bank", "Bank Account", null);
        edit.binding.username.setText("ann");
        edit.binding.password.setText("pin-1234");
        edit.binding.website.setText("bank.example");
        edit = editFromDetail(save(edit));
        edit.binding.password.setText("pin-5678");
        // Changing the password makes pin-1234 a history record, so the re-encryption below must
        // reach history too.
        list = save(edit);  // pin-1234 goes into the history
        // Decrypting with the old password given explicitly shows the data is stored under
        // oldpass1 before the change.
        assertEquals("Bank", EntryCrypto.decryptWithPassword(entry().getDataTitle(), "oldpass1"));

        SettingsActivity.SettingsFragment f = settings(list);
        // The settings item asks for confirmation first; only the positive button leads to the
        // change screen.
        click(f, R.string.key_security_change_master_password);
        answer(DialogInterface.BUTTON_POSITIVE);
        ChangePassword screen = next(f.getActivity(), ChangePassword.class);

        screen.oldPasswordInput.setText("oldpass1");
        screen.newPasswordInput.setText("newpass1");
        screen.confirmPasswordInput.setText("newpass1");
        // A successful change shows a toast, returns to the list and replaces the stored password.
        screen.actionButton.performClick();
        assertEquals(str(R.string.password_updated), ShadowToast.getTextOfLatestToast());
        started(screen, MainActivity.class);
        assertEquals("newpass1", App.getPasswordSetting());

        // Entry fields and the history record all decrypt under newpass1; the account, never
        // filled in, reads back as an empty string.
        Entries entry = entry();
        assertEquals("Bank", EntryCrypto.decryptWithPassword(entry.getDataTitle(), "newpass1"));
        assertEquals("ann", EntryCrypto.decryptWithMasterPassword(entry.getDataUsername()));
        assertEquals("pin-5678", EntryCrypto.decryptWithMasterPassword(entry.getDataPassword()));
        assertEquals("pin-1234", EntryCrypto.decryptWithMasterPassword(db().findHistory(entry.getEntryId(), 1).get(0).getOldpwd()));
        assertEquals("bank.example", EntryCrypto.decryptWithMasterPassword(entry.getDataWebsite()));
        assertEquals("", EntryCrypto.decryptWithMasterPassword(entry.getDataAccount()));
        assertEquals("Bank Account", EntryCrypto.decryptWithMasterPassword(entry.getDataType()));
    }

    @Test
    public void changePasswordRejectsBadInput() {
        prefs.edit().putString(App.passwordPrefKey, "oldpass1").commit();
        // The change screen is built directly, without logging in, with only the old password in
        // preferences.
        ChangePassword screen = Robolectric.buildActivity(ChangePassword.class).setup().get();
        screen.actionButton.performClick();
        assertEquals(str(R.string.empty_pass), error(screen.oldPasswordLayout));
        assertEquals(str(R.string.empty_pass), error(screen.newPasswordLayout));
        assertEquals(str(R.string.empty_pass_conf), error(screen.confirmPasswordLayout));

        // Three characters are rejected as too short, while eight in "newpass1" pass.
        screen.oldPasswordInput.setText("oldpass1");
        screen.newPasswordInput.setText("abc");
        screen.confirmPasswordInput.setText("abc");
        screen.actionButton.performClick();
        assertEquals(str(R.string.password_is_too_short), error(screen.newPasswordLayout));

        screen.newPasswordInput.setText("newpass1");
        screen.confirmPasswordInput.setText("newpass2");
        screen.actionButton.performClick();
        assertEquals(str(R.string.passwords_not_matching), error(screen.confirmPasswordLayout));

        // A wrong old password marks the old field, keeps the stored password and starts nothing.
        screen.oldPasswordInput.setText("wrongold");
        screen.confirmPasswordInput.setText("newpass1");
        screen.actionButton.performClick();
        assertEquals(str(R.string.old_password_not_correct), error(screen.oldPasswordLayout));
        assertEquals("oldpass1", App.getPasswordSetting());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void screenOffAndDoubleBackLockTheApp() {
        // With auto exit off, a screen-off broadcast starts nothing.
        prefs.edit().putBoolean(str(R.string.key_security_auto_exit), false).commit();
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(list).getNextStartedActivity());

        // With the key removed, screen off starts login with FLAG_ACTIVITY_CLEAR_TASK and finishes
        // the list.
        prefs.edit().remove(str(R.string.key_security_auto_exit)).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        Intent login = started(list, LoginActivity_v2.class);
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(list.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.onBackPressed();
        assertEquals(str(R.string.toast_tap_again_to_exit), ShadowToast.getTextOfLatestToast());
        // After four idle seconds the next press counts as a first press again and starts nothing,
        // so the window is shorter than that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        again.onBackPressed();
        assertNull(shadowOf(again).getNextStartedActivity());
        // A second press right away starts the logout screen with FLAG_ACTIVITY_CLEAR_TASK and
        // finishes the list.
        again.onBackPressed();
        Intent logout = started(again, LogoutActivity.class);
        assertTrue((logout.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(again.isFinishing());
    }

    /** The app's prompt callback reaches it through the main looper. */
    private static void awaitCallback() throws InterruptedException {
        // Sleeping between idles gives a callback that arrives late a chance to be queued; ten
        // rounds of 50 ms cap the wait at about half a second.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * Fails unless exactly one entry exists, so the re-encryption checks always read the entry
     * made in this test.
     */
    private static Entries entry() {
        List<Entries> list = entries();
        assertEquals(1, list.size());
        return list.get(0);
    }
}
