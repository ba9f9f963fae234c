/*
 * Fills one list row from an EntryItemAction: title, formatted date, notes preview, a letter icon
 * in the entry's colour, an icon image, and a click handler that opens the entry's detail.
 * setEntry registers the entry object itself in slot 0. Any whole-entry change therefore marks the
 * row dirty, and each dirty pass rewrites all views together.
 */
package com.melridor.manager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.melridor.manager.R;
import com.melridor.manager.list.EntryItemAction;
import com.melridor.manager.util.MaterialLetterIcon;

public class EntryViewRowBindingImpl extends EntryViewRowBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.row_icon, 6);
  }

  // views
  private final MaterialLetterIcon mboundView1;

  private final ImageView mboundView5;

  /**
   * Bit 0x1 means the entry was set or reported a change, and 0x2 means a full rebind. Mask 0x3 in
   * executeBindings treats both the same way.
   */
  private long mDirtyFlags = -1L;

  public EntryViewRowBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Seven slots: mapBindings fills indices 0 to 5 from the layout's binding tags and finds slot
    // 6, the icon frame, by id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private EntryViewRowBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A single observable slot, used for the entry.
    super(bindingComponent, root, 1
        , (LinearLayout) bindings[0]
        , (TextView) bindings[3]
        , (TextView) bindings[4]
        , (FrameLayout) bindings[6]
        , (TextView) bindings[2]
        );
    this.rowContainer.setTag(null);
    this.mboundView1 = (MaterialLetterIcon) bindings[1];
    this.mboundView1.setTag(null);
    this.mboundView5 = (ImageView) bindings[5];
    this.mboundView5.setTag(null);
    this.subtitleView.setTag(null);
    this.detailView.setTag(null);
    this.titleView.setTag(null);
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
        // Replaces the flags with the full-rebind bit; mask 0x3 still matches it.
        mDirtyFlags = 2L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
        case 0 :
            return onChangeEntry((EntryItemAction) object, fieldId);
    }
    return false;
  }

  /**
   * Only field id 0 sets the bit; other ids return false and leave the row as it is.
   */
  private boolean onChangeEntry(EntryItemAction entry, int fieldId) {
    if (fieldId == 0) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setEntry(EntryItemAction entry) {
    // Registers before storing, so the previous entry stops notifying this row and the new one
    // starts; passing null only unregisters.
    updateRegistration(0, entry);
    this.mEntry = entry;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      // Takes and clears the flags in one locked step, so a change during the pass schedules a new
      // pass instead of being wiped.
      mDirtyFlags = 0;
    }
    java.lang.String entryNotesPreview = null;
    java.lang.String entryTitle = null;
    com.melridor.manager.list.EntryItemAction entry = mEntry;
    java.lang.String entryFormattedDate = null;
    int entryIconResource = 0;
    // When entry is null these defaults of 0 and null stay, so every view is rebound with empty
    // values.
    long entryIconColor = 0;
    EntryViewRowBindingImpl.EntryClickListener entryClickListenerAndEntry = null;

    if ((dirtyFlags & 0x3L) != 0) {



        if (entry != null) {
            entryNotesPreview = entry.getNotesPreview();
            entryTitle = entry.getTitle();
            entryIconResource = entry.getIconResource();
            entryFormattedDate = entry.getFormattedDate();


            // The click listener is created once and reused; withEntry only repoints it at the
            // current entry.
            if (mEntryListener == null) {
                mEntryListener = new EntryClickListener();
            }
            entryClickListenerAndEntry = mEntryListener.withEntry(entry);

            entryIconColor = entry.getIconColor();
        }
    }
    if ((dirtyFlags & 0x3L) != 0) {

        // With a null entry the listener is null, so the row stops responding to clicks.
        this.rowContainer.setOnClickListener(entryClickListenerAndEntry);
        MaterialLetterIcon.setLetterText(this.mboundView1, entryTitle);
        MaterialLetterIcon.setIconColor(this.mboundView1, entryIconColor);
        EntryItemAction.setIconResource(this.mboundView5, entryIconResource);
        TextViewBindingAdapter.setText(this.subtitleView, entryFormattedDate);
        TextViewBindingAdapter.setText(this.detailView, entryNotesPreview);
        TextViewBindingAdapter.setText(this.titleView, entryTitle);
    }
  }
  public static class EntryClickListener implements View.OnClickListener{
    private EntryItemAction entry;

    public EntryClickListener withEntry(EntryItemAction value) {
      this.entry = value;
      // Returning null for a null entry lets the caller clear the click listener instead of
      // installing one with no target.
      return value == null ? null : this;
    }
    @Override
    public void onClick(android.view.View arg0) {
      // Passes the clicked view on to the entry.
      entry.openDetail(arg0);
    }
  }
  private EntryClickListener mEntryListener;
}
