/*
 * Binds the entry-list screen's views to an EntryListPresenter: the presenter's observable
 * visibility and message values drive a progress bar, an empty-state text and the list, and its
 * openEditor handles clicks on the add button. Setters and observable callbacks only set bits in
 * mDirtyFlags and request a rebind. executeBindings later takes a snapshot of those bits and
 * updates just the views whose bits are set. Each observable is registered in one of four slots,
 * and onFieldChange maps a change in a slot back to its bit. All reads and writes of mDirtyFlags
 * happen under the instance lock.
 */
package com.melridor.manager.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.melridor.manager.R;

public class ListBindingImpl extends ListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The toolbar has no bound values, so it is found by its id and placed at index 5 of the
     * bindings array rather than through a binding tag.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 5);
    }
    // views
    @NonNull
    private final androidx.coordinatorlayout.widget.CoordinatorLayout rootLayout;

    /**
     * Reused across rebinds, so a new presenter only replaces the held target instead of a new
     * listener being created each time.
     */
    @Nullable
    private ClickHandler clickHandlerCache;

    // dirty flag
    private  long mDirtyFlags = -1L ;
    public ListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Index layout of the mapped array: 0 root layout, 1 progress bar, 2 empty text, 3
        // recycler view, 4 add button, 5 toolbar; six entries in all.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root, @NonNull Object[] bindings) {
        // The 4 reserves one observable slot for each presenter field that executeBindings
        // registers, matching the localFieldId values 0 to 3 in onFieldChange.
        super(bindingComponent, root, 4
            , (com.google.android.material.floatingactionbutton.FloatingActionButton) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (androidx.recyclerview.widget.RecyclerView) bindings[3]
            , (android.widget.ProgressBar) bindings[1]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            );
        // The tags were only needed to locate the views during mapping, so they are reset to null
        // here.
        this.addButton.setTag(null);
        this.emptyText.setTag(null);
        this.recyclerView.setTag(null);
        this.rootLayout = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.progressBar.setTag(null);
        setRootTag(root);
        // Marks everything dirty so that the first pass binds all views.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // 0x20 is part of every mask that executeBindings tests, so this one bit forces every
            // view to be refreshed on the next pass.
            mDirtyFlags = 0x20L;
        }
        requestRebind();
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

    @Override
    public void setListModel(@Nullable com.melridor.manager.list.EntryListPresenter listModel) {
        // The field is written before the bit is set, so a rebind that sees 0x10 reads the new
        // presenter; a null presenter is allowed and resets the views to default values.
        this.mListModel = listModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot that was passed to updateRegistration; returning true tells the
        // base class a rebind is needed, and returning false ignores the change.
        switch (localFieldId) {
            case 0 :
                return onChangeListModelLoadingVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 1 :
                return onChangeListModelContentVisibility((androidx.databinding.ObservableInt) object, fieldId);
            case 2 :
                return onChangeListModelLoadingMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeListModelEmptyVisibility((androidx.databinding.ObservableInt) object, fieldId);
        }
        return false;
    }
    private boolean onChangeListModelLoadingVisibility(androidx.databinding.ObservableInt field, int fieldId) {
        switch (fieldId) {
            // fieldId 0 is what an ObservableInt or ObservableField reports when its value is set;
            // any other id is ignored.
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeListModelContentVisibility(androidx.databinding.ObservableInt field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeListModelLoadingMessage(androidx.databinding.ObservableField<java.lang.String> field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onChangeListModelEmptyVisibility(androidx.databinding.ObservableInt field, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are taken and cleared under the lock, so a change that arrives while views are
        // being updated sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        androidx.databinding.ObservableInt listModelLoadingVisibility = null;
        int listModelContentVisibilityGet = 0;
        int listModelLoadingVisibilityGet = 0;
        androidx.databinding.ObservableInt listModelEmptyVisibility = null;
        ClickHandler listModelOpenEditor = null;
        androidx.databinding.ObservableField<java.lang.String> listModelLoadingMessage = null;
        int listModelEmptyVisibilityGet = 0;
        androidx.databinding.ObservableInt listModelContentVisibility = null;
        ClickHandler listModelOpenEditorListener = null;
        java.lang.String listModelLoadingMessageGet = null;
        com.melridor.manager.list.EntryListPresenter listModel = this.mListModel;

        // 0x3f covers all six flags. Each later mask pairs one field bit with 0x10 (new presenter)
        // and 0x20 (full refresh). For example, a loadingMessage change sets only 0x4, so just the
        // 0x34 blocks run and only the empty text's wording is rewritten.
        if ((dirtyFlags & 0x3fL) != 0) {


            if ((dirtyFlags & 0x31L) != 0) {

                    if (listModel != null) {
                        // read listModel.loadingVisibility
                        listModelLoadingVisibility = listModel.loadingVisibility;
                    }
                    // Re-pointing slot 0 at the current presenter's observable moves the listening
                    // to it; with a null presenter the slot is given null and no longer listens.
                    updateRegistration(0, listModelLoadingVisibility);


                    // With no presenter the visibility stays 0, which is View.VISIBLE, so the
                    // views are shown when the model is null.
                    if (listModelLoadingVisibility != null) {
                        // read listModel.loadingVisibility.get()
                        listModelLoadingVisibilityGet = listModelLoadingVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x32L) != 0) {

                    if (listModel != null) {
                        // read listModel.contentVisibility
                        listModelContentVisibility = listModel.contentVisibility;
                    }
                    updateRegistration(1, listModelContentVisibility);


                    if (listModelContentVisibility != null) {
                        // read listModel.contentVisibility.get()
                        listModelContentVisibilityGet = listModelContentVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x34L) != 0) {

                    if (listModel != null) {
                        // read listModel.loadingMessage
                        listModelLoadingMessage = listModel.loadingMessage;
                    }
                    updateRegistration(2, listModelLoadingMessage);


                    if (listModelLoadingMessage != null) {
                        // read listModel.loadingMessage.get()
                        listModelLoadingMessageGet = listModelLoadingMessage.get();
                    }
            }
            if ((dirtyFlags & 0x30L) != 0) {



                    // setValue returns null when given null, so the add button only gets a
                    // listener while a presenter is set; the same ClickHandler instance is reused.
                    if (listModel != null) {
                        // read (listModel)::openEditor
                        listModelOpenEditor = (((clickHandlerCache == null) ? (clickHandlerCache = new ClickHandler()) : clickHandlerCache).setValue(listModel));
                    }
                    // read (listModel) != null ? (listModel)::openEditor : null
                    listModelOpenEditorListener = ((listModel) != null) ? listModelOpenEditor : null;
            }
            if ((dirtyFlags & 0x38L) != 0) {

                    if (listModel != null) {
                        // read listModel.emptyVisibility
                        listModelEmptyVisibility = listModel.emptyVisibility;
                    }
                    updateRegistration(3, listModelEmptyVisibility);


                    if (listModelEmptyVisibility != null) {
                        // read listModel.emptyVisibility.get()
                        listModelEmptyVisibilityGet = listModelEmptyVisibility.get();
                    }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x30L) != 0) {

            // Passing null removes any earlier click listener.
            this.addButton.setOnClickListener(listModelOpenEditorListener);
        }
        if ((dirtyFlags & 0x34L) != 0) {

            // emptyText takes its wording from loadingMessage but its visibility from
            // emptyVisibility, so the two are refreshed by separate flags.
            this.emptyText.setText(listModelLoadingMessageGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {

            this.emptyText.setVisibility(listModelEmptyVisibilityGet);
        }
        if ((dirtyFlags & 0x32L) != 0) {

            this.recyclerView.setVisibility(listModelContentVisibilityGet);
        }
        if ((dirtyFlags & 0x31L) != 0) {

            this.progressBar.setVisibility(listModelLoadingVisibilityGet);
        }
    }
    // Listener Stub Implementations
    public static class ClickHandler implements android.view.View.OnClickListener{
        /**
         * ClickHandler adapts openEditor to View.OnClickListener; value is the presenter that each
         * click is forwarded to, with the clicked view as the argument.
         */
        private com.melridor.manager.list.EntryListPresenter value;
        public ClickHandler setValue(com.melridor.manager.list.EntryListPresenter value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.openEditor(arg0);
        }
    }
    // dirty flag
    /* flag mapping
        flag 0 (0x1L): listModel.loadingVisibility
        flag 1 (0x2L): listModel.contentVisibility
        flag 2 (0x4L): listModel.loadingMessage
        flag 3 (0x8L): listModel.emptyVisibility
        flag 4 (0x10L): listModel
        flag 5 (0x20L): null
    flag mapping end*/
}
