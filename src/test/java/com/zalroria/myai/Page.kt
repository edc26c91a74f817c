package com.zalroria.myai

import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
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
