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
    FragmentActivity fragmentActivity;
    private SharedPreferences preferences;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        App application = App.getInstance();
        setTheme(application.getSelectedTheme());
        preferences = PreferenceManager.getDefaultSharedPreferences(this);



        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_new_login);


        boolean storedSecret = preferences.getBoolean(App.storedSecret, false);

        boolean fingerprint = preferences.getBoolean(getString(R.string.key_security_fingerprint), false);


        final LoginModel loginModel = new LoginModel(storedSecret);
        binding.setLoginModel(loginModel);

        TextWatcher tw = new TextWatcher() {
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

        if (preferences.getBoolean(getString(R.string.key_security_fast_enter), true)) {
            binding.emailInput.addTextChangedListener(tw);
        }

        binding.registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (loginModel.validate(getResources())) {
                    preferences.edit().putBoolean(App.storedSecret, true).apply();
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
                    loginModel.currentPasswordError.setValue(getResources().getString(R.string.password_not_correct));
                }
            }
        });

        if (fingerprint) {
            binding.emailInput.clearFocus();
            showBiometricPrompt();
            toggleKeyboard(0);
        }
    }

    void toggleKeyboard(int mode) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, mode);
        if (mode == 1) {
            fragmentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    binding.emailInput.requestFocus();
                    Toast.makeText(fragmentActivity, R.string.login_Authentication_canceled, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void showBiometricPrompt() {
        fragmentActivity = this;
        Executor newExecutor = ContextCompat.getMainExecutor(this);


        final BiometricPrompt biometricPrompt = new BiometricPrompt(fragmentActivity, newExecutor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                // 13: the user tapped the negative button
                if (errorCode == 13) {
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

        BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
        promptInfoBuilder.setTitle(getString(R.string.login_authentication));
        promptInfoBuilder.setSubtitle(getString(R.string.login_finger_subtitle));
        promptInfoBuilder.setNegativeButtonText(getString(R.string.cancel));

        biometricPrompt.authenticate(promptInfoBuilder.build());
    }


    private void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

}
