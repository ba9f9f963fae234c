/*
 * Declares the data-binding base for the entry edit screen. It holds the editable text fields, the
 * type spinner, the password-generator icons, the attachment controls and the toolbar as public
 * final references, plus the EditViewModel variable that a subclass binds. A subclass maps the
 * inflated layout, passes the views into the constructor, and implements setViewModel to store the
 * model and schedule a rebind.
 */
package com.melridor.manager.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.melridor.manager.list.EditViewModel;

public abstract class EditBindingBase extends ViewDataBinding {
  /**
   * Read by the subclass on each binding pass and by its spinner listener. It stays null until
   * setViewModel runs; a pass with a null model binds null observables to every field.
   */
  protected EditViewModel viewModel;
  public final TextInputEditText account;
  public final AppCompatSpinner viewType;
  public final ImageView imagePasswordGen;
  public final ImageView imagePasswordGen2;
  public final TextInputEditText description;
  public final ImageView addAttachment;
  public final TextInputEditText password;
  public final TextInputEditText password2;
  public final LinearLayout fileLayout;
  public final TextInputEditText title;
  public final Toolbar toolbar;
  public final TextInputEditText username;
  public final TextInputEditText website;

  /**
   * The layout containers, the scroll view and the attachment caption are accepted but not kept.
   * Only the thirteen views assigned below can be reached from outside the binding.
   */
  protected EditBindingBase(Object bindingComponent, View root, int localFieldCount, TextInputEditText account, AppCompatSpinner viewType, ImageView imagePasswordGen, ImageView imagePasswordGen2, TextView addAttachmentDescription, TextInputEditText description, HorizontalScrollView horizontalScroll, ImageView addAttachment, TextInputEditText password, TextInputEditText password2, LinearLayout fileLayout, TextInputEditText title, Toolbar toolbar, TextInputEditText username, RelativeLayout viewAccount, RelativeLayout viewDescription, RelativeLayout viewPassword, RelativeLayout viewPassword2, RelativeLayout viewTitle, RelativeLayout viewTypeLayout, RelativeLayout viewUsername, RelativeLayout viewWebsite, TextInputEditText website) {
    super(bindingComponent, root, localFieldCount);
    this.account = account;
    this.viewType = viewType;
    this.imagePasswordGen = imagePasswordGen;
    this.imagePasswordGen2 = imagePasswordGen2;
    this.description = description;
    this.addAttachment = addAttachment;
    this.password = password;
    this.password2 = password2;
    this.fileLayout = fileLayout;
    this.title = title;
    this.toolbar = toolbar;
    this.username = username;
    this.website = website;
  }

  public abstract void setViewModel(EditViewModel viewModel);
}
