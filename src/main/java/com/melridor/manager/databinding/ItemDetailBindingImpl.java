/*
 * Fills the entry detail screen from an EntryDetailPresenter, in one direction only. Setting the
 * presenter or calling invalidateAll marks the binding dirty. executeBindings then polls the
 * presenter for every text and visibility and writes them to the cards, rows, value views and both
 * toolbar titles. No observables are registered, so later changes inside the presenter appear only
 * after another setViewModel or invalidateAll. Taps on the value views go through one shared
 * ClickHandler to the presenter's copyToClipboard.
 */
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

public class ItemDetailBindingImpl extends com.melridor.manager.databinding.ItemDetailBindingBase  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Id-mapped views take slots 17 to 33 of the 34-slot array, and slots 0 to 16 hold the views
     * with binding expressions. The constructor's casts rely on both numberings.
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
    private final LinearLayout passwordRow;
    /**
     * These rows and value views are written by executeBindings but are not exposed by the base
     * class.
     */
    private final TextView accountValue;
    private final TextView lastUpdatedView;
    private final RelativeLayout descriptionRow;
    private final TextView descriptionValue;
    private final RelativeLayout usernameRow;
    private final TextView usernameValue;
    private final LinearLayout password2Row;
    private final RelativeLayout websiteRow;
    private final TextView websiteValue;
    // listeners
    private ItemDetailBindingImpl.ClickHandler clickHandler;

    public ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ItemDetailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: this binding never registers observables.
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
        this.cardAccount.setTag(null);
        this.cardPassword.setTag(null);
        this.rootLayout.setTag(null);
        this.passwordRow = (LinearLayout) bindings[10];
        this.passwordRow.setTag(null);
        this.accountValue = (TextView) bindings[15];
        this.accountValue.setTag(null);
        this.lastUpdatedView = (TextView) bindings[16];
        this.lastUpdatedView.setTag(null);
        this.descriptionRow = (RelativeLayout) bindings[7];
        this.descriptionRow.setTag(null);
        this.descriptionValue = (TextView) bindings[8];
        this.descriptionValue.setTag(null);
        this.usernameRow = (RelativeLayout) bindings[3];
        this.usernameRow.setTag(null);
        this.usernameValue = (TextView) bindings[4];
        this.usernameValue.setTag(null);
        this.password2Row = (LinearLayout) bindings[12];
        this.password2Row.setTag(null);
        this.websiteRow = (RelativeLayout) bindings[5];
        this.websiteRow.setTag(null);
        this.websiteValue = (TextView) bindings[6];
        this.websiteValue.setTag(null);
        this.toolbar.setTag(null);
        this.collapsingToolbar.setTag(null);
        this.passwordValue.setTag(null);
        this.password2Value.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first pass writes all views even before a presenter exists. In that
        // case every text is cleared and everything stays visible.
        invalidateAll();
    }

    /**
     * Bit 0x1 marks a new presenter and 0x2 a full refresh. The initial -1 sets both until
     * invalidateAll narrows the value to 0x2.
     */
    private long mDirtyFlags = -1;

    /**
     * The presenter is stored before bit 0x1 is raised, so the scheduled pass reads the new one.
     */
    @Override
    public void setViewModel(EntryDetailPresenter viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // BR id of the bound variable
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        EntryDetailPresenter viewModel = this.viewModel;
        int accountCardVisibility = 0;
        ClickHandler viewModelOnClick = null;
        // Either bit triggers the same full refresh, because there is no dirtiness per field.
        long viewModelDirty = dirtyFlags & 0x3L;
        int descriptionVisibility;
        int passwordCardVisibility;
        int websiteVisibility;
        int passwordVisibility;
        int password2Visibility;
        String passwordText;
        String password2Text;
        String websiteText;
        String descriptionText;
        int usernameVisibility;
        String lastUpdatedText;
        String toolbarTitle;
        String usernameText;
        String accountText;

        // Without a presenter every string becomes null and every visibility 0, which is
        // View.VISIBLE.
        if (viewModelDirty != 0 && viewModel != null) {
            lastUpdatedText = viewModel.getLastUpdatedText();
            usernameText = viewModel.getUsername();
            usernameVisibility = viewModel.getUsernameVisibility();
            descriptionText = viewModel.getDescription();
            // The handler is created once and reused across passes. withViewModel repoints it at
            // the current presenter, which is never null in this branch, so a listener is always
            // installed here.
            ClickHandler handler = clickHandler;
            if (handler == null) {
                handler = new ClickHandler();
                clickHandler = handler;
            }
            // All six clickable views share this one handler, which forwards to the current
            // presenter's copyToClipboard.
            viewModelOnClick = handler.withViewModel(viewModel);
            passwordText = viewModel.getPassword();
            descriptionVisibility = viewModel.getDescriptionVisibility();
            passwordCardVisibility = viewModel.getPasswordCardVisibility();
            websiteVisibility = viewModel.getWebsiteVisibility();
            password2Text = viewModel.getPassword2();
            accountCardVisibility = viewModel.getAccountVisibility();
            passwordVisibility = viewModel.getPasswordVisibility();
            password2Visibility = viewModel.getPassword2Visibility();
            toolbarTitle = viewModel.getTitle();
            accountText = viewModel.getAccount();
            websiteText = viewModel.getWebsite();
        } else {
            accountText = null;
            lastUpdatedText = null;
            usernameText = null;
            websiteText = null;
            descriptionText = null;
            toolbarTitle = null;
            passwordText = null;
            password2Text = null;
            usernameVisibility = 0;
            descriptionVisibility = 0;
            passwordCardVisibility = 0;
            websiteVisibility = 0;
            passwordVisibility = 0;
            password2Visibility = 0;
        }

        // Within a dirty pass every write is unconditional, and the same title goes to both the
        // toolbar and the collapsing toolbar.
        if (viewModelDirty != 0) {
            this.cardAccount.setVisibility(accountCardVisibility);
            this.cardPassword.setVisibility(passwordCardVisibility);
            this.passwordRow.setVisibility(passwordVisibility);
            this.password2Row.setVisibility(password2Visibility);
            this.accountValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.accountValue, accountText);
            TextViewBindingAdapter.setText(this.lastUpdatedView, lastUpdatedText);
            this.usernameRow.setVisibility(usernameVisibility);
            this.usernameValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.usernameValue, usernameText);
            this.websiteRow.setVisibility(websiteVisibility);
            this.websiteValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.websiteValue, websiteText);
            this.descriptionRow.setVisibility(descriptionVisibility);
            this.descriptionValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.descriptionValue, descriptionText);
            this.toolbar.setTitle(toolbarTitle);
            this.collapsingToolbar.setTitle(toolbarTitle);
            this.passwordValue.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.passwordValue, passwordText);
            this.password2Value.setOnClickListener(viewModelOnClick);
            TextViewBindingAdapter.setText(this.password2Value, password2Text);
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

    /**
     * Bit 0x2 falls inside the 0x3 mask, so the next pass re-polls the presenter.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    /**
     * One instance serves all six value views and reads its presenter at click time, so repointing
     * it redirects every view at once.
     */
    public static class ClickHandler implements View.OnClickListener {
        private EntryDetailPresenter viewModel;
        public ClickHandler withViewModel(EntryDetailPresenter viewModel) {
            this.viewModel = viewModel;
            return viewModel == null ? null : this;
        }

        @Override
        public void onClick(View arg0) {
            // Reached only through a listener installed after withViewModel returned this, which
            // happens only for a non-null presenter.
            this.viewModel.copyToClipboard(arg0);
        }
    }
}
