/*
 * Opens the conversation saved as ConfigManage.userMessenger in a WebView, using the same layout
 * and WebView setup as the selector screen. The screen is built only when sending is allowed and
 * an address is saved; otherwise it closes at once. Capture permissions are limited to the scheme
 * and host of the saved address. While the activity is resumed, a Timer compares the WebView
 * address with the saved one every 2 seconds and shows a toast when they match, after which the
 * poll stops until the next resume.
 */
package com.zalroria.myai.ui

import android.net.Uri
import android.os.Bundle
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.zalroria.myai.ConfigManage
import com.zalroria.myai.databinding.ActivityMessSelectorBinding

import huynguyen.hlibs.android.activity.HActivity
import huynguyen.hlibs.android.helper.Ui

import java.util.Timer
import java.util.TimerTask

class ActivityMessengerSender : HActivity() {
    private lateinit var bindingLayout: ActivityMessSelectorBinding
    lateinit var configManage: ConfigManage
    var timer: Timer? = null
    var task: TimerTask? = null
    var mSelectUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManage = ConfigManage(this)
        // Calling finish inside onCreate skips onStart and onResume, so startTimer does not read
        // the uninitialized bindingLayout when this branch is not taken.
        if (configManage.isAllowSendMess && configManage.userMessenger != "") {
            // The selector's layout is reused here; its select button gets no listener in this
            // class.
            bindingLayout = ActivityMessSelectorBinding.inflate(layoutInflater)
            setContentView(bindingLayout.root)
            bindingLayout.toolbar.setNavigationOnClickListener { finish() }
            bindingLayout.messWebview.settings.also {
                it.javaScriptEnabled = true
                it.mediaPlaybackRequiresUserGesture = false
                it.setSupportMultipleWindows(true)
                it.setRenderPriority(WebSettings.RenderPriority.HIGH)
                it.javaScriptCanOpenWindowsAutomatically = true
                it.domStorageEnabled = true
                it.cacheMode = WebSettings.LOAD_DEFAULT
                // Same desktop Windows Chrome user agent string as the selector screen.
                it.userAgentString =
                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML," +
                            " like Gecko) Chrome/141.0.0.0 Safari/537.36"
            }
            bindingLayout.messWebview.isVerticalScrollBarEnabled = true
            bindingLayout.messWebview.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
            bindingLayout.messWebview.webChromeClient = object : WebChromeClient() {
                override fun onPermissionRequest(request: PermissionRequest?) {
                    if (request == null) return
                    // Capture is granted only to a page whose scheme and host match the saved
                    // conversation; any other origin is denied.
                    val allowed = Uri.parse(configManage.userMessenger)
                    val origin = request.origin
                    if (origin == null || !origin.scheme.equals(allowed.scheme, ignoreCase = true) ||
                        !origin.host.equals(allowed.host, ignoreCase = true)
                    ) {
                        request.deny()
                        return
                    }
                    // Only audio and video capture are granted, together in one call, as a request
                    // can be answered once. Other requested resources are not granted.
                    val granted = ArrayList<String>()
                    request.resources?.forEach {
                        if (it == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                            granted.add(it)
                        } else if (it == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                            granted.add(it)
                        }
                    }
                    if (granted.isNotEmpty()) request.grant(granted.toTypedArray())
                }
            }
            // The WebView opens the saved address directly rather than the site's start page.
            bindingLayout.messWebview.loadUrl(configManage.userMessenger)
        } else {
            finish()
        }
    }

    // Polls the WebView URL every 2 seconds and reports when the saved conversation is open
    fun startTimer() {
        // Cancelling the earlier timer first leaves a single poll running when onResume repeats.
        stopTimer()
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                Ui.r {
                    val curUrl = bindingLayout.messWebview.url.toString()
                    // The match is exact string equality, so an address with an extra query or a
                    // trailing slash does not count, and a null address reads as "null" and fails
                    // to match a saved conversation address.
                    if (curUrl == configManage.userMessenger) {
                        // The toast is shown once; the poll starts again on the next resume.
                        Ui.Toast(this@ActivityMessengerSender, "Oke $curUrl")
                        // Called from the poll's own callback, it cancels both the task and the
                        // timer, so no later check fires.
                        stopTimer()
                    }
                }
            }
        }
        // Checks at once, then every 2000 ms until paused or the conversation is reported.
        timer?.schedule(task!!, 0, 2000)
    }

    fun stopTimer() {
        // Cancelling the task and the timer and dropping both references lets the next startTimer
        // build fresh ones, since a cancelled Timer cannot be scheduled again.
        task?.cancel()
        task = null
        timer?.cancel()
        timer = null
    }

    override fun onPause() {
        super.onPause()
        stopTimer()
    }

    override fun onResume() {
        super.onResume()
        startTimer()
    }
}
