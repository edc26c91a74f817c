/*
 * Turns the activity_mess_selector layout into typed view references. inflate builds the tree from
 * that layout resource, and bind looks up an app bar, a select button, a LinearLayout, a WebView
 * and a toolbar by ID. The root CoordinatorLayout is stored twice, as rootView and as layoutMain.
 * A missing ID makes bind throw a NullPointerException that names that ID.
 */
package com.zalroria.myai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.zalroria.myai.R;

/**
 * Fields are final and are set only by bind, which returns a binding only when all five lookups
 * succeed.
 */
public final class ActivityMessSelectorBinding implements ViewBinding {
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final MaterialButton buttonSelect;

    @NonNull
    public final CoordinatorLayout layoutMain;

    @NonNull
    public final LinearLayout main;

    @NonNull
    public final WebView messWebview;

    @NonNull
    public final MaterialToolbar toolbar;

    private ActivityMessSelectorBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appbar, @NonNull MaterialButton buttonSelect, @NonNull CoordinatorLayout layoutMain, @NonNull LinearLayout main, @NonNull WebView messWebview, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.buttonSelect = buttonSelect;
        this.layoutMain = layoutMain;
        this.main = main;
        this.messWebview = messWebview;
        this.toolbar = toolbar;
    }

    @NonNull
    public CoordinatorLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityMessSelectorBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMessSelectorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater from attaching while still taking layout parameters from
        // parent; a null parent combined with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.activity_mess_selector, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMessSelectorBinding bind(@NonNull View rootView) {
        String missingId;
        // id follows each lookup in turn (appbar, button_select, main, mess_webview, toolbar), so
        // whichever returns null first is the one reported below.
        int id = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            id = R.id.button_select;
            MaterialButton buttonSelect = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonSelect != null) {
                // Not looked up: the root itself is cast, which makes layoutMain the same object
                // as getRoot() and throws ClassCastException if the root is not a
                // CoordinatorLayout.
                CoordinatorLayout layoutMain = (CoordinatorLayout) rootView;
                id = R.id.main;
                LinearLayout main = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
                if (main != null) {
                    id = R.id.mess_webview;
                    WebView messWebview = (WebView) ViewBindings.findChildViewById(rootView, id);
                    if (messWebview != null) {
                        id = R.id.toolbar;
                        MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
                        if (toolbar != null) {
                            return new ActivityMessSelectorBinding((CoordinatorLayout) rootView, appbar, buttonSelect, layoutMain, main, messWebview, toolbar);
                        }
                    }
                }
            }
        }
        // For example, with mess_webview absent, id remains R.id.mess_webview and its resource
        // name becomes part of the message.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
