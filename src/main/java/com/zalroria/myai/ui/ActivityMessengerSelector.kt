/*
 * Lets the user pick a Messenger conversation inside a WebView and saves its address as
 * ConfigManage.userMessenger. onCreate sets the WebView up with JavaScript, DOM storage and media
 * capture for the messenger origin, then loads the site. While the activity is resumed, a Timer
 * checks the WebView address every 2 seconds; on a conversation page the address is held in
 * mSelectUrl and the select button appears. Pressing that button stores the address and closes the
 * screen. onResume starts the poll and onPause stops it, so it is halted whenever the activity
 * pauses.
 */
package com.zalroria.myai.ui

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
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

class ActivityMessengerSelector : HActivity() {
    private lateinit var bindingLayout: ActivityMessSelectorBinding
    lateinit var configManage: ConfigManage
    var timer: Timer? = null
    var task: TimerTask? = null
    /**
     * Conversation address seen by the last poll; it is reset to empty when the page leaves a
     * conversation and saved as-is when the select button is pressed.
     */
    var mSelectUrl = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        configManage = ConfigManage(this)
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
            // The site sees a desktop Windows Chrome browser rather than the default WebView user
            // agent.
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
                // Capture is granted only to a page whose scheme and host match the messenger site;
                // any other origin is denied.
                val allowed = Uri.parse("https://www.messenger.com")
                val origin = request.origin
                if (origin == null || !origin.scheme.equals(allowed.scheme, ignoreCase = true) ||
                    !origin.host.equals(allowed.host, ignoreCase = true)
                ) {
                    request.deny()
                    return
                }
                // Only audio and video capture are granted, together in one call, as a request can
                // be answered once. Other requested resources are not granted.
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
        bindingLayout.buttonSelect.setOnClickListener {
            Ui.Toast(this, mSelectUrl)
            configManage.userMessenger = mSelectUrl
            finish()
        }
        bindingLayout.messWebview.loadUrl("https://www.messenger.com")
    }

    // Polls the WebView URL every 2 seconds; the select button is shown only on a conversation page
    fun startTimer() {
        // Cancelling any earlier timer first keeps one poll at a time when onResume runs again.
        stopTimer()
        timer = Timer()
        task = object : TimerTask() {
            override fun run() {
                Ui.r {
                    // A null address becomes the text "null", which fails the prefix check and
                    // takes the hide branch.
                    val curUrl = bindingLayout.messWebview.url.toString()
                    Log.e("", curUrl)
                    if (curUrl.startsWith("https://www.messenger.com/e2ee/t/")) {
                        // The button is touched only when the conversation changes, so repeated
                        // polls on the same page do nothing.
                        if (curUrl != mSelectUrl) {
                            mSelectUrl = curUrl
                            bindingLayout.buttonSelect.visibility = View.VISIBLE
                        }
                    } else {
                        // Hiding and clearing happen once, on the first poll after leaving a
                        // conversation; later polls find the button already gone.
                        if (bindingLayout.buttonSelect.visibility == View.VISIBLE) {
                            bindingLayout.buttonSelect.visibility = View.GONE
                            mSelectUrl = ""
                        }
                    }
                }
            }
        }
        // A delay of 0 runs the first check at once, then every 2000 ms on the timer's own thread.
        timer?.schedule(task!!, 0, 2000)
    }

    fun stopTimer() {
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
