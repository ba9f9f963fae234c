/*
 * Keeps the contact form's views as public fields and leaves setContact to a subclass, which
 * attaches a ContactFormModel and refreshes these views from it. The constructor receives every
 * view the layout exposes. It stores only the send button, radio group, rating widget, three text
 * inputs and toolbar.
 */
package com.melridor.manager.databinding;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.melridor.manager.list.ContactFormModel;
import com.melridor.manager.util.smilerating.SmileRating;

public abstract class ContactFormBinding extends ViewDataBinding {
  public final FloatingActionButton sendButton;

  public final RadioGroup radioGroup;

  public final SmileRating smileRating;

  public final TextInputEditText emailInput;

  public final TextInputEditText nameInput;

  public final TextInputEditText messageInput;

  public final Toolbar toolbar;


  /**
   * Model last passed to setContact; null until the first call.
   */
  protected ContactFormModel mContact;

  protected ContactFormBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView contactFormTitle, FloatingActionButton fab, RadioButton radioButton,
      RadioButton radioButton2, RadioButton radioButton3, RadioGroup radioGroup,
      SmileRating smileRating, TextInputEditText emailInput, TextInputEditText nameInput,
      TextInputEditText messageInput, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.sendButton = fab;
    this.radioGroup = radioGroup;
    this.smileRating = smileRating;
    this.emailInput = emailInput;
    this.nameInput = nameInput;
    this.messageInput = messageInput;
    this.toolbar = toolbar;
  }

  /**
   * The implementation stores the model and schedules a rebind; it does not update views on the
   * spot.
   */
  public abstract void setContact(ContactFormModel contact);
}
