/*
 * Keeps the contact form's views in step with a ContactFormModel. setContact stores the model and
 * marks it dirty. The model's six ObservableString fields are registered inside executeBindings
 * and report edits through onFieldChange, which sets one bit per field. executeBindings then
 * re-reads and re-registers only the dirty fields and pushes text, error messages and the radio
 * listener into the views. The constructor must map every view before invalidateAll triggers the
 * first full pass.
 */
package com.melridor.manager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.RadioGroupBindingAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melridor.manager.R;
import com.melridor.manager.list.ContactFormModel;
import com.melridor.manager.util.EditTextBindings;
import com.melridor.manager.util.ObservableString;
import com.melridor.manager.util.smilerating.SmileRating;

public class ContactFormBindingImpl extends ContactFormBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  /**
   * Assigns slots 8 to 14 of the bindings array by view id; mapBindings fills the lower slots from
   * the layout's own binding tags.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 8);
    sViewsWithIds.put(R.id.contact_form_title, 9);
    sViewsWithIds.put(R.id.smile_rating, 10);
    sViewsWithIds.put(R.id.radioButton, 11);
    sViewsWithIds.put(R.id.radioButton2, 12);
    sViewsWithIds.put(R.id.radioButton3, 13);
    sViewsWithIds.put(R.id.fab, 14);
  }

  // views
  private final CoordinatorLayout mboundView0;

  private final TextInputLayout messageLayout;

  private final TextInputLayout emailLayout;

  private final TextInputLayout nameLayout;

  /**
   * Bits 0x1 to 0x20 are the six fields, in onFieldChange's slot order; 0x40 means a new contact
   * and 0x80 a full rebind. The value starts as all ones until the constructor's invalidateAll
   * narrows it to 0x80.
   */
  private long mDirtyFlags = -1L;

  public ContactFormBindingImpl(DataBindingComponent bindingComponent, View root) {
    // mapBindings walks the inflated tree once and returns 15 slots, indices 0 to 14, which the
    // private constructor casts to their view types.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }
  private ContactFormBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 6 is the number of observable slots this binding registers, one per case in
    // onFieldChange.
    super(bindingComponent, root, 6
        , (TextView) bindings[9]
        , (FloatingActionButton) bindings[14]
        , (RadioButton) bindings[11]
        , (RadioButton) bindings[12]
        , (RadioButton) bindings[13]
        , (RadioGroup) bindings[1]
        , (SmileRating) bindings[10]
        , (TextInputEditText) bindings[5]
        , (TextInputEditText) bindings[7]
        , (TextInputEditText) bindings[3]
        , (Toolbar) bindings[8]
        );
    this.mboundView0 = (CoordinatorLayout) bindings[0];
    // Clears the tag the layout used to mark this view for binding, so the view keeps no leftover
    // marker.
    this.mboundView0.setTag(null);
    this.messageLayout = (TextInputLayout) bindings[2];
    this.messageLayout.setTag(null);
    this.emailLayout = (TextInputLayout) bindings[4];
    this.emailLayout.setTag(null);
    this.nameLayout = (TextInputLayout) bindings[6];
    this.nameLayout.setTag(null);
    this.radioGroup.setTag(null);
    this.emailInput.setTag(null);
    this.nameInput.setTag(null);
    this.messageInput.setTag(null);
    // Links the binding to its root view so the binding can later be looked up from that view.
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
        // Replaces the flags instead of ORing into them; 0x80 alone is enough because every mask
        // in executeBindings includes it.
        mDirtyFlags = 0x80L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // localFieldId is the slot given to updateRegistration in executeBindings: 0 email, 1 name
    // error, 2 message, 3 message error, 4 email error, 5 name. An unknown slot returns false,
    // meaning nothing needs rebinding.
    switch (localFieldId) {
        case 0 :
            return onChangeContactEmail((ObservableString) object, fieldId);
        case 1 :
            return onChangeContactNameError((ObservableString) object, fieldId);
        case 2 :
            return onChangeContactMessage((ObservableString) object, fieldId);
        case 3 :
            return onChangeContactMessageError((ObservableString) object, fieldId);
        case 4 :
            return onChangeContactEmailError((ObservableString) object, fieldId);
        case 5 :
            return onChangeContactName((ObservableString) object, fieldId);
    }
    return false;
  }

  private boolean onChangeContactEmail(ObservableString contactEmail, int fieldId) {
    // Only notifications with field id 0 mark the field dirty; any other id returns false. The
    // five handlers below follow the same pattern, each with its own bit.
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeContactNameError(ObservableString contactNameError, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeContactMessage(ObservableString contactMessage, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeContactMessageError(ObservableString contactMessageError, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeContactEmailError(ObservableString contactEmailError, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeContactName(ObservableString contactName, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x20L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setContact(ContactFormModel contact) {
    // The model is stored before the flag is set, so the rebind this triggers reads the new
    // contact. The contact object itself is never registered; only its six fields are.
    this.mContact = contact;
    synchronized(this) {
      mDirtyFlags |= 0x40L;
    }
    // Notifies observers of this binding, then requestRebind schedules executeBindings rather than
    // running it now.
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Taking and clearing the flags in one locked step means a field change that arrives during
    // the pass sets a fresh bit and schedules another pass, so it is not lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    com.melridor.manager.util.ObservableString contactNameError = null;
    com.melridor.manager.util.ObservableString contactName = null;
    com.melridor.manager.list.ContactFormModel contact = mContact;
    android.widget.RadioGroup.OnCheckedChangeListener contactRadioGroupAndroidWidgetRadioGroupOnCheckedChangeListener = null;
    com.melridor.manager.util.ObservableString contactEmailError = null;
    com.melridor.manager.util.ObservableString contactMessageError = null;
    com.melridor.manager.util.ObservableString contactMessage = null;
    com.melridor.manager.util.ObservableString contactEmail = null;

    // Example: after only the message error changes, dirtyFlags is 0x8, so of the masks below only
    // 0xc8 matches and only messageLayout's error is updated. After setContact the value is 0x40,
    // and every block runs.
    if ((dirtyFlags & 0xffL) != 0) {


        // Each mask joins a field's own bit with 0x40 and 0x80. For example, 0xc1 = 0x80 | 0x40 |
        // 0x1, so the email field is re-read when it changes, when the contact is replaced, or on a
        // full rebind.
        if ((dirtyFlags & 0xc1L) != 0) {

                if (contact != null) {
                    contactEmail = contact.email;
                }
                // Moves the listener from the field previously held in slot 0 to the current one,
                // so edits to a replaced contact's email stop marking this binding dirty. With a
                // null contact it only unregisters.
                updateRegistration(0, contactEmail);
        }
        if ((dirtyFlags & 0xc0L) != 0) {

                if (contact != null) {
                    // A single listener object is created lazily and reused across passes;
                    // withContact only repoints it at the current contact.
                    if (mRadioListener == null) {
                        mRadioListener = new ContactFormCheckListener();
                    }
                    // The radio listener depends on no observable field, so it is refreshed only
                    // when the contact is replaced or on a full rebind (mask 0xc0).
                    contactRadioGroupAndroidWidgetRadioGroupOnCheckedChangeListener = mRadioListener.withContact(contact);
                }
        }
        if ((dirtyFlags & 0xc2L) != 0) {

                if (contact != null) {
                    contactNameError = contact.nameError;
                }
                updateRegistration(1, contactNameError);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

                if (contact != null) {
                    contactMessage = contact.message;
                }
                updateRegistration(2, contactMessage);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

                if (contact != null) {
                    contactMessageError = contact.messageError;
                }
                updateRegistration(3, contactMessageError);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

                if (contact != null) {
                    contactEmailError = contact.emailError;
                }
                updateRegistration(4, contactEmailError);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

                if (contact != null) {
                    contactName = contact.name;
                }
                updateRegistration(5, contactName);
        }
    }
    if ((dirtyFlags & 0xc8L) != 0) {

        this.messageLayout.setError(EditTextBindings.getStringValue(contactMessageError));
    }
    if ((dirtyFlags & 0xd0L) != 0) {

        this.emailLayout.setError(EditTextBindings.getStringValue(contactEmailError));
    }
    if ((dirtyFlags & 0xc2L) != 0) {

        this.nameLayout.setError(EditTextBindings.getStringValue(contactNameError));
    }
    if ((dirtyFlags & 0xc0L) != 0) {

        // With a null contact the local is still null, so the group's checked-change listener is
        // cleared. The final null supplies no inverse-binding listener.
        RadioGroupBindingAdapter.setListeners(this.radioGroup, contactRadioGroupAndroidWidgetRadioGroupOnCheckedChangeListener, null);
    }
    if ((dirtyFlags & 0xc1L) != 0) {

        com.melridor.manager.util.EditTextBindings.bindText(this.emailInput, contactEmail);
    }
    if ((dirtyFlags & 0xe0L) != 0) {

        com.melridor.manager.util.EditTextBindings.bindText(this.nameInput, contactName);
    }
    if ((dirtyFlags & 0xc4L) != 0) {

        com.melridor.manager.util.EditTextBindings.bindText(this.messageInput, contactMessage);
    }
  }
  /**
   * Forwards each checked-change event from the group to the contact's onFeedbackTypeChanged,
   * passing the group and checked id unchanged.
   */
  public static class ContactFormCheckListener implements android.widget.RadioGroup.OnCheckedChangeListener{
    private ContactFormModel contact;

    public ContactFormCheckListener withContact(ContactFormModel value) {
      this.contact = value;
      // Returning null for a null contact lets the caller install no listener, instead of one with
      // no target.
      return value == null ? null : this;
    }
    @Override
    public void onCheckedChanged(android.widget.RadioGroup arg0, int arg1) {
      contact.onFeedbackTypeChanged(arg0, arg1);
    }
  }
  private ContactFormCheckListener mRadioListener;
}
