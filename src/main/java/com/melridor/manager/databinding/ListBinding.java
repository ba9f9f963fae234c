/*
 * Declares the views of the entry list screen as public fields: add button, empty-state text,
 * recycler view, progress bar and toolbar. It also declares an abstract setListModel, through
 * which a subclass attaches an EntryListPresenter.
 */
package com.melridor.manager.databinding;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.melridor.manager.list.EntryListPresenter;

public abstract class ListBinding extends ViewDataBinding {
  public final FloatingActionButton addButton;

  public final TextView emptyText;

  public final RecyclerView recyclerView;

  public final ProgressBar progressBar;

  public final Toolbar toolbar;


  /**
   * Presenter last passed to setListModel; null until the first call.
   */
  protected EntryListPresenter mListModel;

  /**
   * Stores every view it receives; only the parameter names differ from the field names.
   */
  protected ListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FloatingActionButton activityListAddButton, TextView activityListEmptyText,
      RecyclerView activityListRecyclerView, ProgressBar activityListProgressBar,
      Toolbar activityListToolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = activityListAddButton;
    this.emptyText = activityListEmptyText;
    this.recyclerView = activityListRecyclerView;
    this.progressBar = activityListProgressBar;
    this.toolbar = activityListToolbar;
  }

  public abstract void setListModel(EntryListPresenter listModel);
}
