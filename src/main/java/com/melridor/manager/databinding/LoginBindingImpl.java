/*
 * Binds the login layout, which has no variables or expressions. mapBindings resolves the root and
 * twelve id-mapped views, which are handed to the base constructor, and each binding pass only
 * clears the dirty flags. hasPendingBindings stays true from construction until that first pass
 * runs.
 */
package com.melridor.manager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.melridor.manager.R;

public class LoginBindingImpl extends com.melridor.manager.databinding.LoginBindingBase {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids fill slots 1 to 12 of the 13-slot array. Slot 0 is the root layout, the only view cast
     * after the super call.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.activity_login_window, 2);
        sViewsWithIds.put(R.id.activity_login_nested_view, 3);
        sViewsWithIds.put(R.id.passErr, 4);
        sViewsWithIds.put(R.id.activity_login_password, 5);
        sViewsWithIds.put(R.id.activity_login_nested_view_2, 6);
        sViewsWithIds.put(R.id.regPassErr, 7);
        sViewsWithIds.put(R.id.activity_login_password_2, 8);
        sViewsWithIds.put(R.id.activity_login_nested_view_3, 9);
        sViewsWithIds.put(R.id.conformPassErr, 10);
        sViewsWithIds.put(R.id.activity_login_password_3, 11);
        sViewsWithIds.put(R.id.action_button, 12);
    }
    // views
    private final CoordinatorLayout mboundView0;

    public LoginBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private LoginBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (Button) bindings[12]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[6]
            , (RelativeLayout) bindings[9]
            , (TextInputEditText) bindings[5]
            , (TextInputEditText) bindings[8]
            , (TextInputEditText) bindings[11]
            , (RelativeLayout) bindings[2]
            , (TextInputLayout) bindings[10]
            , (TextInputLayout) bindings[4]
            , (TextInputLayout) bindings[7]
            , (Toolbar) bindings[1]
            );
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Starts at -1, and invalidateAll in the constructor sets it to 1; any nonzero value counts as
     * pending.
     */
    private long mDirtyFlags = -1;

    /**
     * There is nothing to write, so the pass only resets the flags, after which hasPendingBindings
     * reports false.
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }

    /**
     * The super call registers no local fields, so no observable reaches this method.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
