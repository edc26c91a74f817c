/*
 * Robolectric tests of the shortcuts feature: picking a row in the main screen's shortcuts sheet,
 * the shortcuts button following the "conf.shortcuts" setting and surviving process death, and the
 * shortcuts editor storing, pushing and deleting entries. Settings are written before each screen
 * is built, and every main screen goes through main() so the @After step can pause it.
 */
package com.zalroria.myai

import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.zalroria.myai.dialogs.Shotcuts
import com.zalroria.myai.ui.ActivityShortcuts
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ShortcutsTest {
    private val app = SettingsUi.app
    /**
     * The sheet is found by a fragment tag equal to the Shotcuts class's qualified name.
     */
    private val tag = Shotcuts::class.qualifiedName
    private var main: ActivityController<MainActivity>? = null
    /**
     * Builds the main screen from the launcher intent and keeps its controller in main, replacing
     * the last one.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().also { main = it }

    @After
    fun stopMainTimers() { main?.pause() }

    @Test
    fun sheetPickIsSentToThePage() {
        SettingsUi.prefs.edit().putBoolean("conf.shortcuts", true).commit()
        // The quotes inside the entry check escaping: JSONObject.quote turns Hello "AI" into
        // "Hello \"AI\"", the form the page is expected to be asked with.
        ConfigManage(app).shortcuts = JSONArray(listOf("Hello \"AI\""))
        val a = main().get()
        a.findViewById<View>(R.id.button_shortcuts).performClick()
        SettingsUi.idle()
        val sheet = a.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
        sheet.requireView().findViewById<RecyclerView>(R.id.recycler_view).getChildAt(0).performClick()
        val page = Page(a.findViewById(R.id.webview))
        page.answer("model-response-text').forEach", "null")
        page.answer("textContent=" + JSONObject.quote("Hello \"AI\""), "null")
        SettingsUi.idle()
        // The sheet must be gone once the pick reaches the page.
        assertNull(a.supportFragmentManager.findFragmentByTag(tag))
    }

    @Test
    fun shortcutsButtonFollowsSettingAfterReturningFromSettings() {
        val c = main()
        val button = c.get().findViewById<View>(R.id.button_shortcuts)
        // The setting is off by default, so the button starts hidden.
        assertEquals(View.GONE, button.visibility)
        SettingsUi.prefs.edit().putBoolean("conf.shortcuts", true).commit()
        // A full stop and restart, as on returning from the settings screen, must make the
        // activity read the setting again.
        c.pause().stop().restart().start().resume()
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        SettingsUi.idle()
        assertNotNull("sheet shown", c.get().supportFragmentManager.findFragmentByTag(tag))
        // After the process is killed, the restored main screen makes the sheet again.
        val saved = Bundle()
        c.saveInstanceState(saved).pause()
        // Built with no intent, setup(saved) restores its fragments; it is stored in main so
        // @After pauses this activity too.
        main = Robolectric.buildActivity(MainActivity::class.java).setup(saved)
        assertNotNull("sheet restored", main!!.get().supportFragmentManager.findFragmentByTag(tag))
    }

    @Test
    fun addShortcutAndPushItToTheLauncher() {
        val a = Robolectric.buildActivity(ActivityShortcuts::class.java, SettingsUi.entry("conf.edit.shotcuts")).setup().get()
        a.findViewById<View>(R.id.button_add).performClick()
        SettingsUi.enter("Weather")
        a.findViewById<View>(R.id.button_add).performClick()
        // The second add gets empty text, which the assertion below shows is not stored.
        SettingsUi.enter("")
        assertEquals("[\"Weather\"]", ConfigManage(app).shortcuts.toString())
        // Chooses the add item in row 0's context menu, which must push that entry as a dynamic
        // launcher shortcut.
        SettingsUi.context(a, SettingsUi.row(a, 0), R.menu.context_shortcuts, R.id.context_add_context)
        val s = ShortcutManagerCompat.getDynamicShortcuts(app).single()
        assertEquals("Weather", s.id)
        assertEquals(ComponentName(app, MainActivity::class.java), s.intent.component)
        assertEquals("dynamic-shortcuts", s.intent.action)
        assertEquals("Weather", s.intent.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(app.getString(R.string.dynamic_shortcut_added), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deleteRemovesEveryEqualEntry() {
        ConfigManage(app).shortcuts = JSONArray(listOf("a", "b", "a"))
        val a = Robolectric.buildActivity(ActivityShortcuts::class.java).setup().get()
        // Row 2 holds the second "a"; deleting it removes both equal entries, so matching is by
        // value and not by position, leaving one row.
        SettingsUi.context(a, SettingsUi.row(a, 2), R.menu.context_shortcuts, R.id.context_delete)
        assertEquals("[\"b\"]", ConfigManage(app).shortcuts.toString())
        assertEquals(1, a.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
