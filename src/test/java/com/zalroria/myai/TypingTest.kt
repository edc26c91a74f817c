/*
 * Robolectric tests of ActivityTyping: a round trip in which the main screen's new-chat button
 * starts it, pasted text gets an alias and the result returns to the main screen's page, plus
 * voice input, copy, clear, back and the alias button's setting. Settings and the clipboard are
 * written before the screens are built.
 */
package com.zalroria.myai

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.zalroria.myai.dialogs.Alias
import com.zalroria.myai.ui.ActivityTyping
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class TypingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val clipboard = app.getSystemService(ClipboardManager::class.java)
    private fun typing(intent: Intent = Intent(app, ActivityTyping::class.java)) =
        Robolectric.buildActivity(ActivityTyping::class.java, intent).setup().get()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Wraps one recognition candidate in the bundle shape that speech results and partial results
     * carry.
     */
    private fun speech(text: String) = Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text))
    }

    @Test
    fun newChatTextWithAliasIsSentByMainScreen() {
        // Turns aliases on with a one-entry list holding "fix", so the sheet has one row.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean("conf.enable.aialias", true).putString("conf.list.alias", "[\"fix\"]").commit()
        clipboard.setPrimaryClip(ClipData.newPlainText("", "this"))
        val mainScreen = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = mainScreen.get()
        main.click(R.id.button_newchat)
        // Reads the main screen's started-for-result queue until the typing screen's request; the
        // sequence ends at null, so first throws if it was never started.
        val asked = generateSequence { shadowOf(main).nextStartedActivityForResult }
            .first { it.intent.component?.className == ActivityTyping::class.java.name }
        mainScreen.pause() // covered by the typing screen
        val typing = typing(asked.intent)
        typing.click(R.id.button_paste)
        assertEquals(View.VISIBLE, typing.findViewById<View>(R.id.button_alias).visibility)
        typing.click(R.id.button_alias)
        // Runs the pending fragment transaction so the alias sheet exists.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = typing.supportFragmentManager.findFragmentByTag("com.zalroria.myai.dialogs.Alias") as Alias
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // A manual measure and layout at width 1000 makes the RecyclerView bind its rows; without
        // it findViewHolderForAdapterPosition returns null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        rows.layout(0, 0, 1000, rows.measuredHeight)
        // Picking "fix" with the pasted "this" must give "fix this": the alias, a space, then the
        // text.
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        typing.click(R.id.button_ok)
        val result = shadowOf(typing).resultIntent
        assertEquals("fix this", result.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(typing.isFinishing)
        // Delivers the result to the main screen as the system would, matched by the same intent.
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, result)
        val page = Page(main.findViewById<WebView>(R.id.webview))
        page.send("fix this") // asks the page textContent=${JSONObject.quote("fix this")}
        page.answer("return window.message", "\"done\"")
        assertFalse(main.isFinishing) // displayText: the answer stays on screen
        // After the process is killed, the restored typing screen makes the alias sheet again.
        val first = Robolectric.buildActivity(ActivityTyping::class.java, asked.intent).setup()
        first.get().click(R.id.button_alias)
        shadowOf(Looper.getMainLooper()).idle()
        val saved = Bundle().also { first.saveInstanceState(it) }
        val restored = Robolectric.buildActivity(ActivityTyping::class.java, asked.intent).setup(saved).get()
        assertTrue(restored.supportFragmentManager.findFragmentByTag(Alias::class.qualifiedName) is Alias)
    }

    @Test
    fun voiceAppendsSpeechAndCopyClearWork() {
        val typing = typing()
        val text = typing.findViewById<EditText>(R.id.text_typing)
        text.setText("a")
        typing.click(R.id.button_voice)
        val recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A partial result is appended after a space: "a" becomes "a b".
        recognizer.triggerOnPartialResults(speech("b"))
        assertEquals("a b", text.text.toString())
        recognizer.triggerOnResults(speech("b c")) // final: listening stops on the next tick
        // The final "b c" replaces the partial "b", giving "a" + " " + "b c"; the loop polls up to
        // 100 times, 50 ms apart, about five seconds, idling the main looper each time.
        var tries = 0
        while (text.text.toString() != "a b c") {
            if (++tries > 100) fail("voice did not stop with the final result: ${text.text}")
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        typing.click(R.id.button_copy)
        assertEquals("a b c", clipboard.primaryClip!!.getItemAt(0).text.toString())
        typing.click(R.id.button_clear)
        assertEquals("", text.text.toString())
    }

    @Test
    fun backReturnsNothing() {
        val typing = typing()
        typing.findViewById<EditText>(R.id.text_typing).setText("x")
        val bar = typing.findViewById<Toolbar>(R.id.toolbar)
        (0 until bar.childCount).map(bar::getChildAt).first { it is ImageButton }.performClick()
        assertTrue(typing.isFinishing)
        // Even with "x" typed, back gives RESULT_CANCELED and no result data.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(typing).resultCode)
        assertNull(shadowOf(typing).resultIntent)
    }

    @Test
    fun aliasButtonHiddenWhenAliasOff() {
        // The alias setting is off by default, so the button is hidden.
        assertEquals(View.GONE, typing().findViewById<View>(R.id.button_alias).visibility)
    }
}
