/*
 * Binds a LoginModel to the login screen: three password inputs with their error messages, plus
 * the visibility of the current-password form and the new-password form. setLoginModel stores the
 * model and sets a dirty bit. The six ObservableString fields registered in executeBindings report
 * edits through onFieldChange, each setting its own bit. executeBindings takes and clears the bits
 * under the lock, re-reads and re-registers only the dirty fields, then writes text, errors and
 * visibilities to the views.
 */
package com.melridor.manager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melridor.manager.R;
import com.melridor.manager.list.LoginModel;
import com.melridor.manager.util.EditTextBindings;
import com.melridor.manager.util.ObservableString;

public class LoginBindingImpl2 extends LoginBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Assigns slots 9 to 17 of the bindings array by view id; mapBindings fills slots 0 to 8 from
   * the layout's binding tags.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.people_new_card, 9);
    sViewsWithIds.put(R.id.activity_new_login_window, 10);
    sViewsWithIds.put(R.id.activity_new_login_top_view, 11);
    sViewsWithIds.put(R.id.activity_new_login_divider, 12);
    sViewsWithIds.put(R.id.activity_new_login_welcome_msg, 13);
    sViewsWithIds.put(R.id.activity_new_login_welcome_msg_two, 14);
    sViewsWithIds.put(R.id.activity_new_login_nested_view, 15);
    sViewsWithIds.put(R.id.activity_new_reg_action_button, 16);
    sViewsWithIds.put(R.id.activity_new_login_action_button, 17);
  }

  // views
  private final ScrollView mboundView0;

  private final LinearLayout newPasswordForm;

  /**
   * Bits 0x1 to 0x20 follow onFieldChange's slots, 0x40 marks a new model and 0x80 a full rebind.
   * The value starts as all ones until the constructor's invalidateAll sets it to 0x80.
   */
  private long mDirtyFlags = -1L;

  public LoginBindingImpl2(DataBindingComponent bindingComponent, View root) {
    // mapBindings returns 18 slots, indices 0 to 17, which the private constructor casts to their
    // view types.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private LoginBindingImpl2(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 6 is the number of observable slots, one per string field registered in executeBindings.
    super(bindingComponent, root, 6
        , (Button) bindings[17]
        , (View) bindings[12]
        , (RelativeLayout) bindings[15]
        , (RelativeLayout) bindings[6]
        , (TextInputEditText) bindings[8]
        , (TextInputEditText) bindings[3]
        , (TextInputEditText) bindings[5]
        , (TextInputLayout) bindings[7]
        , (LinearLayout) bindings[11]
        , (TextView) bindings[13]
        , (TextView) bindings[14]
        , (RelativeLayout) bindings[10]
        , (Button) bindings[16]
        , (TextInputLayout) bindings[2]
        , (TextInputLayout) bindings[4]
        , (CardView) bindings[9]
        );
    // Clears the binding tags the layout placed on these views, so no leftover markers remain.
    this.currentPasswordForm.setTag(null);
    this.currentPasswordInput.setTag(null);
    this.passwordInput.setTag(null);
    this.confirmInput.setTag(null);
    this.currentPasswordLayout.setTag(null);
    this.passwordLayout.setTag(null);
    this.confirmLayout.setTag(null);
    this.mboundView0 = (ScrollView) bindings[0];
    this.mboundView0.setTag(null);
    this.newPasswordForm = (LinearLayout) bindings[1];
    this.newPasswordForm.setTag(null);
    // Links the binding to the root view; invalidateAll runs only after every view field is
    // assigned.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  public void invalidateAll() {
    synchronized(this) {
        // Replaces the flags instead of ORing into them; every mask in executeBindings includes
        // 0x80, so a full pass follows.
        mDirtyFlags = 0x80L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slots 0 to 5 set bits 0x1 to 0x20 in this order: confirm error, confirm password, current
    // password error, current password, password error, password.
    switch (localFieldId) {
        case 0 :
            return onChangeConfirmError((ObservableString) object, fieldId);
        case 1 :
            return onChangeConfirmText((ObservableString) object, fieldId);
        case 2 :
            return onChangeCurrentPasswordError((ObservableString) object, fieldId);
        case 3 :
            return onChangeCurrentPassword((ObservableString) object, fieldId);
        case 4 :
            return onChangePasswordError((ObservableString) object, fieldId);
        case 5 :
            return onChangePasswordText((ObservableString) object, fieldId);
    }
    return false;
  }

  private boolean onChangeConfirmError(ObservableString state, int fieldId) {
    // Only field id 0 marks the field dirty; any other id returns false. The five handlers below
    // follow the same pattern with their own bits.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeConfirmText(ObservableString state, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCurrentPasswordError(ObservableString state, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeCurrentPassword(ObservableString state, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangePasswordError(ObservableString state, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangePasswordText(ObservableString state, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setLoginModel(LoginModel loginModel) {
    // The model is stored before the flag is set, so the rebind this triggers reads the new model.
    // The model itself is not registered; only its six string fields are.
    this.mLoginModel = loginModel;
    synchronized(this) {
      mDirtyFlags |= 0x40L;
    }
    // Notifies observers of this binding, then schedules executeBindings instead of running it
    // now.
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the flags in one locked step means an edit arriving during the pass sets
    // a fresh bit and triggers another pass.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.melridor.manager.util.ObservableString loginModelConfirmText = null;
    com.melridor.manager.util.ObservableString loginModelPasswordError = null;
    com.melridor.manager.list.LoginModel loginModel = mLoginModel;
    com.melridor.manager.util.ObservableString loginModelPasswordText = null;
    com.melridor.manager.util.ObservableString loginModelCurrentPassword = null;
    com.melridor.manager.util.ObservableString loginModelConfirmError = null;
    com.melridor.manager.util.ObservableString loginModelCurrentPasswordError = null;
    // When the model is null both stay 0, which is View.VISIBLE, so both forms are shown.
    int loginModelCurrentPasswordVisibility = 0;
    int loginModelNewPasswordVisibility = 0;

    // Example: typing a password sets 0x20. Because 0x20 & 0xe0 is non-zero, the password is
    // re-read, slot 5 re-registered and passwordInput rebound. Because 0x20 & 0xd0 is zero, the
    // password error is left as it was.
    if ((dirtyFlags & 0xffL) != 0) {


        if ((dirtyFlags & 0xc1L) != 0) {

                if (loginModel != null) {
                    loginModelConfirmError = loginModel.confirmPasswordError;
                }
                // Moves the listener in slot 0 from the old confirm-error field to the current
                // one; with a null model it only unregisters.
                updateRegistration(0, loginModelConfirmError);
        }
        // Visibilities come from getters, not observables, so they are read only when a new model
        // is set or on a full rebind. A later change inside the model reaches the views only after
        // setLoginModel or invalidateAll is called again.
        if ((dirtyFlags & 0xc0L) != 0) {

                if (loginModel != null) {
                    loginModelCurrentPasswordVisibility = loginModel.getCurrentPasswordVisibility();
                    loginModelNewPasswordVisibility = loginModel.getNewPasswordVisibility();
                }
        }
        if ((dirtyFlags & 0xc2L) != 0) {

                if (loginModel != null) {
                    loginModelConfirmText = loginModel.confirmPassword;
                }
                updateRegistration(1, loginModelConfirmText);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

                if (loginModel != null) {
                    loginModelCurrentPasswordError = loginModel.currentPasswordError;
                }
                updateRegistration(2, loginModelCurrentPasswordError);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

                if (loginModel != null) {
                    loginModelCurrentPassword = loginModel.currentPassword;
                }
                updateRegistration(3, loginModelCurrentPassword);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

                if (loginModel != null) {
                    loginModelPasswordError = loginModel.passwordError;
                }
                updateRegistration(4, loginModelPasswordError);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

                if (loginModel != null) {
                    loginModelPasswordText = loginModel.password;
                }
                updateRegistration(5, loginModelPasswordText);
        }
    }
    // Both visibilities are applied in the same pass, so the current-password form and the
    // new-password form switch together.
    if ((dirtyFlags & 0xc0L) != 0) {

        this.currentPasswordForm.setVisibility(loginModelCurrentPasswordVisibility);
        this.newPasswordForm.setVisibility(loginModelNewPasswordVisibility);
    }
    if ((dirtyFlags & 0xc8L) != 0) {

        EditTextBindings.bindText(this.currentPasswordInput, loginModelCurrentPassword);
    }
    if ((dirtyFlags & 0xe0L) != 0) {

        EditTextBindings.bindText(this.passwordInput, loginModelPasswordText);
    }
    if ((dirtyFlags & 0xc2L) != 0) {

        EditTextBindings.bindText(this.confirmInput, loginModelConfirmText);
    }
    // Each error layout is updated only when its own error field or the model changed; edits to
    // the matching text field leave the error in place.
    if ((dirtyFlags & 0xc4L) != 0) {

        this.currentPasswordLayout.setError(EditTextBindings.getStringValue(loginModelCurrentPasswordError));
    }
    if ((dirtyFlags & 0xd0L) != 0) {

        this.passwordLayout.setError(EditTextBindings.getStringValue(loginModelPasswordError));
    }
    if ((dirtyFlags & 0xc1L) != 0) {

        this.confirmLayout.setError(EditTextBindings.getStringValue(loginModelConfirmError));
    }
  }
}
