/*
 * Declares the login screen views that callers use: login and register buttons, the
 * current-password form with its input and layout, and the new-password and confirm inputs with
 * their layouts. setLoginModel is left to a subclass, which attaches a LoginModel to these views.
 */
package com.melridor.manager.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melridor.manager.list.LoginModel;

public abstract class LoginBinding extends ViewDataBinding {
  public final Button loginButton;

  public final RelativeLayout currentPasswordForm;

  public final TextInputEditText currentPasswordInput;

  public final TextInputEditText passwordInput;

  public final TextInputEditText confirmInput;

  public final TextInputLayout currentPasswordLayout;

  public final Button registerButton;

  public final TextInputLayout passwordLayout;

  public final TextInputLayout confirmLayout;


  /**
   * Model last passed to setLoginModel; null until the first call.
   */
  protected LoginModel mLoginModel;

  /**
   * Keeps nine of the sixteen views passed in. The divider, nested view, top view, both welcome
   * messages, window and card are not stored.
   */
  protected LoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button activityNewLoginActionButton, View activityNewLoginDivider,
      RelativeLayout activityNewLoginNestedView, RelativeLayout activityNewLoginWaitView,
      TextInputEditText activityNewLoginEmailEditText,
      TextInputEditText activityNewLoginPasswordEditText,
      TextInputEditText activityNewLoginConfirmEditText, TextInputLayout activityNewLoginEmail,
      LinearLayout activityNewLoginTopView, TextView activityNewLoginWelcomeMsg,
      TextView activityNewLoginWelcomeMsgTwo, RelativeLayout activityNewLoginWindow,
      Button activityNewRegActionButton, TextInputLayout activityNewLoginPassword,
      TextInputLayout activityNewLoginConfirm, CardView peopleNewCard) {
    super(_bindingComponent, _root, _localFieldCount);
    this.loginButton = activityNewLoginActionButton;
    // Parameter and field names do not match: the wait view becomes currentPasswordForm, and the
    // email input and email layout become currentPasswordInput and currentPasswordLayout.
    this.currentPasswordForm = activityNewLoginWaitView;
    this.currentPasswordInput = activityNewLoginEmailEditText;
    this.passwordInput = activityNewLoginPasswordEditText;
    this.confirmInput = activityNewLoginConfirmEditText;
    this.currentPasswordLayout = activityNewLoginEmail;
    this.registerButton = activityNewRegActionButton;
    this.passwordLayout = activityNewLoginPassword;
    this.confirmLayout = activityNewLoginConfirm;
  }

  public abstract void setLoginModel(LoginModel loginModel);
}
