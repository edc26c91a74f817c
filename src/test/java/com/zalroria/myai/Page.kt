package com.zalroria.myai

import android.net.Uri
import android.os.Looper
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Plays a remote page that Robolectric's WebView does not run: waits, running the main looper
 * (the app's timers post to it from their own threads), until the app asks the page a script
 * holding [part], then answers that script's callback with [value], the JSON text the page gives.
 * Returns the script asked. A repeating check (the ready check) may ask over a one-off script
 * posted later: tests stop it once it has done its part.
 */
class Page(private val web: WebView) {
    private var answered: ValueCallback<String>? = null

    fun answer(part: String, value: String): String {
        val shadow = shadowOf(web)
        repeat(200) {
            // Checked before the looper runs, so a timer's post cannot replace a script that the
            // app asked at once.
            val script = shadow.lastEvaluatedJavascript
            val callback = shadow.lastEvaluatedJavascriptCallback
            if (script != null && script.contains(part) && callback != null && callback !== answered) {
                answered = callback
                callback.onReceiveValue(value)
                return script
            }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(25)
        }
        fail("The page was not asked '$part'; last script: ${shadow.lastEvaluatedJavascript}")
        return ""
    }

    /** The script asked last counts as answered: the next answer waits for a new one. */
    fun skipAsked() {
        answered = shadowOf(web).lastEvaluatedJavascriptCallback
    }

    /** The page has finished loading: the app's WebViewClient hears it. */
    fun finished() {
        shadowOf(web).webViewClient.onPageFinished(web, web.url)
    }

    /** Answers the ready check: the page's textbox is there. */
    fun ready() {
        answer("[role=\"textbox\"]') !== null", "true")
    }

    /** Answers each step of sending [text] to the page, up to the start of the answer polling. */
    fun send(text: String) {
        answer("model-response-text').forEach", "null")
        answer("textContent=${org.json.JSONObject.quote(text)}", "null")
        answer("send-button", "null")
        answer("detectResult", "null")
        answer("window.message=null;})", "null")
    }
}

/** A page's capture request; like WebView's own, it can be answered only once. */
class MediaRequest(private val from: Uri?, private val asked: Array<String>) : PermissionRequest() {
    var granted: List<String>? = null
    var denied = false
    override fun getOrigin() = from
    override fun getResources() = asked
    override fun grant(resources: Array<String>) { answer(); granted = resources.toList() }
    override fun deny() { answer(); denied = true }
    private fun answer() = check(granted == null && !denied) { "already answered" }

    companion object {
        /** [web]'s page at [ok] gets audio and video, not MIDI; each of [others] is denied. */
        fun check(web: WebView, ok: String, others: List<String?>) {
            val chrome = shadowOf(web).webChromeClient
            val media = arrayOf(RESOURCE_AUDIO_CAPTURE, RESOURCE_VIDEO_CAPTURE, RESOURCE_MIDI_SYSEX)
            val allowed = MediaRequest(Uri.parse(ok), media)
            chrome.onPermissionRequest(allowed)
            assertEquals(media.take(2), allowed.granted)
            for (origin in others) {
                val other = MediaRequest(origin?.let { Uri.parse(it) }, media)
                chrome.onPermissionRequest(other)
                assertTrue(other.denied && other.granted == null)
            }
        }
    }
}
