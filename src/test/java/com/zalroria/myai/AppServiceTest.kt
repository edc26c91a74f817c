/*
 * Drives AppService with start intents and reads what it posts through the NotificationManager
 * shadow. Id 1 is the quick-reply notification, with a single "Send to AI" remote-input action; id
 * 2 shows a reply. Main-looper time is advanced with after() to check timed reposts. A dismissed
 * or stopped quick reply comes back after about one second, and a shown reply stays about two
 * seconds before id 1 is posted again. A null action, or "conf.quickreply" set to false, posts
 * nothing.
 */
package com.zalroria.myai

import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import androidx.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = app.getSystemService(NotificationManager::class.java)
    private fun posted(id: Int) = shadowOf(manager).getNotification(id)
    private fun intent(action: String?) = Intent(app, AppService::class.java).setAction(action)
    /**
     * Each call builds a new service with startId 1. Tests that need a second command keep the
     * returned controller and call withIntent on it, so one service instance handles both
     * commands.
     */
    private fun start(intent: Intent) = Robolectric.buildService(AppService::class.java, intent).create().startCommand(0, 1)
    private fun after(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun mainScreenShowsQuickReplyAndItsButtonCancelsIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // MainActivity starts the service itself, and that captured intent is replayed here so the
        // service sees exactly what the screen sent.
        val service = Robolectric.buildService(AppService::class.java, shadowOf(main).nextStartedService)
            .create().startCommand(0, 1)
        val reply = posted(1)!!.actions.single()
        assertEquals("Send to AI", reply.title)
        assertEquals("CHANNEL_REPLY", reply.remoteInputs.single().resultKey)
        main.findViewById<View>(R.id.button_replyable).performClick()
        // The button makes the activity start the service again, and this second command must
        // remove id 1.
        service.withIntent(shadowOf(main).nextStartedService).startCommand(0, 2)
        assertNull(posted(1))
    }

    @Test
    fun dismissedOrStoppedQuickReplyComesBackAfterOneSecond() {
        val service = start(intent(AppService.COMMAND_SHOW_UGENT))
        // The notification's delete intent is what the system sends when the user swipes it away,
        // so replaying it acts as a dismissal.
        val dismissed = shadowOf(posted(1)!!.deleteIntent).savedIntent
        // Both the dismissal and the stop command must give the same timing. Id 1 is absent at 900
        // ms and present at 1100 ms, so the repost delay lies between the two.
        for (sent in listOf(dismissed, intent("COMMAND_STOP_UGENT"))) {
            manager.cancel(1)
            service.withIntent(sent).startCommand(0, 2)
            after(900)
            // The action is the assertion message, so a failure names the intent whose timing
            // broke.
            assertNull(sent.action, posted(1))
            after(200)
            assertNotNull(sent.action, posted(1))
        }
    }

    @Test
    fun replyIsShownThenQuickReplyReturns() {
        val sent = intent(AppService.CHANNEL_REPLY)
        // Attaches the typed text under the same result key that the quick-reply action's remote
        // input uses, as the system does for an inline reply.
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder("CHANNEL_REPLY").build()), sent,
            Bundle().apply { putCharSequence("CHANNEL_REPLY", "hello") })
        start(sent)
        val shown = posted(2)!!
        assertEquals("From reply", NotificationCompat.getContentTitle(shown).toString())
        assertEquals("hello", NotificationCompat.getContentText(shown).toString())
        // Stepping 1900 ms and then 200 ms more brackets the reply's lifetime at about two
        // seconds. After that, id 2 is gone and id 1 is back.
        after(1900)
        assertNotNull(posted(2))
        after(200)
        assertNull(posted(2))
        assertNotNull(posted(1))
    }

    @Test
    fun nullActionPostsNothing() {
        start(intent(null))
        after(3000)
        assertNull(posted(1))
        assertNull(posted(2))
    }

    @Test
    fun quickReplyOffPostsNothing() {
        // commit() writes the value before the service reads it. apply() could leave the write
        // pending.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("conf.quickreply", false).commit()
        start(intent(AppService.COMMAND_SHOW_UGENT))
        assertNull(posted(1))
    }
}
