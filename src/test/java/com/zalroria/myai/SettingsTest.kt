/*
 * Tests the settings screen and the lists it manages. SettingsUi holds the shared steps: opening
 * ActivityOptions with its FragmentSettings, clicking preferences, typing into input dialogs,
 * long-pressing list rows, and polling the looper until a condition holds. SettingsTest checks
 * that the toolbar reaches settings with every expected key, and that the language list and light
 * theme switch change AppCompatDelegate state. It also checks that store buttons open Play pages,
 * and that export and import move the shortcut and alias lists through a document supplied by the
 * content resolver shadow. Their outcomes are awaited with waitFor.
 */
package com.zalroria.myai

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.zalroria.myai.fragments.FragmentSettings
import com.zalroria.myai.ui.ActivityMessengerSelector
import com.zalroria.myai.ui.ActivityOptions
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** Shared steps of the settings, shortcuts and alias tests. */
internal object SettingsUi {
    /**
     * Getters, so every call reads the current test's application and preferences.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)

    /**
     * Runs every task queued on the main looper, so posted work such as dismissing a dialog
     * happens before the checks.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** ActivityOptions as the app starts it, and the FragmentSettings it hosts. */
    fun open(intent: Intent = Intent(app, ActivityOptions::class.java)): Pair<ActivityOptions, FragmentSettings> {
        val a = Robolectric.buildActivity(ActivityOptions::class.java, intent).setup().get()
        // The cast fails at once if the container holds a fragment other than FragmentSettings.
        return a to a.supportFragmentManager.findFragmentById(R.id.fragment_settings) as FragmentSettings
    }

    /** Clicks the settings entry [key] and returns the activity it starts. */
    fun entry(key: String): Intent {
        val (a, f) = open()
        f.findPreference<Preference>(key)!!.performClick()
        // Returns the intent instead of an activity, so callers can build the activity themselves,
        // as AliasTest does.
        return shadowOf(a).nextStartedActivity
    }

    /**
     * The latest dialog from any step; the cast fails if it is not an AppCompat AlertDialog.
     */
    fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Types [text] into the shown input dialog and presses OK. */
    fun enter(text: String) {
        val d = dialog()
        // The EditText is found by type, so the dialog's layout ids do not matter. After OK, idle
        // lets the save and the list refresh run.
        find(d.window!!.decorView, EditText::class.java)!!.setText(text)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun row(a: Activity, i: Int): View {
        // Idle first, so the RecyclerView has laid out its rows. i is a child index, which matches
        // the list position only while no rows have scrolled away.
        idle()
        return a.findViewById<RecyclerView>(R.id.recycler_view).getChildAt(i)
    }

    /** Long-presses [row], then picks [id] of the context menu [menu] as the activity gets it. */
    fun context(a: Activity, row: View, menu: Int, id: Int) {
        // The long press runs the row's own handling first. The item is then inflated from the
        // same menu resource through a PopupMenu and handed to onContextItemSelected, since
        // Robolectric does not show the context menu.
        row.performLongClick()
        val p = PopupMenu(a, row).apply { menuInflater.inflate(menu, this.menu) }
        a.onContextItemSelected(p.menu.findItem(id))
        idle()
    }

    /**
     * Gives the message of the latest dialog only while it is showing, so a dismissed dialog reads
     * as null.
     */
    fun message(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Up to 100 tries 50 ms apart, about five seconds, running the looper between tries. On
     * timeout it fails naming what was awaited.
     */
    fun waitFor(what: String, ok: () -> Boolean) {
        repeat(100) {
            if (ok()) return
            Thread.sleep(50)
            idle()
        }
        fail("Timed out waiting for $what")
    }

    /**
     * A depth-first search returning the first view of class c, the view itself included.
     */
    fun <T : View> find(v: View, c: Class<T>): T? = if (c.isInstance(v)) c.cast(v)
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), c) } }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private val app = SettingsUi.app
    /**
     * A new ConfigManage on each access, so reads see the stored values.
     */
    private val conf get() = ConfigManage(app)
    /**
     * The URI the content resolver shadow serves as the export target and the import source.
     */
    private val doc = Uri.parse("content://documents/myai.json")

    @Test
    fun toolbarOpensSettingsWithEveryKeyAndBackCloses() {
        val c = Robolectric.buildActivity(MainActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val main = c.get()
        // Drops the activities started at launch, so the next started one is the settings screen.
        shadowOf(main).clearNextStartedActivities()
        main.findViewById<MaterialToolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.action_settings, 0)
        // The main screen is paused, as when the settings screen covers it.
        c.pause()
        val (a, f) = SettingsUi.open(shadowOf(main).nextStartedActivity)
        listOf("conf.lang", "conf.gemsId", "conf.quickreply", "conf.autostart", "app.tts", "app.debug",
            "conf.shortcuts", "conf.enable.aialias", "conf.keep-session", "conf.allow-messenger")
            .forEach { assertNotNull(it, f.findPreference(it)) }
        f.findPreference<Preference>("conf.select_account")!!.performClick()
        assertEquals(ActivityMessengerSelector::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        // Back finishes the settings screen.
        a.onBackPressed()
        assertTrue(a.isFinishing)
    }

    @Test
    fun languageListSetsSummaryAndAppLocale() {
        val key = app.getString(R.string.conf_core_lang)
        // The stored "2" makes the list show the Vietnamese summary at open.
        SettingsUi.prefs.edit().putString(key, "2").commit()
        val list = SettingsUi.open().second.findPreference<ListPreference>(key)!!
        assertEquals(app.getString(R.string.core_vietnamese), list.summary)
        // Index 1 sets en-GB, index 2 sets vi, and index 0 clears the app locales to follow the
        // system. The stored value is the index as a string.
        for ((v, tag, summary) in listOf(Triple(1, "en-GB", R.string.core_english),
                Triple(2, "vi", R.string.core_vietnamese), Triple(0, "", R.string.core_follow_system))) {
            list.performClick()
            SettingsUi.idle()
            // The click uses list position v, so the entry order in the list must match these
            // indexes.
            SettingsUi.dialog().listView.performItemClick(null, v, v.toLong())
            SettingsUi.idle()
            assertEquals(app.getString(summary), list.summary)
            assertEquals(tag, AppCompatDelegate.getApplicationLocales().toLanguageTags())
            assertEquals("$v", SettingsUi.prefs.getString(key, null))
        }
    }

    @Test
    fun lightThemeSwitchForcesDayMode() {
        val key = app.getString(R.string.conf_set_light_theme)
        SettingsUi.open().second.findPreference<Preference>(key)!!.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // A new process starts at the default mode; the app's start applies the saved choice.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        (app as App).onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        // A second click turns the switch off and returns to following the system.
        SettingsUi.open().second.findPreference<Preference>(key)!!.performClick()
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun playStoreButtonsOpenStorePages() {
        val (a, f) = SettingsUi.open()
        // Each button opens a store URI whose id query parameter is the package to install or
        // update.
        mapOf("conf.tts" to "com.google.android.tts", "conf.search" to "com.google.android.googlequicksearchbox",
            "conf.webview" to "com.google.android.webview").forEach { (key, pkg) ->
            f.findPreference<Preference>(key)!!.performClick()
            val i = shadowOf(a).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertEquals(pkg, i.data!!.getQueryParameter("id"))
        }
    }

    @Test
    fun exportWritesBothListsToCreatedDocument() {
        conf.shortcuts = JSONArray(listOf("s1"))
        conf.alias = JSONArray(listOf("a1"))
        val (a, f) = SettingsUi.open()
        f.findPreference<Preference>("conf.button.export")!!.performClick()
        // Export asks for a new document first. The reply below returns the registered URI with
        // RESULT_OK.
        val req = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, req.action)
        val out = ByteArrayOutputStream()
        // Registered before the result arrives, so the app's write goes into this buffer.
        shadowOf(app.contentResolver).registerOutputStream(doc, out)
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent().setData(doc))
        SettingsUi.waitFor("export dialog") {
            SettingsUi.message() == app.getString(R.string.alias_and_shortcuts_export_success)
        }
        // Each list is written as a JSON string value, not as a nested array; for example,
        // "shortcuts" holds the text ["s1"].
        val json = JSONObject(out.toString("UTF-8"))
        assertEquals("[\"s1\"]", json.getString("shortcuts"))
        assertEquals("[\"a1\"]", json.getString("alias"))
    }

    @Test
    fun importReplacesBothListsAfterConfirm() {
        conf.shortcuts = JSONArray(listOf("old"))
        // The import file uses the export format, each list a string holding a JSON array. Both
        // stored lists are replaced by the imported ones.
        importFile("{\"shortcuts\":\"[\\\"n1\\\",\\\"n2\\\"]\",\"alias\":\"[\\\"m1\\\"]\"}")
        SettingsUi.waitFor("import dialog") { SettingsUi.message() == app.getString(R.string.file_import_success) }
        assertEquals("[\"n1\",\"n2\"]", conf.shortcuts.toString())
        assertEquals("[\"m1\"]", conf.alias.toString())
    }

    @Test
    fun importWithoutKeysShowsErrorAndKeepsLists() {
        conf.shortcuts = JSONArray(listOf("s1"))
        conf.alias = JSONArray(listOf("a1"))
        // A JSON object without either key shows the error toast, with no success dialog, and both
        // lists stay as they were.
        importFile("{\"other\":1}")
        SettingsUi.waitFor("error toast") {
            ShadowToast.getTextOfLatestToast() == app.getString(R.string.unknown_error_when_importing_data)
        }
        // A short wait and an idle give any late success dialog time to appear before the check
        // that none did.
        Thread.sleep(100)
        SettingsUi.idle()
        assertEquals(null, SettingsUi.message())
        assertEquals("[\"s1\"]", conf.shortcuts.toString())
        assertEquals("[\"a1\"]", conf.alias.toString())
    }

    private fun importFile(content: String) {
        val (a, f) = SettingsUi.open()
        f.findPreference<Preference>("conf.button.import")!!.performClick()
        // Import asks for confirmation first; the document picker opens only after OK.
        SettingsUi.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        SettingsUi.idle()
        val req = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, req.action)
        // The content is registered before the result, so the app can read it as soon as the URI
        // arrives.
        shadowOf(app.contentResolver).registerInputStream(doc, content.byteInputStream())
        shadowOf(a).receiveResult(req, Activity.RESULT_OK, Intent().setData(doc))
    }
}
