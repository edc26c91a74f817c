/*
 * Wraps the app's default SharedPreferences as typed properties for language, shortcut and alias
 * lists, sessions, text-to-speech and messenger settings. Every getter reads the stored value
 * again on each access, so nothing is cached in this object. Every setter writes straight back
 * through an edit block. The two lists are stored as JSON array strings and parsed into a fresh
 * JSONArray on each read.
 */
package com.zalroria.myai

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager
import org.json.JSONArray

class ConfigManage(context: Context) {

    /**
     * Preference keys used by the properties below; changing one of these strings makes the
     * matching property read a different stored entry.
     */
    companion object {
        val key_enable_shortcut = "conf.shortcuts"
        val key_enable_alias = "conf.enable.aialias"
        val key_list_alias = "conf.list.alias"
        val key_keep_session = "conf.keep-session"
        val key_last_session = "conf.last-session"
        val key_is_allow_send_mess = "conf.allow-messenger"
        val key_user_messenger = "conf.key_user_messenger"
    }

    /**
     * Uses the context's default preferences file, so these values share that file with anything
     * else that reads the default preferences.
     */
    var pref: SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * getString can still return null for a stored null, so the elvis operator keeps the result
     * non-null.
     */
    val language get() = pref.getString("conf.lang", "en-US") ?: "en-US"

    val gemsId get() = pref.getString("conf.gemsId", "https://gemini.google.com/app") ?: "https://gemini.google.com/app"

    val quickReply get() = pref.getBoolean("conf.quickreply", true)
    val autoStart get() = pref.getBoolean("conf.autostart", false)


    var tts: Boolean
        get() = pref.getBoolean("app.tts", false)
        set(value) {
            // The core-ktx edit block applies the change without blocking, and later reads in the
            // same process already see the new value.
            pref.edit {
                putBoolean("app.tts", value)
            }
        }

    val appDebug get() = pref.getBoolean("app.debug", true)

    /**
     * Each read builds a new JSONArray, so changing the returned array in place is not saved until
     * it is assigned back here. A stored string that is not a valid JSON array makes the getter
     * throw JSONException.
     */
    var shortcuts : JSONArray
        get() = JSONArray(pref.getString("conf.list.shotcuts", "[]") ?: "[]")
        set(value) {
            pref.edit {
                putString("conf.list.shotcuts", value.toString())
            }
        }
    val isEnableShortcuts get() = pref.getBoolean(key_enable_shortcut, false)

    val isAllowSendMess get() = pref.getBoolean(key_is_allow_send_mess, false)
    var userMessenger : String
        get() = pref.getString(key_user_messenger, "") ?: ""
        set(value) {
            pref.edit {
                putString(key_user_messenger, value)
            }
        }

    var alias : JSONArray
        get() = JSONArray(pref.getString(key_list_alias, "[]") ?: "[]")
        set(value) {
            pref.edit {
                putString(key_list_alias, value.toString())
            }
        }

    val isEnableAlias get() = pref.getBoolean(key_enable_alias, false)

    val isKeepSession get() = pref.getBoolean(key_keep_session, false)

    /**
     * Has a setter, unlike isKeepSession, so callers can record the current session whenever it
     * changes.
     */
    var preSession : String
        get() = pref.getString(key_last_session, "") ?: ""
        set(value) {
            pref.edit {
                putString(key_last_session, value)
            }
        }
}
