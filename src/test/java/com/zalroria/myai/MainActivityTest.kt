/*
 * Runs MainActivity under Robolectric, with the remote chat page played by Page, whose answer()
 * returns a JSON result to each script the app evaluates in the WebView. Tests then check what
 * reaches notifications, started activities, dialogs, preferences and the WebView's last loaded
 * URL. The ready check is a repeating script that asks whether the page has a textbox. readyPage
 * and showUrl stop and restart it, so Page's answers go to the script the test means. Answers with
 * "??" markers are commands, and their results go back to the page as a new prompt. tearDown stops
 * the timers and clears the update version shared between tests.
 */
package com.zalroria.myai

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Bundle
import android.os.Looper
import android.speech.SpeechRecognizer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.app.RemoteInput
import androidx.preference.PreferenceManager
import com.google.android.material.appbar.MaterialToolbar
import com.zalroria.myai.ui.ActivityMessengerSender
import huynguyen.hlibs.android.update.GetUpdate
import org.acra.ACRA
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A getter rather than a stored value, so each access reads the application of the current
     * test.
     */
    private val app: App get() = RuntimeEnvironment.getApplication() as App
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Kept so tests can deliver new intents or pause the activity, and so tearDown can reach the
     * last launched activity.
     */
    private var controller: ActivityController<MainActivity>? = null
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    /**
     * The default is the launcher intent, as when the user opens the app from the home screen.
     */
    private fun launch(intent: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!): MainActivity {
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        // The permission request is the first screen started; tests look at the ones after it.
        shadowOf(controller!!.get()).clearNextStartedActivities()
        // launch() can be called twice in one test; controller then points at the newer activity.
        return controller!!.get()
    }

    private fun web(activity: MainActivity) = activity.findViewById<WebView>(R.id.webview)

    /**
     * Advances the main looper's clock, running every task that falls due in that time.
     */
    private fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Gathers every TextView's text depth-first, so tests can look for strings in dialogs and
     * snackbars without knowing their view ids.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    /** The page is loaded and its textbox found; the ready check is then stopped (see Page). */
    private fun readyPage(activity: MainActivity): Page {
        // The load is reported first and the textbox answered after it, so the activity reaches
        // its ready state in the order a real page gives.
        val page = Page(web(activity))
        page.finished()
        page.ready()
        // Stopped after the textbox answer, so later polls cannot overwrite the one-off scripts
        // the test waits on next.
        activity.stopReadyCheck()
        return page
    }

    /** Plays the page answering [answer] to the last prompt. */
    private fun answerWith(page: Page, answer: String) {
        // quote() gives the JSON text a page callback would return; for example, Sunny becomes
        // "Sunny" with the quotes included.
        page.answer("return window.message", JSONObject.quote(answer))
    }

    /** The page shows [url] and the ready check looks at it once. */
    private fun showUrl(activity: MainActivity, page: Page, url: String) {
        // The check is stopped and the last asked script marked as answered, so the textbox answer
        // below goes to a check made on the new URL.
        activity.stopReadyCheck()
        page.skipAsked()
        web(activity).loadUrl(url)
        activity.startReadyCheck()
        // This is the one poll answered for the new URL, after which the app may save it as the
        // session.
        page.answer("[role=\"textbox\"]') !== null", "true")
    }

    @After
    fun tearDown() {
        // latestVersion is static, so it outlives the test; clearing it keeps the update snackbar
        // out of later tests.
        GetUpdate.latestVersion = null
        // Stops the ready check and both timers of the last launched activity, so they do not keep
        // running after the test.
        controller?.get()?.let { it.stopReadyCheck(); it.stopTimer(); it.stopTimerVoice() }
    }

    @Test
    fun launchShowsMainScreenStartsServiceAndLoadsPage() {
        val activity = launch()
        // Launch must have set up ACRA crash reporting.
        assertTrue(ACRA.isInitialised)
        for (id in listOf(R.id.toolbar, R.id.button_newchat, R.id.button_voice, R.id.webview)) {
            assertTrue(activity.findViewById<View>(id).isShown)
        }
        // Launch asks for the microphone permission that the voice button needs.
        assertTrue(shadowOf(activity).lastRequestedPermission.requestedPermissions
            .contains(Manifest.permission.RECORD_AUDIO))
        val start = shadowOf(app).nextStartedService
        assertEquals(AppService::class.java.name, start.component!!.className)
        assertEquals(AppService.COMMAND_SHOW_UGENT, start.action)
        // Runs the captured start command to check the foreground notification titled with the app
        // name, and quick reply id 1.
        val service = Robolectric.buildService(AppService::class.java, start).create().startCommand(0, 1).get()
        assertEquals(app.getString(R.string.app_name), shadowOf(service).lastForegroundNotification
            .extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertNotNull(notifications.getNotification(1))
        assertEquals("https://gemini.google.com/app", shadowOf(web(activity)).lastLoadedUrl)
        // With latestVersion null, no update snackbar text may appear anywhere on screen.
        assertFalse(texts(activity.window.decorView).any { it.startsWith("Bản cập nhật mới") })
    }

    @Test
    fun notificationReplyIsSentAndAnswerPostedAsReply() {
        val activity = launch()
        val page = readyPage(activity)
        // A reply aimed at MainActivity with the CHANNEL_REPLY action and a remote-input result,
        // delivered to the running activity through newIntent.
        val reply = Intent(app, MainActivity::class.java).setAction(AppService.CHANNEL_REPLY)
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(AppService.CHANNEL_REPLY).build()), reply,
            Bundle().apply { putCharSequence(AppService.CHANNEL_REPLY, "What time is it?") })
        controller!!.newIntent(reply)
        // The reply text is typed into the page through the same send steps as any prompt.
        page.send("What time is it?")
        // The page gives the answer as JSON text; its "\n" escapes become new lines.
        page.answer("return window.message", "\"It is\\nnoon\"")
        // The answer replaces the text of notification id 1, and the activity finishes once it is
        // posted.
        val posted = notifications.getNotification(1)
        assertEquals("It is\nnoon", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun launcherShortcutBeforePageIsReadyIsSentOnceWhenTextboxAppears() {
        // A launcher shortcut carries its prompt in EXTRA_TEXT and is opened before the page is
        // ready.
        val shortcut = Intent(app, MainActivity::class.java).setAction("dynamic-shortcuts")
            .putExtra(Intent.EXTRA_TEXT, "Weather today")
        val activity = launch(shortcut)
        val page = Page(web(activity))
        page.ready()
        // Three seconds of looper time pass after the textbox answer before the send steps are
        // answered. The prompt must still go out once.
        idleFor(3)
        page.send("Weather today")
        answerWith(page, "Sunny")
        assertEquals("Sunny", notifications.getNotification(1).extras
            .getCharSequence(Notification.EXTRA_TEXT).toString())
        assertTrue(activity.isFinishing)
        // The textbox going and coming back sends nothing more.
        activity.startReadyCheck()
        page.answer("[role=\"textbox\"]') !== null", "false")
        page.answer("[role=\"textbox\"]') !== null", "true")
        activity.stopReadyCheck()
        idleFor(4)
        // If anything had been sent, the last script would be one of the send steps instead of a
        // textbox check.
        assertTrue(shadowOf(web(activity)).lastEvaluatedJavascript.contains("textbox"))
    }

    @Test
    fun answerCommandsSendBatteryNewSessionLocationAndMessenger() {
        val activity = launch()
        val page = readyPage(activity)
        val battery = app.getSystemService(BatteryManager::class.java)
        // The battery shadow returns 57 for capacity, the value PhoneHelper.bat reads.
        shadowOf(battery).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 57)
        // The prompt is shown first, as the app does for typed text, and the test then answers
        // each send step.
        activity.displayText("How is my phone?")
        page.send("How is my phone?")
        // A "??bat" answer makes the app send "<<bat:57" to the page after about one second.
        answerWith(page, "??bat")
        idleFor(1)
        page.send("<<bat:57")

        // A session URL is saved first, so the test can see "??new_session" clear it.
        prefs.edit().putString(ConfigManage.key_last_session, "https://gemini.google.com/gem/x/y").commit()
        web(activity).loadUrl("https://gemini.google.com/gem/x/y")
        answerWith(page, "Starting over ??new_session")
        idleFor(1)
        // The command sends the new-session message at once, clears preSession, and loads the
        // start URL within two more seconds.
        page.send("Đã yêu cầu session mới!")
        assertEquals("", ConfigManage(app).preSession)
        idleFor(2)
        assertEquals("https://gemini.google.com/app", shadowOf(web(activity)).lastLoadedUrl)

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The GPS fix 10.5, 106.123456789 is sent with eight decimals each,
        // 10.50000000,106.12345679, the last digit rounded.
        shadowOf(locations).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 10.5
            longitude = 106.123456789
        })
        answerWith(page, "??loc")
        idleFor(2)
        page.send("<<loc:10.50000000,106.12345679")

        // The messenger text is trimmed from "  hello there " to "hello there".
        // ActivityMessengerSender is started and the main screen stays open.
        answerWith(page, "??messenger:  hello there ")
        val sender = shadowOf(activity).nextStartedActivity
        assertEquals(ActivityMessengerSender::class.java.name, sender.component!!.className)
        assertEquals("hello there", sender.getStringExtra(Intent.EXTRA_TEXT))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun answerMarkersAreTestedInOrderAndMessengerOnlyAtTheStart() {
        val activity = launch()
        shadowOf(app.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        // Markers are tested in a fixed order, not by where they sit in the text. "??bat" wins
        // over an earlier "??loc", and so does "??new_session".
        assertEquals("<<bat:80", activity.isCommandResult("??loc then ??bat"))
        assertEquals("Đã yêu cầu session mới!", activity.isCommandResult("??loc ??new_session"))
        // "??messenger:" counts only at the start of the answer. Here it gives an empty result and
        // starts no activity.
        assertEquals("", activity.isCommandResult("Write ??messenger: hi"))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun locationOffAsksToTurnItOn() {
        val activity = launch()
        val page = readyPage(activity)
        val locations = app.getSystemService(LocationManager::class.java)
        // With both GPS and network providers off, a "??loc" answer shows a dialog. Its OK button
        // opens the location source settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        activity.displayText("Where am I?")
        page.send("Where am I?")
        answerWith(page, "??loc")
        idleFor(2)
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertTrue(texts(dialog.window!!.decorView).contains("Press ok and turn on location services"))
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The click's work is posted, so the looper runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
            shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun voiceButtonShowsLiveTextAndSendsWhatWasSaid() {
        val activity = launch()
        val page = readyPage(activity)
        activity.findViewById<View>(R.id.button_voice).performClick()
        // Robolectric has no Google recognizer, so the app shows this toast but still creates a
        // recognizer. With no saved language it asks for en-US.
        assertEquals("Google SpeechRecognizer not present on this device.", ShadowToast.getTextOfLatestToast())
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        assertEquals("en-US", shadowOf(recognizer).lastRecognizerIntent
            .getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE))
        val said = { text: String -> Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(text)) } }
        // Partial results are shown live in text_realtime_speak.
        shadowOf(recognizer).triggerOnPartialResults(said("turn on"))
        assertEquals("turn on", activity.findViewById<TextView>(R.id.text_realtime_speak).text.toString())
        // A second tap stops listening and sends the text, shown in place.
        activity.findViewById<View>(R.id.button_voice).performClick()
        page.send("turn on")
        answerWith(page, "Done")
        assertFalse(activity.isFinishing)
        // Once the text is sent, the live text view is hidden.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.text_realtime_speak).visibility)

        // Or a final result stops it at the next tick of the silence timer.
        activity.findViewById<View>(R.id.button_voice).performClick()
        // A final result is delivered here, and the send steps are then answered for its text.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(said("lights off"))
        page.send("lights off")
    }

    @Test
    fun autostartStartsVoiceWhenTheTextboxAppears() {
        // With autostart on and vi-VN saved, no recognizer exists at launch. One starts when the
        // textbox is reported and uses the saved language.
        prefs.edit().putBoolean("conf.autostart", true).putString("conf.lang", "vi-VN").commit()
        val activity = launch()
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        Page(web(activity)).ready()
        shadowOf(Looper.getMainLooper()).idle()
        val recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer()
        assertEquals("vi-VN", shadowOf(recognizer).lastRecognizerIntent
            .getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE))
    }

    @Test
    fun mainScreenButtons() {
        val activity = launch()
        val tts = activity.findViewById<com.google.android.material.button.MaterialButton>(R.id.button_tts_switch)
        // The icon is compared by constantState, since a new drawable object alone would not show
        // the state changed.
        val offIcon = tts.icon
        tts.performClick()
        // One click turns text-to-speech on from its default off state and saves it in
        // ConfigManage.
        assertTrue(ConfigManage(app).tts)
        assertTrue(tts.icon.constantState != offIcon.constantState)

        activity.findViewById<View>(R.id.button_warning).performClick()
        val warning = ShadowDialog.getLatestDialog()
        assertTrue(texts(warning.window!!.decorView).contains(app.getString(R.string.gemini_can_make_mistakes)))

        activity.findViewById<View>(R.id.button_gemini).performClick()
        val tab = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("gemini.google.com", tab.data!!.host)

        val toolbar = activity.findViewById<MaterialToolbar>(R.id.toolbar)
        // Reads the WebView's top margin afresh each time it is called.
        val margin = { (web(activity).layoutParams as FrameLayout.LayoutParams).topMargin }
        // Showing the menu sets the margin to 0. After 10 seconds the WebView moves up by 120 dp,
        // for example to -240 px at density 2.0.
        toolbar.menu.performIdentifierAction(R.id.action_showmenu, 0)
        assertEquals(0, margin())
        idleFor(10)
        assertEquals((-120 * activity.resources.displayMetrics.density).toInt(), margin())

        toolbar.menu.performIdentifierAction(R.id.action_settings, 0)
        assertEquals(com.zalroria.myai.ui.ActivityOptions::class.java.name,
            shadowOf(activity).nextStartedActivity.component!!.className)

        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }
            .first { it.contentDescription == toolbar.navigationContentDescription }.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun sessionIsSavedFromTheReadyCheckAndReopened() {
        // With keep-session on, the ready check saves the page URL as preSession. A later launch
        // loads that URL.
        prefs.edit().putBoolean(ConfigManage.key_keep_session, true).commit()
        val activity = launch()
        val page = Page(web(activity))
        val chat = "https://gemini.google.com/gem/abc/def123"
        showUrl(activity, page, chat)
        assertEquals(chat, ConfigManage(app).preSession)
        // The first activity is paused before the second launch, as when the user leaves the
        // screen.
        controller!!.pause()
        assertEquals(chat, shadowOf(web(launch())).lastLoadedUrl)
    }

    @Test
    fun sessionRuleStoresOnlyLongUrlsWithASlashAfterIndex30AndNoRepeats() {
        prefs.edit().putBoolean(ConfigManage.key_keep_session, true).commit()
        val activity = launch()
        val page = Page(web(activity))
        val check = { url: String -> showUrl(activity, page, url); ConfigManage(app).preSession }
        // 0-based, ".../a/b" has no slash after index 27 and ".../app/abcdef" none after index 29,
        // so neither is saved. ".../app/abc/d" has one at index 33 and is saved.
        assertEquals("", check("https://gemini.google.com/a/b"))
        assertEquals("", check("https://gemini.google.com/app/abcdef"))
        assertEquals("https://gemini.google.com/app/abc/d", check("https://gemini.google.com/app/abc/d"))
        // Setting preSession by hand and showing the same URL again leaves "kept". An unchanged
        // URL is not saved again, whatever preSession holds.
        ConfigManage(app).preSession = "kept"
        assertEquals("kept", check("https://gemini.google.com/app/abc/d"))
    }

    @Test
    fun pageMediaIsGrantedOnlyToTheConfiguredOrigin() {
        val activity = launch()
        // The upper-case host is still granted audio and video. The http scheme, another host and
        // a null origin are denied.
        MediaRequest.check(web(activity), "https://GEMINI.google.com/",
            listOf("http://gemini.google.com/", "https://evil.example/", null))
    }

    @Test
    fun availableUpdateShowsSnackbarThatOpensTheStorePage() {
        // Set before launch, so the snackbar shows the version in its text. Its action opens a
        // store page whose URI holds the package name.
        GetUpdate.latestVersion = "1.2.0"
        val activity = launch()
        shadowOf(Looper.getMainLooper()).idle()
        val decor = activity.window.decorView
        assertTrue(texts(decor).contains("Bản cập nhật mới MyAI(1.2.0)"))
        // The snackbar action has no id here, so it is found by its label text.
        fun find(view: View): View? = when {
            view is TextView && view.text.toString() == "Cập nhật" -> view
            view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(decor)!!.performClick()
        val store = shadowOf(activity).nextStartedActivity
        assertTrue(store.data.toString().contains(app.packageName))
    }
}
