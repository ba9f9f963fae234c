/*
 * Collects the login screen's password inputs and checks them. In one mode only the current
 * password is required; in the other, a new password and a matching confirmation are required.
 * Each check writes its error text into the matching observable, or null to clear it.
 */
package com.melridor.manager.list;

import android.content.res.Resources;
import android.view.View;

import com.melridor.manager.R;
import com.melridor.manager.util.ObservableString;

/**
 * With a master password stored, only the current password field shows; without one, the
 * new-password and confirmation fields show.
 */
public class LoginModel {

    /**
     * Fixed at construction; it decides both which fields are visible and which branch validate
     * takes.
     */
    public boolean passwordStored;
    public ObservableString currentPassword;
    public ObservableString currentPasswordError;

    public ObservableString password;
    public ObservableString passwordError;
    public ObservableString confirmPassword;
    public ObservableString confirmPasswordError;

    public LoginModel(boolean passwordStored) {

        this.passwordStored = passwordStored;

        this.currentPassword = new ObservableString();
        this.currentPasswordError = new ObservableString();
        this.password = new ObservableString();
        this.confirmPassword = new ObservableString();
        this.passwordError = new ObservableString();
        this.confirmPasswordError = new ObservableString();
    }

    /**
     * Both visibilities come from passwordStored, so exactly one group of fields is shown.
     */
    public int getCurrentPasswordVisibility() {
        return passwordStored ? View.VISIBLE : View.GONE;
    }

    public int getNewPasswordVisibility() {
        return !passwordStored ? View.VISIBLE : View.GONE;
    }


    public boolean validate(Resources resources) {
        int passwordErrorRes = 0,confirmErrorRes = 0,mismatchErrorRes =0;
        // With a stored password only presence is checked here.
        if(passwordStored){
            passwordErrorRes = currentPassword.isEmpty() ? R.string.empty_pass : 0;
            currentPasswordError.setValue(passwordErrorRes != 0 ? resources.getString(passwordErrorRes) : null);
            return passwordErrorRes == 0;
        }
        else{
            passwordErrorRes  = password.isEmpty() ? R.string.empty_pass : 0;

            if(!password.isEmpty()){
               // A non-empty password shorter than 6 characters fails: "abc12" is rejected and
               // "abc123" passes.
               passwordErrorRes  = (password.getValue().length() < 6) ? R.string.password_is_too_short : 0;
            }
            confirmErrorRes  = confirmPassword.isEmpty() ? R.string.empty_pass_conf : 0;

            passwordError.setValue(passwordErrorRes != 0 ? resources.getString(passwordErrorRes) : null);
            confirmPasswordError.setValue(confirmErrorRes != 0 ? resources.getString(confirmErrorRes) : null);

            // Matching is tested only once both fields pass on their own, and its message
            // overwrites the confirmation error that was just cleared.
            if(passwordErrorRes <= 0 && confirmErrorRes <=0 && !password.getValue().equals(confirmPassword.getValue())) {
                mismatchErrorRes = R.string.passwords_not_matching;
                confirmPasswordError.setValue(resources.getString(R.string.passwords_not_matching));
            }
            // True only when none of the three errors was set.
            return passwordErrorRes == 0 && confirmErrorRes == 0 && mismatchErrorRes == 0;
        }
    }

}
