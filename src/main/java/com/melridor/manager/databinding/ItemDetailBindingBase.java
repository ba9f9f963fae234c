/*
 * Declares the data-binding base for the entry detail screen. It exposes the cards, the password
 * view and history icons, the photo strip, both toolbars and the two password text views as public
 * final fields, alongside the EntryDetailPresenter variable. A subclass passes every mapped view
 * to the constructor, keeps the views it writes to itself, and implements setViewModel to store
 * the presenter and schedule a rebind.
 */
package com.melridor.manager.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.melridor.manager.list.EntryDetailPresenter;

public abstract class ItemDetailBindingBase extends ViewDataBinding {
  /**
   * The subclass polls the presenter on each binding pass, so its values reach the views only when
   * a pass runs.
   */
  protected EntryDetailPresenter viewModel;
  public final CardView cardAccount;
  public final CardView cardPassword;
  public final CardView cardImage;
  public final CoordinatorLayout rootLayout;
  public final ImageView imagePasswordHistory;
  public final ImageView imagePasswordHistory2;
  public final ImageView imagePasswordView;
  public final ImageView imagePasswordView2;
  public final LinearLayout photoView;
  public final Toolbar toolbar;
  public final CollapsingToolbarLayout collapsingToolbar;
  public final TextView passwordValue;
  public final TextView password2Value;

  /**
   * The scroll view, the icon box, the field icons, the main image, the people card and the
   * password row container are accepted but not stored. Only the thirteen views assigned below are
   * public.
   */
  protected ItemDetailBindingBase(Object bindingComponent, View root, int localFieldCount, CardView cardAccount, CardView cardPassword, CardView cardImage, CoordinatorLayout rootLayout, HorizontalScrollView horizontalScroll, LinearLayout iconBox, ImageView imageAccount, ImageView imageDescription, ImageView imagePassword, ImageView imagePassword2, ImageView imagePasswordHistory, ImageView imagePasswordHistory2, ImageView imagePasswordView, ImageView imagePasswordView2, ImageView imageUsername, ImageView imageWebsite, ImageView mainImage, CardView peopleCard, LinearLayout photoView, RelativeLayout relPassword, Toolbar toolbar, CollapsingToolbarLayout collapsingToolbar, TextView passwordValue, TextView password2Value) {
    super(bindingComponent, root, localFieldCount);
    this.cardAccount = cardAccount;
    this.cardPassword = cardPassword;
    this.cardImage = cardImage;
    this.rootLayout = rootLayout;
    this.imagePasswordHistory = imagePasswordHistory;
    this.imagePasswordHistory2 = imagePasswordHistory2;
    this.imagePasswordView = imagePasswordView;
    this.imagePasswordView2 = imagePasswordView2;
    this.photoView = photoView;
    this.toolbar = toolbar;
    this.collapsingToolbar = collapsingToolbar;
    this.passwordValue = passwordValue;
    this.password2Value = password2Value;
  }

  public abstract void setViewModel(EntryDetailPresenter viewModel);
}
