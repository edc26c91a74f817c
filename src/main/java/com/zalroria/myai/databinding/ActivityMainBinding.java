/*
 * Turns the activity_main layout into typed view references. inflate builds the tree from that
 * layout resource and passes its root to bind, which looks up thirteen descendants by ID and casts
 * each to its expected class. These are the app bar, toolbar, a group of buttons, the voice action
 * button, a progress bar, a live speech text view, a container and a WebView. The root is kept as
 * a LinearLayout. Any missing ID makes bind throw instead of returning a partial binding.
 */
package com.zalroria.myai.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalroria.myai.R;

/**
 * Immutable once built: all fields are final and are set only through bind.
 */
public final class ActivityMainBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final MaterialButton buttonGemini;

    @NonNull
    public final MaterialButton buttonNewchat;

    /**
     * Typed as a plain Button, unlike the MaterialButton fields beside it, so MaterialButton
     * methods are not reachable through it without a cast.
     */
    @NonNull
    public final Button buttonReplyable;

    @NonNull
    public final MaterialButton buttonShortcuts;

    @NonNull
    public final MaterialButton buttonTtsSwitch;

    @NonNull
    public final FloatingActionButton buttonVoice;

    @NonNull
    public final MaterialButton buttonWarning;

    /**
     * A FrameLayout in this layout, while the field of the same name in the other bindings is a
     * scroll view or LinearLayout.
     */
    @NonNull
    public final FrameLayout main;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView textRealtimeSpeak;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final WebView webview;

    /**
     * Receives the root and the thirteen children in the same order bind looks them up; it is
     * private, so callers go through inflate or bind.
     */
    private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull AppBarLayout appbar, @NonNull MaterialButton buttonGemini, @NonNull MaterialButton buttonNewchat, @NonNull Button buttonReplyable, @NonNull MaterialButton buttonShortcuts, @NonNull MaterialButton buttonTtsSwitch, @NonNull FloatingActionButton buttonVoice, @NonNull MaterialButton buttonWarning, @NonNull FrameLayout main, @NonNull ProgressBar progressBar, @NonNull TextView textRealtimeSpeak, @NonNull MaterialToolbar toolbar, @NonNull WebView webview) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.buttonGemini = buttonGemini;
        this.buttonNewchat = buttonNewchat;
        this.buttonReplyable = buttonReplyable;
        this.buttonShortcuts = buttonShortcuts;
        this.buttonTtsSwitch = buttonTtsSwitch;
        this.buttonVoice = buttonVoice;
        this.buttonWarning = buttonWarning;
        this.main = main;
        this.progressBar = progressBar;
        this.textRealtimeSpeak = textRealtimeSpeak;
        this.toolbar = toolbar;
        this.webview = webview;
    }

    @NonNull
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root gets no container layout parameters and stays
        // detached until the caller places it, for example with setContentView.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater is told not to attach, so parent only supplies layout parameters; attaching
        // is done by hand below, and a null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.activity_main, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMainBinding bind(@NonNull View rootView) {
        String missingId;
        // id is reassigned before each lookup, so on a null result it names the view that was
        // missing. The thirteen IDs are checked in a fixed order from appbar to webview, and only
        // the first absent one is reported.
        int id = R.id.appbar;
        AppBarLayout appbar = (AppBarLayout) ViewBindings.findChildViewById(rootView, id);
        if (appbar != null) {
            id = R.id.button_gemini;
            MaterialButton buttonGemini = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
            if (buttonGemini != null) {
                id = R.id.button_newchat;
                MaterialButton buttonNewchat = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                if (buttonNewchat != null) {
                    id = R.id.button_replyable;
                    Button buttonReplyable = (Button) ViewBindings.findChildViewById(rootView, id);
                    if (buttonReplyable != null) {
                        id = R.id.button_shortcuts;
                        MaterialButton buttonShortcuts = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                        if (buttonShortcuts != null) {
                            id = R.id.button_tts_switch;
                            MaterialButton buttonTtsSwitch = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                            if (buttonTtsSwitch != null) {
                                id = R.id.button_voice;
                                FloatingActionButton buttonVoice = (FloatingActionButton) ViewBindings.findChildViewById(rootView, id);
                                if (buttonVoice != null) {
                                    id = R.id.button_warning;
                                    MaterialButton buttonWarning = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
                                    if (buttonWarning != null) {
                                        id = R.id.main;
                                        // The cast assumes the view with ID main is a FrameLayout;
                                        // a view of another type throws ClassCastException here
                                        // rather than the missing-view exception below.
                                        FrameLayout main = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
                                        if (main != null) {
                                            id = R.id.progress_bar;
                                            ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
                                            if (progressBar != null) {
                                                id = R.id.text_realtime_speak;
                                                TextView textRealtimeSpeak = (TextView) ViewBindings.findChildViewById(rootView, id);
                                                if (textRealtimeSpeak != null) {
                                                    id = R.id.toolbar;
                                                    MaterialToolbar toolbar = (MaterialToolbar) ViewBindings.findChildViewById(rootView, id);
                                                    if (toolbar != null) {
                                                        id = R.id.webview;
                                                        WebView webview = (WebView) ViewBindings.findChildViewById(rootView, id);
                                                        if (webview != null) {
                                                            // The root is cast to LinearLayout only after all
                                                            // thirteen lookups succeed, so a root of the wrong
                                                            // type throws ClassCastException at this point.
                                                            return new ActivityMainBinding((LinearLayout) rootView, appbar, buttonGemini, buttonNewchat, buttonReplyable, buttonShortcuts, buttonTtsSwitch, buttonVoice, buttonWarning, main, progressBar, textRealtimeSpeak, toolbar, webview);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Every failed lookup ends here; for example, if progress_bar is absent, id still equals
        // R.id.progress_bar and the thrown message carries that resource's full name.
        missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
