package com.melridor.manager.list;

import android.content.res.Resources;
import android.view.View;

import com.melridor.manager.R;
import com.melridor.manager.util.ObservableString;

/**
 * editing true shows only the current password field; editing false shows the new-password and
 * confirmation fields.
 */
public class LoginModel {

    public boolean editing;
    public ObservableString currentPassword;
    public ObservableString currentPasswordError;

    public ObservableString password;
    public ObservableString passwordError;
    public ObservableString confirmPassword;
    public ObservableString confirmPasswordError;

    public LoginModel(boolean editing) {

        this.editing = editing;

        this.currentPassword = new ObservableString();
        this.currentPasswordError = new ObservableString();
        this.password = new ObservableString();
        this.confirmPassword = new ObservableString();
        this.passwordError = new ObservableString();
        this.confirmPasswordError = new ObservableString();
    }

    public int getCurrentPasswordVisibility() {
        return editing ? View.VISIBLE : View.GONE;
    }

    public int getNewPasswordVisibility() {
        return !editing ? View.VISIBLE : View.GONE;
    }


    public boolean validate(Resources resources) {
        int passmissing = 0,passmissingConf = 0,passmismatch =0;
        // In editing mode only presence is checked here.
        if(editing){
            passmissing = currentPassword.isEmpty() ? R.string.empty_pass : 0;
            currentPasswordError.setValue(passmissing != 0 ? resources.getString(passmissing) : null);
            return passmissing == 0;
        }
        else{
            passmissing  = password.isEmpty() ? R.string.empty_pass : 0;

            if(!password.isEmpty()){
               // This overwrites the empty result; for example, "abc12" has 5 characters and gets
               // the too-short message.
               passmissing  = (password.getValue().length() < 6) ? R.string.password_is_too_short : 0;
            }
            passmissingConf  = confirmPassword.isEmpty() ? R.string.empty_pass_conf : 0;

            // A null value clears the shown error.
            passwordError.setValue(passmissing != 0 ? resources.getString(passmissing) : null);
            confirmPasswordError.setValue(passmissingConf != 0 ? resources.getString(passmissingConf) : null);

            // Resource ids here are positive, so these tests mean "no error". The mismatch check
            // runs only when both fields pass, and its message replaces the confirmation error.
            if(passmissing <= 0 && passmissingConf <=0 && !password.getValue().equals(confirmPassword.getValue())) {
                passmismatch = R.string.passwords_not_matching;
                confirmPasswordError.setValue(resources.getString(R.string.passwords_not_matching));
            }
            return passmissing == 0 && passmissingConf == 0 && passmismatch == 0;
        }
    }

}
