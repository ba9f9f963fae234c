/*
 * Binds an EditViewModel to the edit-screen layout in both directions. Each of the model's nine
 * observables gets a local field id from 0 to 8 and a matching dirty bit. Bit 0x200 stands for the
 * model variable itself and 0x400 for a full refresh. When an observable fires, onFieldChange
 * routes it to its handler, which sets that bit and asks for a rebind. executeBindings then
 * re-reads only the marked observables, re-registers them, and writes them into the text fields,
 * the spinner and the title error, while spinner choices flow back to the model through
 * viewTypeAttrChanged.
 */
package com.melridor.manager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melridor.manager.R;
import com.melridor.manager.list.EditViewModel;
import com.melridor.manager.util.EditTextBindings;
import com.melridor.manager.util.ObservableString;
import com.melridor.manager.util.SpinnerBindings;

public class EditBindingImpl extends com.melridor.manager.databinding.EditBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to the fixed slots 10 to 24 of the array built by mapBindings. Slots 0 to 9
     * hold the views that carry binding expressions, so the casts in the private constructor
     * depend on both numberings staying in step.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbar, 10);
        sViewsWithIds.put(R.id.view_title, 11);
        sViewsWithIds.put(R.id.view_type, 12);
        sViewsWithIds.put(R.id.view_account, 13);
        sViewsWithIds.put(R.id.view_username, 14);
        sViewsWithIds.put(R.id.view_password, 15);
        sViewsWithIds.put(R.id.activity_edit_image_password_gen, 16);
        sViewsWithIds.put(R.id.view_password2, 17);
        sViewsWithIds.put(R.id.activity_edit_image_password_gen2, 18);
        sViewsWithIds.put(R.id.view_website, 19);
        sViewsWithIds.put(R.id.view_description, 20);
        sViewsWithIds.put(R.id.layout_add_attachment, 21);
        sViewsWithIds.put(R.id.add_attachment_description, 22);
        sViewsWithIds.put(R.id.horizontalScroll, 23);
        sViewsWithIds.put(R.id.photo_view, 24);
    }
    // listeners
    private InverseBindingListener viewTypeAttrChanged = new InverseBindingListener() {
        // Fires through the listener handed to bindSelection. The selection is dropped silently
        // when no model is set or its selected-type field is null. A changed value then reaches
        // onChangeSelectedType, which schedules a pass that writes it back to the spinner.
        @Override
        public void onChange() {
            // Pushes the spinner's current selection back into the view model.
            String selection = SpinnerBindings.getSelectedText(EditBindingImpl.this.viewType);
            EditViewModel viewModel = EditBindingImpl.this.viewModel;
            if (viewModel != null) {
                ObservableField<String> selectedType = viewModel.getSelectedType();
                if (selectedType != null) {
                    selectedType.set(selection);
                }
            }
        }
    };

    /**
     * Bits 0x1 to 0x100 mark the nine observables in local field id order, 0x200 a new model and
     * 0x400 a full refresh. The field starts at -1, with every bit set, until the constructor's
     * invalidateAll narrows it to 0x400.
     */
    private long mDirtyFlags = -1;
    // views
    private final CoordinatorLayout mboundView0;
    /**
     * Wraps the title field and receives the model's titleError text as its error message; it has
     * no public field of its own.
     */
    private final TextInputLayout titleLayout;

    /**
     * mapBindings fills a 25-slot array from the root, and the private constructor unpacks it.
     */
    public EditBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds));
    }
    private EditBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 is the number of observable slots, matching ids 0 to 8 in updateRegistration and
        // onFieldChange. The array indexes fix which view each base-class field refers to.
        super(bindingComponent, root, 9
            , (TextInputEditText) bindings[4]
            , (AppCompatSpinner) bindings[3]
            , (ImageView) bindings[16]
            , (ImageView) bindings[18]
            , (TextView) bindings[22]
            , (TextInputEditText) bindings[9]
            , (HorizontalScrollView) bindings[23]
            , (ImageView) bindings[21]
            , (TextInputEditText) bindings[6]
            , (TextInputEditText) bindings[7]
            , (LinearLayout) bindings[24]
            , (TextInputEditText) bindings[2]
            , (Toolbar) bindings[10]
            , (TextInputEditText) bindings[5]
            , (RelativeLayout) bindings[13]
            , (RelativeLayout) bindings[20]
            , (RelativeLayout) bindings[15]
            , (RelativeLayout) bindings[17]
            , (RelativeLayout) bindings[11]
            , (RelativeLayout) bindings[12]
            , (RelativeLayout) bindings[14]
            , (RelativeLayout) bindings[19]
            , (TextInputEditText) bindings[8]
            );
        this.account.setTag(null);
        this.viewType.setTag(null);
        this.description.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.titleLayout = (TextInputLayout) bindings[1];
        this.titleLayout.setTag(null);
        this.password.setTag(null);
        this.password2.setTag(null);
        this.title.setTag(null);
        this.username.setTag(null);
        this.website.setTag(null);
        // setRootTag links the root view to this binding. invalidateAll then makes the first pass
        // fill every view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshotting and clearing under the lock means a change that arrives while views are
        // being written sets fresh bits for another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EditViewModel viewModel = this.viewModel;
        String selectedTypeValue = null;
        ObservableString viewModelTitleError = null;
        ObservableString viewModelPassword;
        ObservableString viewModelWebsite;
        ObservableString viewModelPassword2;
        ObservableString viewModelTitle;
        ObservableString viewModelUsername;
        ObservableString viewModelDescription;
        ObservableString viewModelAccount;

        // 0x7ff covers every bit. Each inner mask joins one observable's bit with 0x200 and 0x400,
        // so a new model or a full refresh re-reads everything, while a single change re-reads
        // only its own field. For example, a website change sets 0x2, which matches only 0x602.
        if ((dirtyFlags & 0x7ffL) != 0) {
            if ((dirtyFlags & 0x601L) != 0) {
                if (viewModel != null) {
                    viewModelPassword = viewModel.password;
                } else {
                    viewModelPassword = null;
                }
                // updateRegistration moves slot 0's listener onto the current observable and drops
                // the old one. With no model it is given null, which leaves the slot without a
                // listener.
                updateRegistration(0, viewModelPassword);
            } else {
                viewModelPassword = null;
            }
            if ((dirtyFlags & 0x602L) != 0) {
                if (viewModel != null) {
                    viewModelWebsite = viewModel.website;
                } else {
                    viewModelWebsite = null;
                }
                updateRegistration(1, viewModelWebsite);
            } else {
                viewModelWebsite = null;
            }
            if ((dirtyFlags & 0x604L) != 0) {
                if (viewModel != null) {
                    viewModelTitleError = viewModel.titleError;
                } else {
                    viewModelTitleError = null;
                }
                updateRegistration(2, viewModelTitleError);
            } else {
                viewModelTitleError = null;
            }
            if ((dirtyFlags & 0x608L) != 0) {
                if (viewModel != null) {
                    viewModelPassword2 = viewModel.password2;
                } else {
                    viewModelPassword2 = null;
                }
                updateRegistration(3, viewModelPassword2);
            } else {
                viewModelPassword2 = null;
            }
            if ((dirtyFlags & 0x610L) != 0) {
                if (viewModel != null) {
                    viewModelTitle = viewModel.title;
                } else {
                    viewModelTitle = null;
                }
                updateRegistration(4, viewModelTitle);
            } else {
                viewModelTitle = null;
            }
            if ((dirtyFlags & 0x620L) != 0) {
                if (viewModel != null) {
                    viewModelUsername = viewModel.username;
                } else {
                    viewModelUsername = null;
                }
                updateRegistration(5, viewModelUsername);
            } else {
                viewModelUsername = null;
            }
            if ((dirtyFlags & 0x640L) != 0) {
                if (viewModel != null) {
                    viewModelDescription = viewModel.description;
                } else {
                    viewModelDescription = null;
                }
                updateRegistration(6, viewModelDescription);
            } else {
                viewModelDescription = null;
            }
            if ((dirtyFlags & 0x680L) != 0) {
                if (viewModel != null) {
                    viewModelAccount = viewModel.account;
                } else {
                    viewModelAccount = null;
                }
                updateRegistration(7, viewModelAccount);
            } else {
                viewModelAccount = null;
            }
            // The selected type is a plain ObservableField, and its value is unwrapped here
            // because the spinner binding takes a String.
            if ((dirtyFlags & 0x700L) != 0) {
                ObservableField<String> viewModelSelectedType;
                if (viewModel != null) {
                    viewModelSelectedType = viewModel.getSelectedType();
                } else {
                    viewModelSelectedType = null;
                }
                updateRegistration(8, viewModelSelectedType);
                if (viewModelSelectedType != null) {
                    selectedTypeValue = viewModelSelectedType.get();
                }
            }
        } else {
            // This branch runs only when no bit is set. Every mask below lies within 0x7ff, so all
            // writes are skipped and these nulls are never used.
            selectedTypeValue = null;
            viewModelPassword = null;
            viewModelWebsite = null;
            viewModelPassword2 = null;
            viewModelDescription = null;
            viewModelAccount = null;
            viewModelTitle = null;
            viewModelUsername = null;
        }
        // Writes use the same masks as the reads, so a view is touched only when its source was
        // re-read. bindText receives the observable itself, which is null when no model is set.
        if ((dirtyFlags & 0x680L) != 0) {
            EditTextBindings.bindText(this.account, viewModelAccount);
        }
        if ((dirtyFlags & 0x700L) != 0) {
            // The inverse listener travels with the value so that later user selections reach the
            // model.
            SpinnerBindings.bindSelection(this.viewType, selectedTypeValue, viewTypeAttrChanged);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            EditTextBindings.bindText(this.description, viewModelDescription);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            // The error observable, possibly null, goes through getStringValue, and its result
            // becomes the layout's error text.
            this.titleLayout.setError(EditTextBindings.getStringValue(viewModelTitleError));
        }
        if ((dirtyFlags & 0x601L) != 0) {
            EditTextBindings.bindText(this.password, viewModelPassword);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            EditTextBindings.bindText(this.password2, viewModelPassword2);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            EditTextBindings.bindText(this.title, viewModelTitle);
        }
        if ((dirtyFlags & 0x620L) != 0) {
            EditTextBindings.bindText(this.username, viewModelUsername);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            EditTextBindings.bindText(this.website, viewModelWebsite);
        }
    }

    /**
     * Assigns rather than ORs 0x400. That bit alone matches every mask in executeBindings and
     * forces a full re-read.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x400L;
        }
        requestRebind();
    }
    /**
     * Any set bit, including the initial -1, means a pass is still due.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The model is stored before bit 0x200 is raised, so the scheduled pass reads the new model
     * and moves all nine registrations onto its observables.
     */
    @Override
    public void setViewModel(EditViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x200L;
        }
        // BR id of the bound variable
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    /**
     * Only whole-object notifications (BR._all) mark bit 0x1; other property ids return false and
     * schedule nothing. The handlers below repeat this with bits 0x2 to 0x100.
     */
    private boolean onChangePassword(ObservableString viewModelPassword, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeWebsite(ObservableString viewModelWebsite, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitleError(ObservableString viewModelTitleError, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePassword2(ObservableString viewModelPassword2, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(ObservableString viewModelTitle, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeUsername(ObservableString viewModelUsername, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeDescription(ObservableString viewModelDescription, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeAccount(ObservableString viewModelAccount, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSelectedType(ObservableField<String> viewModelSelectedType, int fieldId) {
        if (fieldId == com.melridor.manager.BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    /**
     * The framework calls this when a registered observable notifies. localFieldId is the slot
     * given to updateRegistration and picks the handler and cast. A true result requests a rebind,
     * and unknown slots return false.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePassword((ObservableString) object, fieldId);
            case 1 :
                return onChangeWebsite((ObservableString) object, fieldId);
            case 2 :
                return onChangeTitleError((ObservableString) object, fieldId);
            case 3 :
                return onChangePassword2((ObservableString) object, fieldId);
            case 4 :
                return onChangeTitle((ObservableString) object, fieldId);
            case 5 :
                return onChangeUsername((ObservableString) object, fieldId);
            case 6 :
                return onChangeDescription((ObservableString) object, fieldId);
            case 7 :
                return onChangeAccount((ObservableString) object, fieldId);
            case 8 :
                return onChangeSelectedType((ObservableField<String>) object, fieldId);
        }
        return false;
    }

}
