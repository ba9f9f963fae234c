/*
 * Holds the views of one entry row together with the EntryItemAction shown in it. It also inflates
 * that row layout, for example for a list adapter. Subclasses implement setEntry. The constructor
 * keeps four views and does not store the icon frame it receives.
 */
package com.melridor.manager.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.melridor.manager.R;
import com.melridor.manager.list.EntryItemAction;

public abstract class EntryViewRowBinding extends ViewDataBinding {
  public final LinearLayout rowContainer;

  public final TextView subtitleView;

  public final TextView detailView;

  public final TextView titleView;


  /**
   * Entry last passed to setEntry and returned as is by getEntry; null before the first call.
   */
  protected EntryItemAction mEntry;

  protected EntryViewRowBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout rowContainer, TextView subtitleView, TextView detailView, FrameLayout rowIcon,
      TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.rowContainer = rowContainer;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
    this.titleView = titleView;
  }

  public abstract void setEntry(EntryItemAction entry);

  public EntryItemAction getEntry() {
    return mEntry;
  }

  public static EntryViewRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Delegates to the overload below, passing DataBindingUtil's default binding component.
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EntryViewRowBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent,
      Object _bindingComponent) {
    // Inflates the row layout and creates its binding; when attachToParent is true, the row is
    // also added to parent.
    return ViewDataBinding.<EntryViewRowBinding>inflateInternal(inflater, R.layout.activity_entry_view_row, parent, attachToParent, _bindingComponent);
  }
}
