/*
 * Turns the activity_alias layout into typed view references. inflate builds the view tree from
 * that layout resource and hands its root to bind, which finds seven descendant views by ID and
 * casts each one to the widget class it expects. The binding holds the root CoordinatorLayout
 * together with the app bar, collapsing toolbar, toolbar, compact title text, scroll view,
 * recycler list and add button. bind stops at the first ID it cannot find and throws, so a binding
 * exists only when every listed view is present.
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

/**
 * Every view reference is assigned once in the private constructor, and bind is the only place
 * that creates instances.
 */
public final class ActivityAliasBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final MaterialButton buttonAdd;

    @NonNull
    public final CollapsingToolbarLayout collapsingLayout;

    /**
     * Holds the same object as rootView, because bind takes it from the root itself rather than
     * from an ID lookup.
     */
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

    private ActivityAliasBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar, @NonNull MaterialButton buttonAdd, @NonNull CollapsingToolbarLayout collapsingLayout, @NonNull CoordinatorLayout layoutMain, @NonNull NestedScrollView main, @NonNull RecyclerView recyclerView, @NonNull TextView textTitleCompact, @NonNull MaterialToolbar toolbar) {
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

    @NonNull
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityAliasBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAliasBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false lets the inflater use parent only for layout parameters and leaves
        // attaching to the next step; calling with attachToParent true and a null parent fails at
        // addView with a NullPointerException.
        View root = inflater.inflate(R.layout.activity_alias, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityAliasBinding bind(@NonNull View rootView) {
        String missingId;
        // id always holds the ID currently being looked up, so a null result falls through with
        // that ID still set; the order appbar, button_add, collapsing_layout, main, recycler_view,
        // textTitleCompact, toolbar decides which ID is named when several are absent.
        int id = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            id = R.id.button_add;
            MaterialButton buttonAdd = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonAdd != null) {
                id = R.id.collapsing_layout;
                CollapsingToolbarLayout collapsingLayout = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
                if (collapsingLayout != null) {
                    // The root is cast here rather than looked up, so a root of another type
                    // throws ClassCastException at this point, after the first three lookups have
                    // passed.
                    CoordinatorLayout layoutMain = (CoordinatorLayout) rootView;
                    id = R.id.main;
                    NestedScrollView main = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
                    if (main != null) {
                        id = R.id.recycler_view;
                        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
                        if (recyclerView != null) {
                            id = R.id.textTitleCompact;
                            TextView textTitleCompact = (TextView) ViewBindings.findChildViewById(rootView, id);
                            if (textTitleCompact != null) {
                                id = R.id.toolbar;
                                MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
                                if (toolbar != null) {
                                    return new ActivityAliasBinding((CoordinatorLayout) rootView, appbar, buttonAdd, collapsingLayout, layoutMain, main, recyclerView, textTitleCompact, toolbar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached when any lookup returned null; for example, if recycler_view is absent, id still
        // equals R.id.recycler_view and its full resource name goes into the exception message.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
