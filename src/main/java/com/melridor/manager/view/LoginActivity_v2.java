/*
 * Gates access to MainActivity with a password kept in default SharedPreferences, optionally
 * preceded by a biometric prompt. A stored flag tells LoginModel whether to present registration
 * or login. Registering saves the password; later logins compare the typed text against it, either
 * when the login button is pressed or, with fast enter on, as soon as six or more typed characters
 * match. Each success path ends in openMainActivity, which also finishes this screen.
 */
package com.melridor.manager.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.melridor.manager.App;
import com.melridor.manager.R;
import com.melridor.manager.databinding.LoginBinding;
import com.melridor.manager.list.LoginModel;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.concurrent.Executor;

public class LoginActivity_v2 extends AppCompatActivity {

    LoginBinding binding;
    /**
     * Set by showBiometricPrompt and used by toggleKeyboard(1), so the prompt must be shown before
     * that call can run.
     */
    FragmentActivity fragmentActivity;
    private SharedPreferences preferences;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(App.getInstance().getSelectedTheme());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);



        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_login);


        boolean passwordStored = preferences.getBoolean(App.passwordStoredPrefKey, false);

        boolean fingerprintEnabled = preferences.getBoolean(getString(R.string.key_security_fingerprint), false);


        final LoginModel loginModel = new LoginModel(passwordStored);
        binding.setLoginModel(loginModel);

        // Compares only once six or more characters are typed, so a stored password shorter than
        // six characters can be entered only through the login button.
        TextWatcher fastEnterWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (s.length() >= 6) {
                    if (preferences.getString(App.passwordPrefKey, "").equals(loginModel.currentPassword.getValue())) {
                        openMainActivity();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };

        // Fast enter counts as on when the preference has never been set.
        if (preferences.getBoolean(getString(R.string.key_security_fast_enter), true)) {
            binding.currentPasswordInput.addTextChangedListener(fastEnterWatcher);
        }

        binding.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginModel.validate(getResources())) {
                    // Two separate edits: the flag and the password are applied independently of
                    // each other.
                    preferences.edit().putBoolean(App.passwordStoredPrefKey, true).apply();
                    preferences.edit().putString(App.passwordPrefKey, loginModel.password.getValue()).apply();
                    openMainActivity();
                }
            }
        });

        binding.loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (preferences.getString(App.passwordPrefKey, "").equals(loginModel.currentPassword.getValue())) {
                    openMainActivity();
                } else {
                    // A mismatch keeps the user on this screen and shows the error through the
                    // model.
                    loginModel.currentPasswordError.setValue(getResources().getString(R.string.password_not_correct));
                }
            }
        });

        // With fingerprint login on, focus is cleared and the prompt is shown before the keyboard
        // is toggled with mode 0.
        if (fingerprintEnabled) {
            binding.currentPasswordInput.clearFocus();
            showBiometricPrompt();
            toggleKeyboard(0);
        }
    }

    /**
     * Toggles the soft keyboard, passing mode as the hide flags. Mode 1, used when the prompt is
     * cancelled, also refocuses the password field and shows a cancellation toast on the UI
     * thread.
     */
    void toggleKeyboard(int mode) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, mode);
        if (mode == 1) {
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.currentPasswordInput.requestFocus();
                    Toast.makeText(fragmentActivity, R.string.login_Authentication_canceled, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showBiometricPrompt() {
        fragmentActivity = this;
        Executor mainExecutor = ContextCompat.getMainExecutor(this);


        final BiometricPrompt biometricPrompt = new BiometricPrompt(fragmentActivity, mainExecutor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // Only the negative button falls back to typing; other errors leave the screen as
                // it is.
                if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    toggleKeyboard(1);
                }
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                openMainActivity();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        // The negative button text is required by BiometricPrompt when device credentials are not
        // allowed, and pressing it triggers ERROR_NEGATIVE_BUTTON above.
        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle(getString(R.string.login_authentication));
        promptInfoBuilder.setSubtitle(getString(R.string.login_finger_subtitle));
        promptInfoBuilder.setNegativeButtonText(getString(R.string.cancel));

        biometricPrompt.authenticate(promptInfoBuilder.build());
    }


    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and clears any activities
        // above it, and finish removes the login screen from the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

}
