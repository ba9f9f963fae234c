/*
 * Lets the user replace the master password stored in the default SharedPreferences and
 * re-encrypts the saved entries to match. The button handler first runs validateInputs, which
 * checks the three fields and sets or clears the error on each layout. It then compares the typed
 * old password with the stored one and writes the new value. Next it walks every entry through the
 * ORMLite helper and moves each encrypted entry's fields and its history rows from the old
 * password to the new one. Finally it releases the helper and returns to MainActivity.
 */
package com.melridor.manager.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.crypto.EntryCrypto;
import com.melridor.manager.dbhelper.EntryOpenDatabaseHelper;
import com.melridor.manager.model.Entries;
import com.melridor.manager.model.History;

import java.sql.SQLException;
import java.util.List;

public class ChangePassword extends AppCompatActivity {

    /**
     * Holds the stored master password under App.passwordPrefKey; the click handler reads it to
     * check the old password and overwrites it with the new one.
     */
    private SharedPreferences preferences;

    Toolbar toolbar;
    Button actionButton;
    TextInputEditText confirmPasswordInput, newPasswordInput, oldPasswordInput;
    TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;

    /**
     * Returns true only when all four error codes end at zero. Every call sets or clears each
     * layout's error, so messages from an earlier attempt disappear once fixed.
     */
    public boolean validateInputs() {
        // Zero means "no error"; the other codes are string resource ids, which are nonzero.
        int oldPasswordErrorRes = 0;

        //Empty Check
        if (oldPasswordInput.getText().length() <= 0) {
            oldPasswordErrorRes = R.string.empty_pass;
        }

        // Passing null clears any error left from a previous call.
        oldPasswordLayout.setError(oldPasswordErrorRes != 0 ? getResources().getString(oldPasswordErrorRes) : null);

        // Starts as the empty-field error and is cleared only for six or more characters. Empty
        // input keeps empty_pass, "abcd" becomes password_is_too_short, and "abcdefgh" becomes 0.
        int newPasswordErrorRes = R.string.empty_pass;
        if (newPasswordInput.getText().length() > 0) {
            if (newPasswordInput.getText().length() < 6) {
                newPasswordErrorRes = R.string.password_is_too_short;
            } else {
                newPasswordErrorRes = 0;
            }
        }

        // The confirm field is only checked for emptiness here; its length rule comes indirectly
        // from having to equal the new password.
        int confirmPasswordErrorRes = 0;
        if (confirmPasswordInput.getText().length() <= 0) {
            confirmPasswordErrorRes = R.string.empty_pass_conf;
        }

        //Set Errors Messages
        newPasswordLayout.setError(newPasswordErrorRes != 0 ? getResources().getString
                (newPasswordErrorRes) : null);
        confirmPasswordLayout.setError(confirmPasswordErrorRes != 0 ? getResources().getString
                (confirmPasswordErrorRes) : null);

        //Match
        int passwordConfirmErrorRes = 0;
        // Equality is tested only when both fields passed their own checks, so a mismatch message
        // never hides an empty or too-short message. It replaces the confirm error set just above.
        if (newPasswordErrorRes <= 0 && confirmPasswordErrorRes <= 0) {
            if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                passwordConfirmErrorRes = R.string.passwords_not_matching;
                confirmPasswordLayout.setError(getResources().getString(R.string.passwords_not_matching));
            }
        }

        return newPasswordErrorRes == 0 && confirmPasswordErrorRes == 0 && passwordConfirmErrorRes == 0 && oldPasswordErrorRes == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the inflated layout uses it.
        setTheme(App.getInstance().getSelectedTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar navigation icon behaves like the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        actionButton = findViewById(R.id.action_button);
        confirmPasswordInput = findViewById(R.id.activity_login_password_3);
        newPasswordInput = findViewById(R.id.activity_login_password_2);
        oldPasswordInput = findViewById(R.id.activity_login_password);

        oldPasswordLayout = findViewById(R.id.passErr);
        newPasswordLayout = findViewById(R.id.regPassErr);
        confirmPasswordLayout = findViewById(R.id.conformPassErr);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    // A missing preference yields "", which can never match because validation
                    // already rejected an empty old password.
                    if (preferences.getString(App.passwordPrefKey, "").equals(oldPasswordInput.getText().toString())) {
                        // Taken from the confirm field, which validation has made equal to the
                        // new-password field.
                        String newPassString = confirmPasswordInput.getText().toString();
                        String oldPassString = oldPasswordInput.getText().toString();
                        // The new password is saved before the loop; apply writes it
                        // asynchronously.
                        preferences.edit().putString(App.passwordPrefKey, newPassString).apply();

                        // This getHelper call is paired with releaseHelper after the loop.
                        EntryOpenDatabaseHelper entryOpenDatabaseHelper = OpenHelperManager.getHelper(ChangePassword.this, EntryOpenDatabaseHelper.class);
                        List<Entries> entries = entryOpenDatabaseHelper.listEntries();
                        for (Entries entry : entries) {
                            // Entries without the encrypted flag are left as they are.
                            if (entry.isEncrypted()) {
                                // Re-encrypt every field with the new master password
                                String title = EntryCrypto.decryptWithPassword(entry.getDataTitle(), oldPassString);
                                String account = EntryCrypto.decryptWithPassword(entry.getDataAccount(), oldPassString);
                                String description = EntryCrypto.decryptWithPassword(entry.getDataDescription(), oldPassString);
                                String username = EntryCrypto.decryptWithPassword(entry.getDataUsername(), oldPassString);
                                String password = EntryCrypto.decryptWithPassword(entry.getDataPassword(), oldPassString);
                                String password2 = EntryCrypto.decryptWithPassword(entry.getDataPassword2(), oldPassString);
                                String website = EntryCrypto.decryptWithPassword(entry.getDataWebsite(), oldPassString);

                                entry.setDataType(EntryCrypto.encryptWithPassword(EntryCrypto.decryptWithPassword(entry.getDataType(), oldPassString), newPassString));
                                entry.setDataTitle(EntryCrypto.encryptWithPassword(title, newPassString));
                                entry.setDataAccount(EntryCrypto.encryptWithPassword(account, newPassString));
                                entry.setDataDescription(EntryCrypto.encryptWithPassword(description, newPassString));
                                entry.setDataUsername(EntryCrypto.encryptWithPassword(username, newPassString));
                                entry.setDataPassword(EntryCrypto.encryptWithPassword(password, newPassString));
                                entry.setDataPassword2(EntryCrypto.encryptWithPassword(password2, newPassString));
                                entry.setDataWebsite(EntryCrypto.encryptWithPassword(website, newPassString));
                                // Every re-encrypted entry also gets its wearable extra set to 1,
                                // and its encrypted flag stays true.
                                entry.setDataExtraIsWearable(1L);
                                entry.setEncrypted(true);

                                // SRT keeps the first up to three characters of the decrypted
                                // title: "Bank" gives "Ban" and "Go" stays "Go".
                                entry.setSRT(title.substring(0, Math.min(title.length(), 3)));
                                // The entry row is saved before its history rows, so a history
                                // failure does not undo it.
                                entryOpenDatabaseHelper.updateEntry(entry);
                                try {
                                    Dao<History, Long> historyDao = entryOpenDatabaseHelper.getHistoryDao();
                                    // Selects the history rows whose column named by that string
                                    // equals this entry's id. Each row's oldpwd is then moved from
                                    // the old password to the new one.
                                    for (History history : historyDao.queryForEq("tx_SbmKlli47RI8Up1v1", entry.getEntryId())) {
                                        history.setOldpwd(EntryCrypto.encryptWithPassword(EntryCrypto.decryptWithPassword(history.getOldpwd(), oldPassString), newPassString));
                                        historyDao.update(history);
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        OpenHelperManager.releaseHelper();

                        Toast.makeText(ChangePassword.this, R.string.password_updated, Toast.LENGTH_SHORT).show();

                        // Opening MainActivity and finishing means back navigation does not return
                        // to this screen.
                        Intent intent = new Intent(ChangePassword.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // On a wrong old password nothing is stored or re-encrypted.
                        oldPasswordLayout.setError(getString(R.string.old_password_not_correct));
                    }

                }
            }
        });

    }
}
