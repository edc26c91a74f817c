/*
 * Builds the settings screen from a preference XML: the language list and light-theme switch apply
 * changes at once, and keyed buttons open store pages, other screens, or the import and export
 * flows. Import and export each take two steps: the method first stores a handler in the matching
 * lateinit field, then launches a document picker. The launcher, registered at construction, hands
 * the picked URI as text to that handler. The handler does the file and JSON work on a new thread,
 * then shows either an error toast or a success dialog.
 */
package com.zalroria.myai.fragments

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.preference.ListPreference
import androidx.preference.PreferenceManager
import androidx.preference.SwitchPreference
import com.zalroria.myai.App
import com.zalroria.myai.ConfigManage
import com.zalroria.myai.R
import com.zalroria.myai.ui.ActivityAlias
import com.zalroria.myai.ui.ActivityMessengerSelector
import com.zalroria.myai.ui.ActivityShortcuts
import huynguyen.hlibs.android.activity.HPreferenceFragment
import huynguyen.hlibs.android.dialog.InputDialog
import huynguyen.hlibs.android.helper.Assets
import huynguyen.hlibs.android.helper.Ui
import huynguyen.hlibs.android.systems.Systems
import huynguyen.hlibs.java.A
import org.json.JSONArray
import org.json.JSONObject

class FragmentSettings : HPreferenceFragment() {
    lateinit var saveFileCallBack: A<String>
    /**
     * Registered as a property initializer, which runs during construction, because the Activity
     * Result API requires registration before the fragment is started.
     */
    val saveFileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                // If the fragment was recreated while the picker was open, the field is unset and
                // the result is dropped instead of throwing.
                if (data != null && this::saveFileCallBack.isInitialized) {
                    // The URI goes on as text, and the handler turns it back with Uri.parse.
                    saveFileCallBack.a("${data.data}")
                }
            }
        }
    lateinit var openFileCallBack: A<String>
    val openFileLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data: Intent? = result.data
                if (data != null && this::openFileCallBack.isInitialized) {
                    openFileCallBack.a("${data.data}")
                }
            }
        }
    /**
     * Created in onCreatePreferences, so the import and export handlers read it only after the
     * screen has been built.
     */
    lateinit var configManage: ConfigManage

    /**
     * Left empty; this screen reacts to changes through the per-preference listeners set in
     * onCreatePreferences.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {}

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        configManage = ConfigManage(requireContext())
        addPreferencesFromResource(R.xml.settings)
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())
        // The stored value is the list's entry value; with nothing stored it reads "0", which
        // falls to the follow-system summary below, while "2" shows the Vietnamese label.
        val lang = sharedPreferences.getString(getString(R.string.conf_core_lang), "0") ?: "0"
        // The not-null assertion makes the settings XML containing this key a precondition of
        // opening the screen.
        val listPreference =
            findPreference<ListPreference>(getString(R.string.conf_core_lang))!!
        listPreference.summary = when (lang) {
            "1" -> getString(R.string.core_english)
            "2" -> getString(R.string.core_vietnamese)
            else -> getString(R.string.core_follow_system)
        }
        // Returning true lets the preference persist newValue; choosing "1" applies en-GB, and any
        // value other than "1" or "2" sets an empty locale list, which goes back to the system
        // locales.
        listPreference.setOnPreferenceChangeListener { _, newValue ->
            listPreference.summary = when (newValue) {
                "1" -> {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("en-GB"))
                    getString(R.string.core_english)
                }

                "2" -> {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.forLanguageTags("vi"))
                    getString(R.string.core_vietnamese)
                }

                else -> {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
                    getString(R.string.core_follow_system)
                }
            }
            true
        }
        // With the safe call, no listener is set if the XML has no such switch; newValue is cast
        // to Boolean, the value type of a SwitchPreference.
        findPreference<SwitchPreference>(getString(R.string.conf_set_light_theme))?.setOnPreferenceChangeListener { _, newValue ->
            App.setForceLight(requireContext(), newValue as Boolean)
            true
        }
        // Each of these three buttons opens the store page for the given package id.
        this.registerButton("conf.tts") {
            Systems.openPlayMarket(requireContext(), "com.google.android.tts")
        }
        this.registerButton("conf.search") {
            Systems.openPlayMarket(requireContext(), "com.google.android.googlequicksearchbox")
        }
        this.registerButton("conf.webview") {
            Systems.openPlayMarket(requireContext(), "com.google.android.webview")
        }
        this.registerButton("conf.edit.shotcuts") {
            // A click that arrives while the fragment is detached is ignored rather than making
            // requireContext throw.
            if (context != null) {
                startActivity(Intent(requireContext(), ActivityShortcuts::class.java))
            }
        }
        this.registerButton("conf.select_account") {
            if (context != null) {
                startActivity(Intent(requireContext(), ActivityMessengerSelector::class.java))
            }
        }
        this.registerButton("conf.edit.aialias") {
            if (context != null) {
                startActivity(Intent(requireContext(), ActivityAlias::class.java))
            }
        }
        this.registerButton("conf.button.export") {
            if (context != null) {
                exportData()
            }
        }
        this.registerButton("conf.button.import") {
            if (context != null) {
                // The import overwrites the stored data, so importData runs only after the user
                // confirms this dialog.
                InputDialog.Confirm(
                    requireContext(),
                    getString(R.string.entering_data_will_delete),
                ) {
                    this.importData()
                }
            }
        }
    }

    private fun importData() {
        // The handler is stored before the picker launches so it exists when the result returns.
        openFileCallBack = A {
            Thread {
                // Opening and reading the file fail into the same catch as parsing.
                try {
                    val inputStream =
                        requireContext().contentResolver.openInputStream(Uri.parse(it))
                    inputStream?.let { stream ->
                        // use closes the stream once its content is read, or when the read fails,
                        // before parsing, so a parse failure cannot leave it open.
                        val content = stream.use { Assets.readInputStream(stream) }
                        // The file must hold one JSON object whose values are arrays written as
                        // strings, the shape exportData produces, e.g.
                        // {"shortcuts":"[...]","alias":"[...]"}.
                        val jsonObject = JSONObject(content)
                        val alias = jsonObject.optString("alias") ?: "[]"
                        val shortcut = jsonObject.optString("shortcuts") ?: "[]"
                        // alias is assigned before shortcuts is parsed, so an invalid shortcuts
                        // value throws into the catch with the new aliases already stored.
                        configManage.apply {
                            this.alias = JSONArray(alias)
                            this.shortcuts = JSONArray(shortcut)
                        }
                    }
                } catch (e: Exception) {
                    Ui.showUiToast(
                        requireContext(),
                        getString(R.string.unknown_error_when_importing_data)
                    )
                    // A failed import shows only the error, not the success dialog.
                    return@Thread
                }

                Ui.r {
                    InputDialog.Show(
                        requireContext(),
                        getString(R.string.import_success),
                        getString(R.string.file_import_success)
                    )
                }
            }.start()
        }
        val intent: Intent =
            Intent().addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .setAction(Intent.ACTION_OPEN_DOCUMENT)
        openFileLauncher.launch(intent)
    }

    private fun exportData() {
        saveFileCallBack = A {
            Thread {
                // Each array is stored as its string form, which importData parses back with
                // JSONArray.
                val exportJson = JSONObject().apply {
                    put("shortcuts", configManage.shortcuts.toString())
                    put("alias", configManage.alias.toString())
                }
                try {
                    // The URI is the document the user just created in the save picker.
                    val outputStream =
                        requireContext().contentResolver.openOutputStream(Uri.parse(it))
                    // use closes the stream also when the write fails.
                    outputStream?.use { stream ->
                        stream.write(exportJson.toString().toByteArray(Charsets.UTF_8))
                    }
                } catch (e: Exception) {
                    Ui.showUiToast(
                        requireContext(),
                        getString(R.string.unknown_error_when_exporting_data)
                    )
                    // As in importData, a failure returns before the success dialog.
                    return@Thread
                }
                Ui.r {
                    InputDialog.Show(
                        requireContext(),
                        getString(R.string.export_success),
                        getString(R.string.alias_and_shortcuts_export_success)
                    )
                }
            }.start()
        }
        // EXTRA_TITLE only suggests the name, built from Systems.intTimeSpan; the user can change
        // it in the picker.
        val intent: Intent =
            Intent().addCategory(Intent.CATEGORY_OPENABLE).setType("text/json")
                .putExtra(Intent.EXTRA_TITLE, "MyAI${Systems.intTimeSpan}.json")
                .setAction(Intent.ACTION_CREATE_DOCUMENT)
        saveFileLauncher.launch(intent)
    }
}
