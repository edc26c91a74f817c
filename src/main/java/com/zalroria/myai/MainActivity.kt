/*
 * Hosts a web chat page in a WebView and drives it by injecting JavaScript: text from typing,
 * voice, shortcuts, notification replies or launcher shortcuts is written into the page's textbox
 * and sent, and a polling loop reads the finished reply that the page script stores in
 * window.message. A repeating ready check starts after each page load and on resume, and stops on
 * pause. It watches for the textbox to appear, and only then runs queued text or the auto-start
 * voice. Replies containing "??" markers become follow-up prompts or local actions. Otherwise, for
 * notified requests, the reply is posted as a notification with an inline reply field and the
 * activity finishes.
 */
package com.zalroria.myai

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.util.Log
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.zalroria.myai.databinding.ActivityMainBinding
import com.zalroria.myai.dialogs.Shotcuts
import com.zalroria.myai.helper.PhoneHelper
import com.zalroria.myai.ui.ActivityMessengerSender
import com.zalroria.myai.ui.ActivityOptions
import com.zalroria.myai.ui.ActivityTyping
import huynguyen.hlibs.android.HContext
import huynguyen.hlibs.android.activity.HMainActivity
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.inet.Browser
import huynguyen.hlibs.android.location.LocationServices
import huynguyen.hlibs.android.systems.Systems
import huynguyen.hlibs.android.update.GetUpdate
import huynguyen.hlibs.android.voice.Voice
import org.json.JSONObject
import org.json.JSONTokener
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class MainActivity : HMainActivity() {
    private lateinit var bindingLayout: ActivityMainBinding
    /**
     * Set on page finish; handleIntent uses it to choose between sending text at once and queuing
     * it in loadedCallback.
     */
    var isWebLoaded = false
    var voice: Voice? = null
    var isRecordingVoice = false
    /**
     * Mirrors whether the page's textbox exists, as last seen by the ready check; it gates
     * auto-start voice and the voice button's visibility.
     */
    var isAllowVoice = false
    lateinit var configManage: ConfigManage
    var currentWakeLock: PowerManager.WakeLock? = null
    /**
     * Pending auto-start of voice, run at most once by the ready check when the textbox first
     * appears, then cleared.
     */
    var firstVoiceRunner: Runnable? = null
    var myRequestText = ""
    /**
     * At most one queued text: a second intent arriving before the page is ready replaces the
     * first.
     */
    var loadedCallback: Runnable? = null
    /**
     * Milliseconds without a new partial result after which the voice timer stops listening.
     */
    val autostopVoice: Long = 3000
    /**
     * Set to 0 on a final result, so the next voice timer tick sees now - 0 > 3000 and stops at
     * once.
     */
    var lastVoiceResult: Long = System.currentTimeMillis()
    var lastRecord = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingLayout = ActivityMainBinding.inflate(layoutInflater)
        var isStarted = false
        // The block below sets isStarted, which the quick-reply check further down reads, so the
        // service start there is skipped only when this block has already run by then.
        setPermissions(
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            isStarted = true
            val intentBg = Intent(this, AppService::class.java)
            intentBg.action = AppService.COMMAND_SHOW_UGENT
            HContext.startBackgroudService(this, intentBg)
            requestBatteryOptimization()
            requestOverlay()
        }
        currentWakeLock =
            (getSystemService(Context.POWER_SERVICE) as PowerManager).newWakeLock(
                PowerManager.FULL_WAKE_LOCK,
                packageName
            )
        // The timeout makes the lock release itself after 60 s; startTimer releases it earlier
        // when a notified reply is shown.
        currentWakeLock?.acquire(60 * 1000L)
        configManage = ConfigManage(this)
        setContentView(bindingLayout.root)
        bindingLayout.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.action_settings -> startActivity(Intent(this, ActivityOptions::class.java))
                // Clears the WebView's top margin, then after 10 s sets it back to -120 dp in
                // pixels (for example -240 px at density 2.0), shifting the page up again.
                R.id.action_showmenu -> {
                    marginMenu()
                    Handler(Looper.getMainLooper()).postDelayed({
                        marginMenu(
                            TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_DIP,
                                -120f,
                                resources.displayMetrics
                            ).toInt()
                        )
                    }, 10000)
                }
            }
            // Every menu item is reported as handled, including unknown ids.
            true

        }
        bindingLayout.toolbar.setNavigationOnClickListener {
            finish()
        }
        // Sends the force-stop command to AppService instead of changing anything in this
        // activity.
        bindingLayout.buttonReplyable.setOnClickListener {
            val intentStop = Intent(this, AppService::class.java)
            intentStop.action = AppService.COMMAND_FORCE_STOP_UGENT
            startService(intentStop)
        }
        bindingLayout.buttonGemini.setOnClickListener {
            Browser.startTab(this, "https://gemini.google.com/gem/GEM_ID_PLACEHOLDER?usp=sharing")
        }
        bindingLayout.buttonVoice.setOnClickListener {
            if (!isRecordingVoice) {
                startVoice()
            } else {
                stopVoice()
            }
        }
        val webSettings = bindingLayout.webview.settings
        // JavaScript is required by every injected script in this class; without a user gesture
        // requirement the page can play media on its own.
        webSettings.javaScriptEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.setSupportMultipleWindows(true)
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true

        // allow to use cache
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        bindingLayout.webview.isVerticalScrollBarEnabled = true
        //Set hardware accelerate
        bindingLayout.webview.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // On every finished load, the mic control of the page (the grandparent of its mic icon) is
        // hidden, and the ready check is started, which does nothing if it is already running.
        bindingLayout.webview.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                isWebLoaded = true
                try {
                    bindingLayout.webview.evaluateJavascript("document.querySelector('[data-mat-icon-name=\"mic\"]').parentNode.parentNode.style.display = 'none'") {

                    }
                } catch (_: Exception) {

                }
                startReadyCheck()
            }
        })
        bindingLayout.webview.setWebChromeClient(object : WebChromeClient() {
            // Grant microphone and camera requests from the configured page's origin
            override fun onPermissionRequest(request: PermissionRequest?) {
                if (request == null) return
                // Only a request whose origin matches both the scheme and the host of the
                // configured gemsId URL goes on; a gemsId without a host denies every request.
                val allowed = Uri.parse(configManage.gemsId)
                val origin = request.origin
                if (origin == null || allowed.host.isNullOrEmpty() ||
                    !origin.scheme.equals(allowed.scheme, ignoreCase = true) ||
                    !origin.host.equals(allowed.host, ignoreCase = true)
                ) {
                    request.deny()
                    return
                }
                if (request.resources != null) {
                    // A request can be answered once, so audio and video are granted together.
                    val granted = ArrayList<String>()
                    for (item in request.resources) {
                        if (item == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                            granted.add(item)
                        } else if (item == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                            granted.add(item)
                        }
                    }
                    // Any other resource types are dropped; if none remain, the request is neither
                    // granted nor denied.
                    if (granted.isNotEmpty()) request.grant(granted.toTypedArray())
                }
            }
        })
        // With keep-session on and a saved session URL, that URL is reopened; in every other case
        // gemsId is loaded.
        if (configManage.isKeepSession) {
            if (configManage.preSession != "")
                bindingLayout.webview.loadUrl(configManage.preSession)
            else
                bindingLayout.webview.loadUrl(configManage.gemsId)
        } else
            bindingLayout.webview.loadUrl(configManage.gemsId)
        bindingLayout.buttonWarning.setOnClickListener {
            InputDialog.Show(
                this,
                getString(R.string.warning),
                getString(R.string.gemini_can_make_mistakes)
            )
        }
        updateTTSIcon()
        bindingLayout.buttonTtsSwitch.setOnClickListener {
            configManage.tts = !configManage.tts
            updateTTSIcon()
        }
        bindingLayout.buttonNewchat.setOnClickListener {
            // The result callback is registered before launch; text returned in EXTRA_TEXT is sent
            // with displayText, so no notification follows, and empty text is ignored.
            setLaunchResult {
                val text = it?.getStringExtra(Intent.EXTRA_TEXT) ?: ""
                if (text != "")
                    displayText(text)
            }
            activityLauncher.launch(Intent(this, ActivityTyping::class.java))
        }
        // onResume sets this visibility again from the same setting, so it also hides the button
        // when shortcuts are disabled.
        if (configManage.isEnableShortcuts) {
            bindingLayout.buttonShortcuts.visibility = View.VISIBLE
        }
        bindingLayout.buttonShortcuts.setOnClickListener {
            showShortcuts()
        }
        setTitle("")
        if (!isStarted && configManage.quickReply) {
            try {
                val intentBg = Intent(this, AppService::class.java)
                intentBg.action = AppService.COMMAND_SHOW_UGENT
                HContext.startBackgroudService(this, intentBg)
            } catch (ex: Exception) {
            }
        }
        // On screens at most 748 px high, the WebView gets a -620 px bottom margin, extending it
        // past the bottom of its parent.
        if (resources.displayMetrics.heightPixels <= 748) {
            marginBottom(-620)
        }
        // The launching intent goes through the same path as later ones delivered to onNewIntent.
        handleIntent(intent)
        checkUpdate()
        Log.e("",Build.VERSION.CODENAME)
    }


    /**
     * Fills and sends the text like handleText, but without clearing old responses or starting the
     * reply poll, so no reply is read back or notified. JSONObject.quote makes a valid JavaScript
     * string literal: for example, a "b" becomes "a \"b\"".
     */
    fun handleTextNoneListen(text: String) {
        myRequestText = text
        bindingLayout.webview.evaluateJavascript("document.querySelector('[role=\"textbox\"]').textContent=${JSONObject.quote(text)};") {
            bindingLayout.webview.evaluateJavascript("document.getElementsByClassName('send-button')[0]?.click();") {
                try {
                    bindingLayout.webview.evaluateJavascript("document.querySelector('[data-mat-icon-name=\"mic\"]').parentNode.parentNode.style.display = 'none'") {

                    }
                } catch (_: Exception) {

                }
            }
        }
    }

    /**
     * Chooses what startTimer does with a plain reply: true posts it as a notification and
     * finishes the activity, false leaves it on the page.
     */
    var mNotify = true
    fun notifyText(text: String) {
        mNotify = true
        handleText(text)
    }

    fun displayText(text: String) {
        mNotify = false
        handleText(text)
    }

    /**
     * Each script runs inside the previous script's callback, so the steps keep their order. Old
     * response nodes are removed first, so the detector sees only the new reply's
     * .model-response-text node. Then the disclaimer is hidden, the textbox is filled, send is
     * clicked, the detector is installed and polling starts.
     */
    fun handleText(text: String) {
        myRequestText = text
        bindingLayout.webview.evaluateJavascript("document.querySelectorAll('.model-response-text').forEach(node=>{node.parentNode.parentNode?.remove()});document.querySelector('[data-test-id=\"disclaimer\"]').style.display = \"none\"") {
            bindingLayout.webview.evaluateJavascript("document.querySelector('[role=\"textbox\"]').textContent=${JSONObject.quote(text)};") {
                bindingLayout.webview.evaluateJavascript("document.getElementsByClassName('send-button')[0]?.click();") {
                    // detectResult checks again every second and sets window.message only when the
                    // response text is non-empty and neither stop-response label, in either
                    // language, is present, that is, once generation has ended.
                    bindingLayout.webview.evaluateJavascript("window.message=null;\nfunction detectResult(){\n  let response= document.querySelector('.model-response-text')\n  if(response!=null){\n      let mess = response.innerText;\n      if(mess!=='' && mess != null && (document.querySelector('[aria-label=\"Stop response\"]') == null && document.querySelector('[aria-label=\"Ngừng tạo câu trả lời\"]') == null)){window.message = response.innerText}else{setTimeout(detectResult,1000);}\n  }else{\n      setTimeout(detectResult,1000);\n  }  \n};detectResult();") {
                        try {
                            bindingLayout.webview.evaluateJavascript("document.querySelector('[data-mat-icon-name=\"mic\"]').parentNode.parentNode.style.display = 'none'") {

                            }
                        } catch (_: Exception) {

                        }
                        startTimer {
                        }
                    }
                }
            }
        }
    }

    /**
     * When location services are on, it optionally asks for permission, then sends one fix as a
     * "<<loc:lat,long" prompt. Locale.US keeps a dot as the decimal separator, and %.8f rounds,
     * for example 10.1234567891 to "10.12345679". A null fix is only logged; with location off, a
     * confirm dialog opens the location settings.
     */
    private fun getLocations(silent: Boolean = false) {
        if (LocationServices.isEnable(getSystemService(Context.LOCATION_SERVICE) as LocationManager)) {
            if (!silent)
                LocationServices.requestGPSPermisson(this)
            LocationServices(this, true) { location ->
                if (location != null) {
                    Ui.r {
                        val lat = String.format(Locale.US, "%.8f", location.latitude)
                        val long = String.format(Locale.US, "%.8f", location.longitude)
                        handleText("<<loc:$lat,$long")
                    }
                } else {
                    Log.e("", "Location error!")
                }
            }
        } else {
            InputDialog.Confirm(this, "Location is off", "Press ok and turn on location services") {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
        }
    }

    /**
     * Replaces only the top margin and keeps the rest of the params; assigning layoutParams back
     * makes the view lay out again. The cast requires a FrameLayout parent.
     */
    fun marginMenu(value: Int = 0) {
        val params = bindingLayout.webview.layoutParams as FrameLayout.LayoutParams
        params.topMargin = value
        bindingLayout.webview.layoutParams = params
    }

    /**
     * Same as marginMenu but for the bottom margin.
     */
    fun marginBottom(value: Int = 0) {
        val params = bindingLayout.webview.layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = value
        bindingLayout.webview.layoutParams = params
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * CHANNEL_REPLY carries RemoteInput text from the notification built in showReplyAble;
     * dynamic-shortcuts carries EXTRA_TEXT. When the page is loaded the text is sent now with
     * notifyText. Otherwise it is queued for the ready check and sent 3 s after the textbox
     * appears. Auto-start voice then runs now, or is queued if the textbox has not been seen yet.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) return
        if (intent.action == "CHANNEL_REPLY") {
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            if (remoteInput != null) {
                // The key must match the one given to RemoteInput.Builder in showReplyAble.
                val reply = remoteInput.getCharSequence("CHANNEL_REPLY").toString()
                if (isWebLoaded) {
                    debugMsg("Web loaded> $reply")
                    notifyText(reply)
                } else {
                    debugMsg("Begin load> $reply")
                    loadedCallback = Runnable {
                        Handler(Looper.getMainLooper()).postDelayed({
                            debugMsg("Inject text> $reply")
                            notifyText(reply)
                        }, 3000)
                    }
                }
            }
        } else if (intent.action == "dynamic-shortcuts") {
            val reply = intent.getStringExtra(Intent.EXTRA_TEXT)
            if (reply != null) {
                if (isWebLoaded) {
                    debugMsg("Web loaded> $reply")
                    notifyText(reply)
                } else {
                    debugMsg("Begin load> $reply")
                    loadedCallback = Runnable {
                        Handler(Looper.getMainLooper()).postDelayed({
                            debugMsg("Inject text> $reply")
                            notifyText(reply)
                        }, 3000)
                    }
                }
            }
        } else {
            Log.e("", "Action: ${intent.action ?: ""}")
        }
        if (configManage.autoStart) {
            if (isAllowVoice) {
                startVoice()
            } else {
                firstVoiceRunner = Runnable {
                    startVoice()
                }
            }
        }
    }

    fun updateTTSIcon() {
        if (configManage.tts) {
            bindingLayout.buttonTtsSwitch.icon = ContextCompat.getDrawable(this, R.drawable.outline_text_to_speech)
        } else {
            bindingLayout.buttonTtsSwitch.icon = ContextCompat.getDrawable(this, R.drawable.outline_no_sound)
        }
    }

    /**
     * A new Voice is built on every start, and resetting lastVoiceResult makes the 3 s silence
     * countdown begin now.
     */
    private fun startVoice() {
        isRecordingVoice = true
        initVoice()
        voice?.start(configManage.language)
        lastVoiceResult = System.currentTimeMillis()
        startTimerVoice()
    }

    /**
     * In the first callback, a non-empty first entry zeroes lastVoiceResult so the next timer tick
     * ends listening and sends it. The second callback updates lastRecord, the timestamp and the
     * live text. The third callback only logs.
     */
    private fun initVoice() {
        bindingLayout.progressBar.visibility = View.VISIBLE
        bindingLayout.textRealtimeSpeak.visibility = View.VISIBLE
        // A missing recognizer app only shows a toast; the Voice is still created.
        if (!Systems.isAppInstalled("com.google.android.googlequicksearchbox", this)) {
            Ui.Toast(this, "Google SpeechRecognizer not present on this device.")
        }
        lastRecord = ""
        bindingLayout.textRealtimeSpeak.text = ""
        voice = Voice(
            this,
            { data ->
                if (data != null) {
                    if (data[0] != "") {
                        lastVoiceResult = 0
                        lastRecord = data[0]
                    }
                }
            },
            { data ->
                if (data!=null && data.size > 0) {
                    lastRecord = data[0]
                    lastVoiceResult = System.currentTimeMillis()
                    bindingLayout.textRealtimeSpeak.text = lastRecord
                }
            },
            {
                Log.e("", "Error !$it")
            }
        )
    }

    var timerVoice: Timer? = null
    var taskVoice: TimerTask? = null
    /**
     * Returns if already running, otherwise ticks every second starting now. For example, after a
     * partial result at 0 ms and then silence, the first tick past 3000 ms stops voice; exactly
     * 3000 ms does not, since the test is strict.
     */
    fun startTimerVoice() {
        if (timerVoice != null) return
        timerVoice = Timer()
        taskVoice = object : TimerTask() {
            override fun run() {
                Ui.r {
                    Log.e("", "Last voice " + (System.currentTimeMillis() - lastVoiceResult))
                    if (System.currentTimeMillis() - lastVoiceResult > autostopVoice) {
                        Log.e("", "Force timeout voice")
                        stopVoice()
                    }
                }
            }
        }
        timerVoice?.schedule(taskVoice, 0, 1000)
    }

    /**
     * Repeated calls only hide views, because voice and the timer are already cleared. The last
     * recognized text is sent with displayText, so no notification follows, and it is then cleared
     * so it is never sent twice.
     */
    fun stopVoice() {
        bindingLayout.progressBar.visibility = View.GONE
        bindingLayout.textRealtimeSpeak.visibility = View.GONE
        isRecordingVoice = false
        voice?.stopListen()
        voice = null
        stopTimerVoice()
        if (lastRecord != "") {
            displayText(lastRecord)
            lastRecord = ""
        }
    }

    fun stopTimerVoice() {
        timerVoice?.cancel()
        taskVoice?.cancel()
        timerVoice = null
        taskVoice = null
    }

    var timerReadyCheck: Timer? = null
    var taskReadyCheck: TimerTask? = null
    private var mCurrentSessionUrl = ""
    /**
     * Ticks every 2 s and returns if it is already running. evaluateJavascript yields the result
     * as JSON text, so the comparisons use the literals "true" and "false". Only changes act:
     * losing the textbox hides the voice button, and gaining it runs loadedCallback and
     * firstVoiceRunner once each and shows the button.
     */
    fun startReadyCheck() {
        if (timerReadyCheck != null) return
        timerReadyCheck = Timer()
        taskReadyCheck = object : TimerTask() {
            override fun run() {
                Ui.r {
                    if (configManage.isKeepSession) {
                        val currentUrl = bindingLayout.webview.url.toString()
                        // Only URLs longer than 31 characters count; the part from index 30 must
                        // contain a slash after its first character, and an unchanged URL is not
                        // saved again.
                        if (currentUrl.length > 31) {
                            val currentSession = currentUrl.substring(30)
                            if (currentSession.indexOf("/") > 0 && mCurrentSessionUrl != currentUrl) {
                                mCurrentSessionUrl = currentUrl
                                configManage.preSession = mCurrentSessionUrl
                                Log.e("", "Found session! $mCurrentSessionUrl")
                            }
                        }
                    }
                    bindingLayout.webview.evaluateJavascript("document.querySelector('[role=\"textbox\"]') !== null") {
                        if (it == "false" && isAllowVoice) {
                            isAllowVoice = false
                            Ui.r {
                                bindingLayout.buttonVoice.visibility = View.GONE
                            }
                        } else if (it == "true" && !isAllowVoice) {
                            isAllowVoice = true
                            if (loadedCallback != null) {
                                debugMsg("Page loaded, send content to Gemini!")
                                loadedCallback?.run()
                                loadedCallback = null
                            }
                            Ui.r {
                                bindingLayout.buttonVoice.visibility = View.VISIBLE
                                if (firstVoiceRunner != null) {
                                    firstVoiceRunner?.run()
                                    firstVoiceRunner = null
                                }
                            }
                        }
                    }
                }
            }
        }
        timerReadyCheck?.schedule(taskReadyCheck, 0, 2000)
    }

    /**
     * Called from onPause; the next onResume or finished page load starts it again.
     */
    fun stopReadyCheck() {
        timerReadyCheck?.cancel()
        taskReadyCheck?.cancel()
        timerReadyCheck = null
        taskReadyCheck = null
    }

    /**
     * On a positive result, an indefinite snackbar is shown; tapping it dismisses it, and its
     * action opens the update dialog for the reported version.
     */
    private fun checkUpdate() {
        val checkTool = GetUpdate.Build()
        checkTool.updateCheck(this) { result, _ ->
            if (result!!) {
                val snackbar = Snackbar.make(
                    bindingLayout.main,
                    "Bản cập nhật mới ${getString(R.string.app_name)}(${checkTool.getUpdateVersion()})",
                    Snackbar.LENGTH_INDEFINITE
                )
                snackbar.view.setOnClickListener{
                    snackbar.dismiss()
                }
                snackbar.setAction("Cập nhật") {
                    checkTool.show(this,getString(R.string.app_name),checkTool.getUpdateVersion())
                }
                snackbar.show()
            }
        }
    }

    /**
     * Notification id 1 is used each time, so a new reply replaces the previous one. The reply
     * PendingIntent reopens this activity with action CHANNEL_REPLY, which handleIntent reads.
     * FLAG_MUTABLE lets the system add the RemoteInput results. Each PendingIntent takes its own
     * request code from AppService.channelCount.
     */
    fun showReplyAble(body: String) {
        val customSoundUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val remoteInput: RemoteInput = RemoteInput.Builder("CHANNEL_REPLY")
            .setLabel("Reply")
            .setAllowFreeFormInput(true)
            .setEditChoicesBeforeSending(RemoteInput.EDIT_CHOICES_BEFORE_SENDING_ENABLED)
            .build()
        val intent = Intent(this, MainActivity::class.java)
        intent.action = "CHANNEL_REPLY"
        intent.putExtra("notificationId", 0)
        val replyPendingIntent: PendingIntent = PendingIntent.getActivity(
            this,
            AppService.channelCount++,
            intent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        val replyAction: NotificationCompat.Action =
            NotificationCompat.Action.Builder(
                R.drawable.ic_noti,
                getString(R.string.send_to_ai), replyPendingIntent
            )
                .addRemoteInput(remoteInput)
                .setAllowGeneratedReplies(true)
                .setSemanticAction(NotificationCompat.Action.SEMANTIC_ACTION_REPLY)
                .setAuthenticationRequired(false)
                .build()
        // When the notification is dismissed, AppService receives CHANNEL_DELETE.
        val dismissIntent: Intent = Intent(this, AppService::class.java)
        dismissIntent.action = "CHANNEL_DELETE"
        dismissIntent.putExtra("notificationId", 0)
        dismissIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val dismissPendingIntent: PendingIntent = PendingIntent.getService(
            this,
            AppService.channelCount++,
            dismissIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        Notification.Action.WearableExtender()
        NotificationCompat.Action.WearableExtender(replyAction)
            .setHintDisplayActionInline(false)
        NotificationCompat.Action.WearableExtender(replyAction)
            .setAvailableOffline(true)
        NotificationCompat.Action.WearableExtender(replyAction)
            .setHintLaunchesActivity(false)
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, "CHANNEL_REPLY")
                .setSmallIcon(R.drawable.ic_noti)
                .setContentTitle("MyAI")
                .setStyle(NotificationCompat.BigTextStyle())
                .setContentText(body)
                .setAutoCancel(false)
                .setShowWhen(false)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setDeleteIntent(dismissPendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .addAction(replyAction)
                .extend(NotificationCompat.WearableExtender().addAction(replyAction))
        val notificationManagerCompat: NotificationManagerCompat =
            NotificationManagerCompat.from(this)
        notificationManagerCompat.notify(1, builder.build())
    }

    /**
     * Only the ready check restarts in onResume, so a reply poll stopped here is not resumed.
     */
    override fun onPause() {
        super.onPause()
        stopReadyCheck()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        startReadyCheck()
        bindingLayout.buttonShortcuts.visibility =
            if (configManage.isEnableShortcuts) View.VISIBLE else View.GONE
    }

    var timer: Timer? = null
    var task: TimerTask? = null
    /**
     * Clears window.message in the page first, then replaces any previous poll and checks every 2
     * s. While no reply exists, the result is the text "null"; otherwise it is the reply as a
     * JSON-encoded string.
     */
    fun startTimer(callback: Runnable) {
        bindingLayout.webview.evaluateJavascript("(function() {window.message=null;})()") {
            stopTimer()
            timer = Timer()
            task = object : TimerTask() {
                override fun run() {
                    Ui.r {
                        bindingLayout.webview.evaluateJavascript("(function() {return window.message; })()") {
                            Log.e("", "Result: ${it}")
                            val mess = it.toString()
                            if (it.toString() != "null") {
                                stopTimer()
                                // The JSON text is decoded, so "\n", "\"", "\u003C" and the other
                                // escapes become their characters, and set between quotes that
                                // are stripped below, e.g. "\"Hi\\nthere\"" becomes two lines
                                // "Hi" and "there".
                                var filteredString = "\"${JSONTokener(mess).nextValue()}\""
                                // The quotes added on the line above are always there, so these
                                // two steps remove exactly them and leave the reply's own leading
                                // or trailing quotes intact.
                                if (filteredString.startsWith("\"")) {
                                    filteredString = filteredString.substring(1, filteredString.length)

                                }
                                if (filteredString.endsWith("\"")) {
                                    filteredString = filteredString.substring(0, filteredString.length - 1)
                                }
                                // A non-empty result other than "skip" is sent as a new prompt
                                // after 1 s with mNotify unchanged; "skip" does nothing. An empty
                                // result means a plain reply, which is notified, followed by wake
                                // lock release and finish, only when mNotify is true.
                                val commandResult = isCommandResult(filteredString)
                                if (commandResult != "") {
                                    if (commandResult != "skip") {
                                        Handler(Looper.getMainLooper()).postDelayed({
                                            Ui.r {
                                                handleText(commandResult)
                                            }
                                        }, 1000)
                                    }
                                } else {
                                    if (mNotify) {
                                        showReplyAble(filteredString)
                                        if (currentWakeLock?.isHeld == true) {
                                            currentWakeLock?.release()
                                        }
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            timer?.schedule(task, 0, 2000)
        }
    }

    /**
     * Markers are tested in this order and the first match wins. The first three may appear
     * anywhere in the reply, while the messenger marker must start it. Its text after the
     * 12-character prefix is trimmed, so "??messenger: hello " passes "hello". The new-session
     * text is returned to be sent as a prompt, while the page reloads gemsId 3 s later.
     */
    fun isCommandResult(mess: String): String {
        val phoneHelper = PhoneHelper(this)
        if (mess.indexOf("??bat") != -1) {
            return "<<bat:${phoneHelper.bat}"
        } else if (mess.indexOf("??new_session") != -1) {
            configManage.preSession = ""
            Handler(Looper.getMainLooper()).postDelayed({
                Ui.r {
                    bindingLayout.webview.loadUrl(configManage.gemsId)
                }
            }, 3000)
            return "Đã yêu cầu session mới!"
        } else if (mess.indexOf("??loc") != -1) {
            Handler(Looper.getMainLooper()).postDelayed({
                Ui.r {
                    getLocations()
                }
            }, 2000)
            return "skip"
        } else if (mess.startsWith("??messenger:")) {
            val intent = Intent(this, ActivityMessengerSender::class.java)
            intent.putExtra(Intent.EXTRA_TEXT, mess.substring(12).trim())
            startActivity(intent)
            return "skip"
        }
        return ""
    }

    /**
     * Toasts only when the appDebug setting is on.
     */
    fun debugMsg(msg: String?) {
        if (msg != null && configManage.appDebug)
            Ui.Toast(this, msg)
    }

    fun stopTimer() {
        task?.cancel()
        task = null
        timer?.cancel()
        timer = null
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Home finishes the activity; every other item is also reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> true
        }
    }

    /**
     * The tag lookup keeps a second Shotcuts dialog from opening while one is shown; the chosen
     * text is sent with displayText.
     */
    fun showShortcuts() {
        if (supportFragmentManager.findFragmentByTag(Shotcuts::class.qualifiedName) == null) {
            Shotcuts {
                displayText(it!!)
            }.show(
                supportFragmentManager,
                Shotcuts::class.qualifiedName
            )
        }
    }
}
