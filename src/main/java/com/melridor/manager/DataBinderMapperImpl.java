/*
 * Maps a layout resource id to the binding class that wraps the inflated view, so data binding
 * builds the matching binding for each layout. Each call creates a fresh binding for the given
 * view.
 */
package com.melridor.manager;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melridor.manager.databinding.ContactFormBindingImpl;
import com.melridor.manager.databinding.EditBindingImpl;
import com.melridor.manager.databinding.ListBindingImpl;
import com.melridor.manager.databinding.EntryViewRowBindingImpl;
import com.melridor.manager.databinding.ItemDetailBindingImpl;
import com.melridor.manager.databinding.LoginBindingImpl2;

/** The layout to binding class table that data binding reads. */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Each branch compares the id against one layout constant; the order does not matter, since
     * the ids differ.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.activity_new_login) {
            return new LoginBindingImpl2(component, view);
        } else if (layoutId == R.layout.entries_activity) {
            return new ListBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_entry_view_row) {
            return new EntryViewRowBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_edit) {
            return new EditBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_detail) {
            return new ItemDetailBindingImpl(component, view);
        } else if (layoutId == R.layout.activity_feedback) {
            return new ContactFormBindingImpl(component, view);
        }
        // Returned for any layout id not matched above, meaning this mapper supplies no binding
        // for it.
        return null;
    }
}
