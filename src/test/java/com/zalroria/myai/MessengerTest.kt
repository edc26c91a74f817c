/*
 * Covers the Messenger path. A conversation is picked in ActivityMessengerSelector from the
 * settings, and the select button must show only on a conversation URL. A "??messenger:" answer on
 * the main page must open ActivityMessengerSender on the saved conversation. The sender must close
 * at once when "conf.allow-messenger" is not set. Page loads are simulated with loadUrl on
 * Robolectric's WebView, and waitFor runs the looper until the UI catches up. Each WebView's
 * chrome client is also checked to grant capture only to the Messenger origin.
 */
package com.zalroria.myai

import android.content.Intent
import android.view.View
import android.webkit.WebView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import com.zalroria.myai.ui.ActivityMessengerSelector
import com.zalroria.myai.ui.ActivityMessengerSender
import com.zalroria.myai.ui.ActivityOptions
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MessengerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * A conversation URL. The selector shows its button on it and saves it under
     * "conf.key_user_messenger".
     */
    private val conversation = "https://www.messenger.com/e2ee/t/123"


    @Test
    fun settingsSelectorSavesTheOpenConversation() {
        val options = Robolectric.buildActivity(ActivityOptions::class.java).setup().get()
        // Clicking "conf.select_account" starts the selector, which is then built from that
        // captured intent.
        val settings = options.supportFragmentManager.findFragmentById(R.id.fragment_settings) as PreferenceFragmentCompat
        settings.findPreference<Preference>("conf.select_account")!!.performClick()
        val selector = Robolectric.buildActivity(ActivityMessengerSelector::class.java,
            shadowOf(options).nextStartedActivity).setup().get()
        val web = selector.findViewById<WebView>(R.id.mess_webview)
        // The selector opens at the Messenger site root, not at a conversation.
        assertEquals("https://www.messenger.com", shadowOf(web).lastLoadedUrl)
        val select = selector.findViewById<View>(R.id.button_select)
        web.loadUrl(conversation)
        // The button appears after the load is seen, not at once, so the test polls for it.
        SettingsUi.waitFor("select button shown") { select.visibility == View.VISIBLE }
        select.performClick()
        // The selected URL is saved as is, and the selector closes.
        assertEquals(conversation, prefs.getString("conf.key_user_messenger", null))
        assertTrue(selector.isFinishing)
    }

    @Test
    fun selectButtonShowsOnlyOnAConversation() {
        val selector = Robolectric.buildActivity(ActivityMessengerSelector::class.java).setup().get()
        val web = selector.findViewById<WebView>(R.id.mess_webview)
        val select = selector.findViewById<View>(R.id.button_select)
        web.loadUrl(conversation)
        SettingsUi.waitFor("shown on the conversation") { select.visibility == View.VISIBLE }
        // The site root hides the button again. Reloading the same conversation must show it once
        // more, not only the first time.
        web.loadUrl("https://www.messenger.com/")
        SettingsUi.waitFor("hidden off it") { select.visibility == View.GONE }
        web.loadUrl(conversation)
        SettingsUi.waitFor("shown again on the same conversation") { select.visibility == View.VISIBLE }
        // Only the https Messenger origin gets capture; another host and a null origin are denied.
        MediaRequest.check(web, "https://www.messenger.com/", listOf("https://evil.example/", null))
    }

    @Test
    fun messengerAnswerOpensSavedConversation() {
        // Both the allow flag and a saved conversation are set, so the sender goes on to load the
        // page.
        prefs.edit().putBoolean("conf.allow-messenger", true).putString("conf.key_user_messenger", conversation).commit()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.stopReadyCheck() // its page poll would hide the answer poll's scripts from Page
        val page = Page(main.findViewById(R.id.webview))
        main.displayText("text my friend")
        page.send("text my friend")
        page.answer("return window.message", "\"??messenger: hello \"")
        // The main screen may start other activities first. The sequence reads started intents
        // until it reaches the sender, and stops at null if none remain.
        val opened = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == ActivityMessengerSender::class.java.name }
        // The answer text " hello " reaches the sender trimmed.
        assertEquals("hello", opened.getStringExtra(Intent.EXTRA_TEXT))
        val sending = Robolectric.buildActivity(ActivityMessengerSender::class.java, opened).setup()
        val web = sending.get().findViewById<WebView>(R.id.mess_webview)
        assertEquals(conversation, shadowOf(web).lastLoadedUrl)
        // Plain http on the same host is denied like a null origin.
        MediaRequest.check(web, "https://www.messenger.com/", listOf("http://www.messenger.com/", null))
        // The toast "Oke " plus the conversation URL shows the sender loaded that conversation.
        // The sender stays open.
        SettingsUi.waitFor("toast Oke") { ShadowToast.getTextOfLatestToast() == "Oke $conversation" }
        assertFalse(sending.get().isFinishing)
        sending.pause()
    }

    @Test
    fun senderClosesWhenNotAllowed() {
        // A conversation is saved but the allow flag is not, so the sender finishes in onCreate.
        prefs.edit().putString("conf.key_user_messenger", conversation).commit()
        val intent = Intent(app, ActivityMessengerSender::class.java).putExtra(Intent.EXTRA_TEXT, "hello")
        // create only: a real activity finished in onCreate gets no onStart/onResume
        assertTrue(Robolectric.buildActivity(ActivityMessengerSender::class.java, intent).create().get().isFinishing)
    }
}
