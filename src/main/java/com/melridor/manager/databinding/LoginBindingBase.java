/*
 * Declares the data-binding base for the login layout. It accepts the toolbar, the button, the
 * password fields, their error layouts and their containers but keeps none of them, passing only
 * the binding component, the root and the local field count to ViewDataBinding.
 */
package com.melridor.manager.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class LoginBindingBase extends ViewDataBinding {
  protected LoginBindingBase(Object bindingComponent, View root, int localFieldCount, Button actionButton, RelativeLayout activityLoginNestedView, RelativeLayout activityLoginNestedView2, RelativeLayout activityLoginNestedView3, TextInputEditText activityLoginPassword, TextInputEditText activityLoginPassword2, TextInputEditText activityLoginPassword3, RelativeLayout activityLoginWindow, TextInputLayout conformPassErr, TextInputLayout passErr, TextInputLayout regPassErr, Toolbar toolbar) {
    super(bindingComponent, root, localFieldCount);
  }
}
