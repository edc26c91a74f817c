/*
 * Turns the activity_settings layout into typed view references. inflate builds the tree from that
 * layout resource and passes its root to bind, which finds an app bar, collapsing toolbar,
 * fragment container, scroll view, compact title text and toolbar by ID. The root
 * CoordinatorLayout is kept both as rootView and as layoutMain. bind throws on the first ID it
 * cannot find, so a returned binding always has every field set.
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
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.zalroria.myai.R;

public final class ActivitySettingsBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final CollapsingToolbarLayout collapsingLayout;

    /**
     * Container view for a fragment; this binding only holds the container, and the fragment
     * inside it is managed elsewhere.
     */
    @NonNull
    public final FragmentContainerView fragmentSettings;

    /**
     * Same object as rootView, since bind takes it from the root itself rather than from an ID
     * lookup.
     */
    @NonNull
    public final CoordinatorLayout layoutMain;

    @NonNull
    public final NestedScrollView main;

    @NonNull
    public final TextView textTitleCompact;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivitySettingsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar, @NonNull CollapsingToolbarLayout collapsingLayout, @NonNull FragmentContainerView fragmentSettings, @NonNull CoordinatorLayout layoutMain, @NonNull NestedScrollView main, @NonNull TextView textTitleCompact, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.collapsingLayout = collapsingLayout;
        this.fragmentSettings = fragmentSettings;
        this.layoutMain = layoutMain;
        this.main = main;
        this.textTitleCompact = textTitleCompact;
        this.toolbar = toolbar;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater does not attach and uses parent only for layout parameters; with
        // attachToParent true the parent must be non-null, or addView throws.
        View root = inflater.inflate(R.layout.activity_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySettingsBinding bind(@NonNull View rootView) {
        String missingId;
        // Lookups run in the order appbar, collapsing_layout, fragment_settings, main,
        // textTitleCompact, toolbar, and id is updated before each one so that a null result
        // leaves the missing ID in place.
        int id = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            id = R.id.collapsing_layout;
            CollapsingToolbarLayout collapsingLayout = (CollapsingToolbarLayout) ViewBindings.findChildViewById(rootView, id);
            if (collapsingLayout != null) {
                id = R.id.fragment_settings;
                FragmentContainerView fragmentSettings = (FragmentContainerView) ViewBindings.findChildViewById(rootView, id);
                if (fragmentSettings != null) {
                    // The root is cast, not searched for, so a root of another type fails with
                    // ClassCastException here, after the first three lookups have passed.
                    CoordinatorLayout layoutMain = (CoordinatorLayout) rootView;
                    id = R.id.main;
                    NestedScrollView main = (NestedScrollView) ViewBindings.findChildViewById(rootView, id);
                    if (main != null) {
                        id = R.id.textTitleCompact;
                        TextView textTitleCompact = (TextView) ViewBindings.findChildViewById(rootView, id);
                        if (textTitleCompact != null) {
                            id = R.id.toolbar;
                            MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
                            if (toolbar != null) {
                                // Reached only after all six lookups return non-null views.
                                return new ActivitySettingsBinding((CoordinatorLayout) rootView, appbar, collapsingLayout, fragmentSettings, layoutMain, main, textTitleCompact, toolbar);
                            }
                        }
                    }
                }
            }
        }
        // For example, if textTitleCompact is absent, id still equals R.id.textTitleCompact and
        // the exception message carries its full resource name.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
