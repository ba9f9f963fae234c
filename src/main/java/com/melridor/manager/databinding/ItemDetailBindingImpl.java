package com.melridor.manager.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melridor.manager.R;
import com.melridor.manager.list.EntryDetailPresenter;

/**
 * Binds an EntryDetailPresenter to the detail layout one way: texts, visibilities, toolbar titles
 * and one shared click listener. Nothing is observed, so the screen refreshes only after
 * setViewModel or invalidateAll.
 */
public class ItemDetailBindingImpl extends com.melridor.manager.databinding.ItemDetailBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Slots 17 to 33 are views that only need an ID; slots 0 to 16 are found by their binding
     * tags. The 34 passed to mapBindings is one past slot 33.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mainImage, 17);
        sViewsWithIds.put(R.id.people_card, 18);
        sViewsWithIds.put(R.id.image_account, 19);
        sViewsWithIds.put(R.id.image_username, 20);
        sViewsWithIds.put(R.id.image_website, 21);
        sViewsWithIds.put(R.id.rel_password, 22);
        sViewsWithIds.put(R.id.image_password, 23);
        sViewsWithIds.put(R.id.iconBox, 24);
        sViewsWithIds.put(R.id.image_password_view, 25);
        sViewsWithIds.put(R.id.image_password_history, 26);
        sViewsWithIds.put(R.id.image_password2, 27);
        sViewsWithIds.put(R.id.image_password_view2, 28);
        sViewsWithIds.put(R.id.image_password_history2, 29);
        sViewsWithIds.put(R.id.image_description, 30);
        sViewsWithIds.put(R.id.cardImage, 31);
        sViewsWithIds.put(R.id.horizontalScroll, 32);
        sViewsWithIds.put(R.id.photo_view, 33);
    }
    // views
    private final LinearLayout accountLayout;
    private final TextView accountLabel;
    private final TextView accountValue;
    private final RelativeLayout descriptionRow;
    private final TextView descriptionValue;
    private final RelativeLayout usernameRow;
    private final TextView usernameValue;
    private final LinearLayout websiteLayout;
    private final RelativeLayout websiteRow;
    private final TextView websiteValue;
    // listeners
    private ItemDetailBindingImpl.ClickHandler clickHandler;

    public ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A field count of 0 means no observable is registered, so onFieldChange always returns
        // false.
        super(bindingComponent, root, 0
            , (CardView) bindings[9]
            , (CardView) bindings[14]
            , (CardView) bindings[31]
            , (CoordinatorLayout) bindings[0]
            , (HorizontalScrollView) bindings[32]
            , (LinearLayout) bindings[24]
            , (ImageView) bindings[19]
            , (ImageView) bindings[30]
            , (ImageView) bindings[23]
            , (ImageView) bindings[27]
            , (ImageView) bindings[26]
            , (ImageView) bindings[29]
            , (ImageView) bindings[25]
            , (ImageView) bindings[28]
            , (ImageView) bindings[20]
            , (ImageView) bindings[21]
            , (ImageView) bindings[17]
            , (CardView) bindings[18]
            , (LinearLayout) bindings[33]
            , (RelativeLayout) bindings[22]
            , (Toolbar) bindings[2]
            , (CollapsingToolbarLayout) bindings[1]
            , (TextView) bindings[11]
            , (TextView) bindings[13]
            );
        // Clears the tags that mapBindings used to find the bound views; views listed in
        // sViewsWithIds are not touched here.
        this.cardAccount.setTag(null);
        this.cardPassword.setTag(null);
        this.rootLayout.setTag(null);
        this.accountLayout = (LinearLayout) bindings[10];
        this.accountLayout.setTag(null);
        this.accountLabel = (TextView) bindings[15];
        this.accountLabel.setTag(null);
        this.accountValue = (TextView) bindings[16];
        this.accountValue.setTag(null);
        this.descriptionRow = (RelativeLayout) bindings[7];
        this.descriptionRow.setTag(null);
        this.descriptionValue = (TextView) bindings[8];
        this.descriptionValue.setTag(null);
        this.usernameRow = (RelativeLayout) bindings[3];
        this.usernameRow.setTag(null);
        this.usernameValue = (TextView) bindings[4];
        this.usernameValue.setTag(null);
        this.websiteLayout = (LinearLayout) bindings[12];
        this.websiteLayout.setTag(null);
        this.websiteRow = (RelativeLayout) bindings[5];
        this.websiteRow.setTag(null);
        this.websiteValue = (TextView) bindings[6];
        this.websiteValue.setTag(null);
        this.toolbar.setTag(null);
        this.collapsingToolbar.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        setRootTag(root);
        // Sets the invalidate bit so the first pass writes every view, even before a presenter is
        // set.
        invalidateAll();
    }

    /**
     * Bit 0x1 marks a new presenter and 0x2 a full invalidate; either one makes the next pass
     * rewrite every view. The -1 start is replaced by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1;

    @Override
    public void setViewModel(EntryDetailPresenter viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // OR keeps any bit that is already pending until the next pass.
            mDirtyFlags |= 0x1L;
        }
        // BR id of the bound variable
        notifyPropertyChanged(4);
        // Only schedules the pass; the views change when executeBindings runs.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Snapshot and clear under one lock, so a change arriving mid-pass sets a fresh bit and
        // triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EntryDetailPresenter viewModel = this.viewModel;
        // Initialised here because the null branch below never assigns it; without a presenter it
        // stays 0, View.VISIBLE.
        int accountCardVisibility = 0;
        ClickHandler viewModelOnClick = null;
        // Either 0x1 or 0x2 gives a nonzero value. A value of 0 means nothing changed since the
        // last pass, and every view is left as it is.
        long viewModelDirty = dirtyFlags & 0x3L;
        int descriptionVisibility;
        int passwordCardVisibility;
        int websiteVisibility;
        int accountLayoutVisibility;
        int websiteLayoutVisibility;
        String titleText;
        String subtitleText;
        String websiteText;
        String descriptionText;
        int usernameVisibility;
        String accountText;
        String toolbarTitle;
        String usernameText;
        String accountLabelText;

        // With no presenter every text becomes null and every visibility 0, so all rows show empty
        // and no click listener is set.
        if (viewModelDirty != 0 && viewModel != null) {
            accountText = viewModel.getLastUpdatedText();
            usernameText = viewModel.getPassword();
            usernameVisibility = viewModel.getPasswordVisibility();
            descriptionText = viewModel.getEmail();
            ClickHandler handler = clickHandler;
            if (handler == null) {
                handler = new ClickHandler();
                clickHandler = handler;
            }
            // All six clickable views share this one handler, which forwards to the current
            // presenter's onViewClicked.
            viewModelOnClick = handler.withViewModel(viewModel);
            titleText = viewModel.getUsername();
            descriptionVisibility = viewModel.getEmailVisibility();
            passwordCardVisibility = viewModel.getUsernameOrExtraVisibility();
            websiteVisibility = viewModel.getNotesVisibility();
            subtitleText = viewModel.getExtraInfo();
            accountCardVisibility = viewModel.getWebsiteVisibility();
            accountLayoutVisibility = viewModel.getUsernameVisibility();
            websiteLayoutVisibility = viewModel.getExtraInfoVisibility();
            toolbarTitle = viewModel.getCategory();
            accountLabelText = viewModel.getWebsite();
            websiteText = viewModel.getNotes();
        } else {
            accountLabelText = null;
            accountText = null;
            usernameText = null;
            websiteText = null;
            descriptionText = null;
            toolbarTitle = null;
            titleText = null;
            subtitleText = null;
            usernameVisibility = 0;
            descriptionVisibility = 0;
            passwordCardVisibility = 0;
            websiteVisibility = 0;
            accountLayoutVisibility = 0;
            websiteLayoutVisibility = 0;
        }

        if (viewModelDirty != 0) {
            this.cardAccount.setVisibility(accountCardVisibility);
            this.cardPassword.setVisibility(passwordCardVisibility);
            this.accountLayout.setVisibility(accountLayoutVisibility);
            this.websiteLayout.setVisibility(websiteLayoutVisibility);
            // A null listener removes the previous one, so clicks stop once the presenter is
            // cleared.
            this.accountLabel.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.accountLabel, accountLabelText);
            TextViewBindingAdapter.setText(this.accountValue, accountText);
            this.usernameRow.setVisibility(usernameVisibility);
            this.usernameValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.usernameValue, usernameText);
            this.websiteRow.setVisibility(websiteVisibility);
            this.websiteValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.websiteValue, websiteText);
            this.descriptionRow.setVisibility(descriptionVisibility);
            this.descriptionValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.descriptionValue, descriptionText);
            // Both toolbars always get the same title, so neither keeps a stale one after a
            // presenter change.
            this.toolbar.setTitle(toolbarTitle);
            this.collapsingToolbar.setTitle(toolbarTitle);
            this.titleView.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.titleView, titleText);
            this.subtitleView.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.subtitleView, subtitleText);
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
            // Assigns rather than ORs: once 0x2 is set, bit 0x1 adds nothing, because either bit
            // makes the pass rewrite everything.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * One shared listener that holds the presenter of the latest pass, so a click reaches that
     * presenter.
     */
    public static class ClickHandler implements View.OnClickListener {
        private EntryDetailPresenter viewModel;
        public ClickHandler withViewModel(EntryDetailPresenter viewModel) {
            this.viewModel = viewModel;
            // Returning null for a null presenter leaves the views without a listener; onClick
            // dereferences the field without a check.
            return viewModel == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            this.viewModel.copyToClipboard(arg0);
        }
    }
}
