/*
 * Holds direct references to the views of one inflated activity_shortcuts tree: app bar,
 * collapsing layout, toolbar, compact title, add button, scroll view and list. Either inflate
 * overload builds the tree and passes its root to bind. bind finds each required child by id and
 * only then calls the private constructor. As a result, every public field of an instance is
 * non-null and final for as long as the views live.
 */
package com.zalroria.myai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.zalroria.myai.R;

public final class ActivityShortcutsBinding implements ViewBinding {
  /**
   * Set to the same object bind stores in layoutMain, so getRoot() and layoutMain return one view.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialButton buttonAdd;

  @NonNull
  public final CollapsingToolbarLayout collapsingLayout;

  @NonNull
  public final CoordinatorLayout layoutMain;

  @NonNull
  public final NestedScrollView main;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textTitleCompact;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Private so that instances come only from bind, which has already checked that every argument
   * was found.
   */
  private ActivityShortcutsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appbar, @NonNull MaterialButton buttonAdd,
      @NonNull CollapsingToolbarLayout collapsingLayout, @NonNull CoordinatorLayout layoutMain,
      @NonNull NestedScrollView main, @NonNull RecyclerView recyclerView,
      @NonNull TextView textTitleCompact, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.buttonAdd = buttonAdd;
    this.collapsingLayout = collapsingLayout;
    this.layoutMain = layoutMain;
    this.main = main;
    this.recyclerView = recyclerView;
    this.textTitleCompact = textTitleCompact;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent and no attachment, so the root gets no layout params from any container.
   */
  @NonNull
  public static ActivityShortcutsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShortcutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given only so the inflater can build layout params from it. Attaching is
    // always false here and is done by the addView below, so the returned root is the layout's own
    // root, not the parent.
    View root = inflater.inflate(R.layout.activity_shortcuts, parent, false);
    // A true attachToParent needs a non-null parent, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores its id in id before searching, so a break leaves id naming the first missing
   * view in this order. For example, if both button_add and toolbar were absent, the error names
   * button_add.
   */
  @NonNull
  public static ActivityShortcutsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.button_add;
      MaterialButton buttonAdd = ViewBindings.findChildViewById(rootView, id);
      if (buttonAdd == null) {
        break missingId;
      }

      id = R.id.collapsing_layout;
      CollapsingToolbarLayout collapsingLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsingLayout == null) {
        break missingId;
      }

      // The root itself serves as layoutMain, so no lookup is done; the cast throws
      // ClassCastException if the layout root is not a CoordinatorLayout.
      CoordinatorLayout layoutMain = (CoordinatorLayout) rootView;

      id = R.id.main;
      NestedScrollView main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textTitleCompact;
      TextView textTitleCompact = ViewBindings.findChildViewById(rootView, id);
      if (textTitleCompact == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityShortcutsBinding((CoordinatorLayout) rootView, appbar, buttonAdd,
          collapsingLayout, layoutMain, main, recyclerView, textTitleCompact, toolbar);
    }
    // Turns the numeric id into its package-qualified resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
