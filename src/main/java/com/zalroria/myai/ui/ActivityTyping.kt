/*
 * Lets the user compose a text that is returned to the caller as EXTRA_TEXT, optionally prefixed
 * by an alias label. Text comes from typing, clipboard paste or speech; the label comes from the
 * launching intent's EXTRA_TEXT or from the `Alias` dialog. For speech, `startVoice` snapshots the
 * current text in `preText`, creates a `Voice` recognizer and starts a one-second timer.
 * Recognizer callbacks update `lastRecord` and `lastVoiceResult`. `stopVoice` runs from the button
 * or from the timer after `autostopVoice` ms without results. It writes `preText` plus
 * `lastRecord` into the field, then tears down the recognizer and the timer.
 */
package com.zalroria.myai.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import com.zalroria.myai.databinding.ActivityTypingBinding
import com.zalroria.myai.dialogs.Alias
import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.voice.Voice
import java.util.Timer
import java.util.TimerTask

class ActivityTyping: HActivity() {
    lateinit var configManage: ConfigManage
    private lateinit var bindingLayout:ActivityTypingBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManage = ConfigManage(this)
        bindingLayout = ActivityTypingBinding.inflate(layoutInflater)
        setContentView(bindingLayout.root)
        bindingLayout.toolbar.setNavigationOnClickListener {
            setResult(RESULT_CANCELED)
            finish()
        }
        bindingLayout.appbar.setExpanded(false, true)
        val layoutParams = bindingLayout.collapsingLayout.layoutParams
        if (isEnableOneUI) {
            layoutParams.height = (260 * Resources.getSystem().displayMetrics.density).toInt()
        } else {
            layoutParams.height = (52 * Resources.getSystem().displayMetrics.density).toInt()
        }
        bindingLayout.collapsingLayout.layoutParams = layoutParams
        // The label stays visible only for a non-empty incoming EXTRA_TEXT; when hidden its text
        // stays empty, so OK returns the typed text alone.
        if (intent != null) {
            if (intent.getStringExtra(Intent.EXTRA_TEXT).orEmpty() != "") {
                bindingLayout.textAlias.text = intent.getStringExtra(Intent.EXTRA_TEXT)
            } else {
                bindingLayout.textAlias.visibility = View.GONE
            }
        } else {
            bindingLayout.textAlias.visibility = View.GONE
        }
        bindingLayout.buttonPaste.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // Only the first clip item is used; with no clip the field receives null, which a
            // TextView shows as empty.
            val item = clipboard.primaryClip?.getItemAt(0)
            bindingLayout.textTyping.setText(item?.text?.toString())
            focusText()
        }
        bindingLayout.buttonClear.setOnClickListener {
            bindingLayout.textTyping.setText("")
        }
        bindingLayout.buttonCopy.setOnClickListener {
            val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("MyAI", bindingLayout.textTyping.text.toString())
            clipboard.setPrimaryClip(clip)
        }
        bindingLayout.buttonOk.setOnClickListener {
            val intent = Intent()
            // The result is the alias label's text, a space, then the typed text. For example,
            // "fix" and "this" give "fix this". With no alias it is the typed text alone.
            val alias = bindingLayout.textAlias.text
            intent.putExtra(Intent.EXTRA_TEXT, if (alias.isEmpty()) "${bindingLayout.textTyping.text}"
                else "${alias} ${bindingLayout.textTyping.text}")
            setResult(RESULT_OK, intent)
            finish()
        }
        // When aliases are disabled the button is never given a listener and keeps its layout
        // visibility.
        if (configManage.isEnableAlias) {
            bindingLayout.buttonAlias.visibility = View.VISIBLE
            bindingLayout.buttonAlias.setOnClickListener {
                showAlias()
            }
        }
        bindingLayout.buttonVoice.setOnClickListener {
            if (!isRecordingVoice) {
                startVoice()
            } else {
                stopVoice()
            }
        }
    }
    private fun focusText() {
        bindingLayout.textTyping.requestFocus()
        bindingLayout.textTyping.setSelection(bindingLayout.textTyping.text.length)
    }
    private fun initVoice() {
        bindingLayout.buttonVoice.icon = ContextCompat.getDrawable(this, R.drawable.outline_stop_circle)
        lastRecord = ""
        // Speech is appended after this snapshot with a space, so anything typed while recording
        // is overwritten by the next result.
        preText = bindingLayout.textTyping.text.toString()
        voice = Voice(this, {
            it?.let { results ->
                if (results[0] != "") {
                    // A zero timestamp makes the next timer tick see more than `autostopVoice` ms
                    // elapsed, so this result triggers `stopVoice` within about a second.
                    lastVoiceResult = 0
                    lastRecord = results[0]
                }
            }
        }, { it: ArrayList<out String>? ->
            if (it != null && it.size > 0) {
                lastRecord = it[0]
                // Each result restarts the silence countdown, so recording continues while text
                // keeps arriving.
                lastVoiceResult = System.currentTimeMillis()
                val text = "${preText} ${lastRecord}"
                bindingLayout.textTyping.setText(text)
                focusText()
            }}, { Log.e("", "Error !$it") })
    }
    var voice: Voice? = null
    var lastRecord: String = ""
    var preText: String = ""
    val autostopVoice: Long = 3000
    var lastVoiceResult: Long = System.currentTimeMillis()
    var firstVoiceRunner : Runnable?=null
    var isRecordingVoice = false
    private fun startVoice() {
        isRecordingVoice = true
        initVoice()
        voice?.start(configManage.language)
        // Resets the clock so silence counts from the start; with no speech at all, listening
        // stops after 3 to 4 seconds.
        lastVoiceResult = System.currentTimeMillis()
        startTimerVoice()
    }

    var timerVoice: Timer? = null
    var taskVoice: TimerTask? = null
    var isAllowVoice = false
    fun startTimerVoice() {
        // The guard keeps a second timer from starting while one is running; `stopTimerVoice`
        // nulls the field so the next start can create one.
        if (timerVoice != null) return
        timerVoice = Timer()
        // Checks every second and stops listening once no result came in for autostopVoice ms
        taskVoice = object : TimerTask() {
            override fun run() {
                Ui.r {
                    val ms = System.currentTimeMillis() - lastVoiceResult
                    Log.e("", "Last voice ${ms}")
                    // For example, a last result 3500 ms ago exceeds 3000 ms and stops listening,
                    // while 2500 ms waits for another tick.
                    if (ms > autostopVoice) {
                        Log.e("", "Force timeout voice")
                        stopVoice()
                    }
                }
            }
        }
        // The first check runs at once and then every 1000 ms, so timeouts are only noticed on
        // whole-second ticks.
        timerVoice?.schedule(taskVoice, 0, 1000)
    }
    fun stopVoice() {
        bindingLayout.buttonVoice.icon = ContextCompat.getDrawable(this, R.drawable.baseline_keyboard_voice)
        isRecordingVoice = false
        voice?.stopListen()
        voice = null
        stopTimerVoice()
        // The text is rewritten only when something was recognized; clearing `lastRecord`
        // afterwards keeps a repeated stop from rewriting it again.
        if (lastRecord != "") {
            bindingLayout.textTyping.setText("${preText} ${lastRecord}")
            focusText()
            lastRecord = ""
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The typed text is kept under "typingText" and put back in `onRestoreInstanceState`.
        outState.putCharSequence("typingText", bindingLayout.textTyping.text)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        bindingLayout.textTyping.setText(savedInstanceState.getCharSequence("typingText"))
    }

    var taskReadyCheck: TimerTask? = null
    var timerReadyCheck: Timer?= null
    fun stopTimerVoice() {
        timerVoice?.cancel()
        taskVoice?.cancel()
        timerVoice = null
        taskVoice = null
    }
    fun showAlias() {
        // Looking up the fragment by its class-name tag keeps a second `Alias` dialog from
        // opening; a choice shows the label with that text, which OK then places before the typed
        // text.
        if (supportFragmentManager.findFragmentByTag(Alias::class.qualifiedName) == null) {
            Alias({
                bindingLayout.textAlias.visibility = View.VISIBLE
                bindingLayout.textAlias.text = it
            }).show(supportFragmentManager, Alias::class.qualifiedName)
        }
    }
}
