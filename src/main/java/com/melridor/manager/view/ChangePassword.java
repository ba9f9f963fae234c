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

    private SharedPreferences preferences;

    Toolbar toolbar;
    Button actionButton;
    TextInputEditText confirmPasswordInput, newPasswordInput, oldPasswordInput;
    TextInputLayout oldPasswordLayout, newPasswordLayout, confirmPasswordLayout;

    public boolean validateInputs() {
        int password1ErrorRes = 0;

        //Empty Check
        if (oldPasswordInput.getText().length() <= 0) {
            password1ErrorRes = R.string.empty_pass;
        }

        oldPasswordLayout.setError(password1ErrorRes != 0 ? getResources().getString(password1ErrorRes) : null);

        int password2ErrorRes = R.string.empty_pass;
        if (newPasswordInput.getText().length() > 0) {
            if (newPasswordInput.getText().length() < 6) {
                password2ErrorRes = R.string.password_is_too_short;
            } else {
                password2ErrorRes = 0;
            }
        }

        int password3ErrorRes = 0;
        if (confirmPasswordInput.getText().length() <= 0) {
            password3ErrorRes = R.string.empty_pass_conf;
        }

        //Set Errors Messages
        newPasswordLayout.setError(password2ErrorRes != 0 ? getResources().getString
                (password2ErrorRes) : null);
        confirmPasswordLayout.setError(password3ErrorRes != 0 ? getResources().getString
                (password3ErrorRes) : null);

        //Match
        int passwordConfirmErrorRes = 0;
        if (password2ErrorRes <= 0 && password3ErrorRes <= 0) {
            if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                passwordConfirmErrorRes = R.string.passwords_not_matching;
                confirmPasswordLayout.setError(getResources().getString(R.string.passwords_not_matching));
            }
        }

        return password2ErrorRes == 0 && password3ErrorRes == 0 && passwordConfirmErrorRes == 0 && password1ErrorRes == 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(App.getInstance().getSelectedTheme());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        actionButton = (Button) findViewById(R.id.action_button);
        confirmPasswordInput = (TextInputEditText) findViewById(R.id.activity_login_password_3);
        newPasswordInput = (TextInputEditText) findViewById(R.id.activity_login_password_2);
        oldPasswordInput = (TextInputEditText) findViewById(R.id.activity_login_password);

        oldPasswordLayout = (TextInputLayout) findViewById(R.id.passErr);
        newPasswordLayout = (TextInputLayout) findViewById(R.id.regPassErr);
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.conformPassErr);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    if (preferences.getString(App.passwordPrefKey, "").equals(oldPasswordInput.getText().toString())) {
                        String newPassString = confirmPasswordInput.getText().toString();
                        String oldPassString = oldPasswordInput.getText().toString();
                        preferences.edit().putString(App.passwordPrefKey, newPassString).apply();

                        EntryOpenDatabaseHelper entryOpenDatabaseHelper = OpenHelperManager.getHelper(ChangePassword.this, EntryOpenDatabaseHelper.class);
                        List<Entries> entries = entryOpenDatabaseHelper.listEntries();
                        for (Entries wowooda : entries) {
                            if (wowooda.isEncrypted()) {
                                // Re-encrypt every field with the new master password
                                String title = EntryCrypto.decryptWithPassword(wowooda.getDataTitle(), oldPassString);
                                String account = EntryCrypto.decryptWithPassword(wowooda.getDataAccount(), oldPassString);
                                String description = EntryCrypto.decryptWithPassword(wowooda.getDataDescription(), oldPassString);
                                String username = EntryCrypto.decryptWithPassword(wowooda.getDataUsername(), oldPassString);
                                String password = EntryCrypto.decryptWithPassword(wowooda.getDataPassword(), oldPassString);
                                String password2 = EntryCrypto.decryptWithPassword(wowooda.getDataPassword2(), oldPassString);
                                String website = EntryCrypto.decryptWithPassword(wowooda.getDataWebsite(), oldPassString);

                                wowooda.setDataType(EntryCrypto.encryptWithPassword(EntryCrypto.decryptWithPassword(wowooda.getDataType(), oldPassString), newPassString));
                                wowooda.setDataTitle(EntryCrypto.encryptWithPassword(title, newPassString));
                                wowooda.setDataAccount(EntryCrypto.encryptWithPassword(account, newPassString));
                                wowooda.setDataDescription(EntryCrypto.encryptWithPassword(description, newPassString));
                                wowooda.setDataUsername(EntryCrypto.encryptWithPassword(username, newPassString));
                                wowooda.setDataPassword(EntryCrypto.encryptWithPassword(password, newPassString));
                                wowooda.setDataPassword2(EntryCrypto.encryptWithPassword(password2, newPassString));
                                wowooda.setDataWebsite(EntryCrypto.encryptWithPassword(website, newPassString));
                                wowooda.setDataExtraIsWearable(1L);
                                wowooda.setEncrypted(true);

                                wowooda.setSRT(title.substring(0, Math.min(title.length(), 3)));
                                entryOpenDatabaseHelper.updateEntry(wowooda);
                                try {
                                    Dao<History, Long> historyDao = entryOpenDatabaseHelper.getHistoryDao();
                                    for (History history : historyDao.queryForEq("tx_SbmKlli47RI8Up1v1", wowooda.getEntryId())) {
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

                        Intent intent = new Intent(ChangePassword.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        oldPasswordLayout.setError(getString(R.string.old_password_not_correct));
                    }

                }
            }
        });

    }
}
