/*
 * Binds an inflated activity_typing tree and exposes its app bar, collapsing layout, toolbar,
 * titles, scroll view, the editable typing field and six action buttons as final fields. Both
 * inflate overloads create the view tree from the layout resource and finish in bind. bind looks
 * up each required view in a fixed order and throws as soon as one is missing, so a partly bound
 * instance is never returned. Views are only referenced; no listener or text is set here.
 */
package com.zalroria.myai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.zalroria.myai.R;

public final class ActivityTypingBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot(); it is the same object as layoutMain.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final MaterialButton buttonAlias;

  @NonNull
  public final MaterialButton buttonClear;

  @NonNull
  public final MaterialButton buttonCopy;

  @NonNull
  public final MaterialButton buttonOk;

  @NonNull
  public final MaterialButton buttonPaste;

  @NonNull
  public final MaterialButton buttonVoice;

  @NonNull
  public final CollapsingToolbarLayout collapsingLayout;

  @NonNull
  public final CoordinatorLayout layoutMain;

  @NonNull
  public final NestedScrollView main;

  @NonNull
  public final TextView textAlias;

  @NonNull
  public final TextView textTitleCompact;

  /**
   * Typed as EditText, so the layout's text_typing view must be an EditText or a subclass of it.
   */
  @NonNull
  public final EditText textTyping;

  @NonNull
  public final MaterialToolbar toolbar;

  /**
   * Reachable only from bind, which supplies all fifteen arguments after confirming each lookup
   * succeeded.
   */
  private ActivityTypingBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar,
      @NonNull MaterialButton buttonAlias, @NonNull MaterialButton buttonClear,
      @NonNull MaterialButton buttonCopy, @NonNull MaterialButton buttonOk,
      @NonNull MaterialButton buttonPaste, @NonNull MaterialButton buttonVoice,
      @NonNull CollapsingToolbarLayout collapsingLayout, @NonNull CoordinatorLayout layoutMain,
      @NonNull NestedScrollView main, @NonNull TextView textAlias,
      @NonNull TextView textTitleCompact, @NonNull EditText textTyping,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.buttonAlias = buttonAlias;
    this.buttonClear = buttonClear;
    this.buttonCopy = buttonCopy;
    this.buttonOk = buttonOk;
    this.buttonPaste = buttonPaste;
    this.buttonVoice = buttonVoice;
    this.collapsingLayout = collapsingLayout;
    this.layoutMain = layoutMain;
    this.main = main;
    this.textAlias = textAlias;
    this.textTitleCompact = textTitleCompact;
    this.textTyping = textTyping;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form: no parent, so the root's layout params are not resolved against a container
   * and nothing is attached.
   */
  @NonNull
  public static ActivityTypingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTypingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the parent only supplies layout params. That keeps the return
    // value the layout root, which bind then casts to CoordinatorLayout.
    View root = inflater.inflate(R.layout.activity_typing, parent, false);
    // Attachment is done by hand after inflation, and it requires a non-null parent when the flag
    // is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The labeled block lets every failed lookup jump to one shared error path. id always holds the
   * id of the most recent lookup, so the message names the view that failed. For instance, if
   * text_alias is missing, every view before it is found, the break happens at text_alias, and the
   * exception reports that name.
   */
  @NonNull
  public static ActivityTypingBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.button_alias;
      MaterialButton buttonAlias = ViewBindings.findChildViewById(rootView, id);
      if (buttonAlias == null) {
        break missingId;
      }

      id = R.id.button_clear;
      MaterialButton buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      id = R.id.button_copy;
      MaterialButton buttonCopy = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopy == null) {
        break missingId;
      }

      id = R.id.button_ok;
      MaterialButton buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.button_paste;
      MaterialButton buttonPaste = ViewBindings.findChildViewById(rootView, id);
      if (buttonPaste == null) {
        break missingId;
      }

      id = R.id.button_voice;
      MaterialButton buttonVoice = ViewBindings.findChildViewById(rootView, id);
      if (buttonVoice == null) {
        break missingId;
      }

      id = R.id.collapsing_layout;
      CollapsingToolbarLayout collapsingLayout = ViewBindings.findChildViewById(rootView, id);
      if (collapsingLayout == null) {
        break missingId;
      }

      // No search is needed because the root itself is this view; a root of another type makes the
      // cast throw ClassCastException, not the NullPointerException below.
      CoordinatorLayout layoutMain = (CoordinatorLayout) rootView;

      id = R.id.main;
      NestedScrollView main = ViewBindings.findChildViewById(rootView, id);
      if (main == null) {
        break missingId;
      }

      id = R.id.text_alias;
      TextView textAlias = ViewBindings.findChildViewById(rootView, id);
      if (textAlias == null) {
        break missingId;
      }

      id = R.id.textTitleCompact;
      TextView textTitleCompact = ViewBindings.findChildViewById(rootView, id);
      if (textTitleCompact == null) {
        break missingId;
      }

      id = R.id.text_typing;
      EditText textTyping = ViewBindings.findChildViewById(rootView, id);
      if (textTyping == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null, so every field of the new
      // binding is set.
      return new ActivityTypingBinding((CoordinatorLayout) rootView, appbar, buttonAlias,
          buttonClear, buttonCopy, buttonOk, buttonPaste, buttonVoice, collapsingLayout, layoutMain,
          main, textAlias, textTitleCompact, textTyping, toolbar);
    }
    // getResourceName maps the int id to a name such as package:id/entry, which is far easier to
    // trace than the raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
