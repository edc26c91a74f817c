/*
 * Keeps app-wide settings in companion fields, loads them from the default shared preferences at
 * startup, writes each change back, and picks the AppCompat night mode from them. When the base
 * context is attached, MultiDex is installed and, if Systems.isSideLoad reports true, ACRA is set
 * up to send JSON crash reports by HTTP POST after a toast prompt. onCreate runs loadConfig before
 * updateDayNight because the night mode reads forceLight.
 */
package com.zalroria.myai

import android.app.ActivityOptions
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import huynguyen.hlibs.android.systems.Systems
import org.acra.config.httpSender
import org.acra.config.toast
import org.acra.data.StringFormat
import org.acra.ktx.initAcra
import org.acra.sender.HttpSender

class App : MultiDexApplication() {
    companion object{
        const val API = "https://notify.sample.example/"
        private var forceLight = false
        var requestFullscreen = false
        var folderId: Int = 1
        var tokenLogin = ""
        var pageItems = 10
        // ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS, added in API 36.
        private const val MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS = 3
        /**
         * Overwrites four fields. A missing key falls back to an empty token, no fullscreen, 10
         * page items and no forced light. folderId is never read from storage.
         */
        fun loadConfig(context: Context) {
            val sharedPref =PreferenceManager.getDefaultSharedPreferences(context)
            // A stored null becomes an empty string, so tokenLogin is never null.
            tokenLogin= sharedPref.getString("tokenLogin", "")?:""
            requestFullscreen= sharedPref.getBoolean("requestFullscreen", false)
            pageItems= sharedPref.getInt("pageItems", 10)
            forceLight= sharedPref.getBoolean("forceLight", false)
        }

        /**
         * The in-memory token changes at once, while the core-ktx edit block applies the write
         * asynchronously by default.
         */
        fun setSession(context: Context, token:String){
            tokenLogin=token
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putString("tokenLogin", tokenLogin)
            }
        }

        /**
         * The night mode is applied before the value is persisted, so the UI switches even if the
         * write is still pending.
         */
        fun setForceLight(context: Context, isLight: Boolean){
            forceLight=isLight
            updateDayNight()
            PreferenceManager.getDefaultSharedPreferences(context).edit {
                putBoolean("forceLight", forceLight)
            }
        }
        /**
         * Picks one of three modes. Forced light gives MODE_NIGHT_NO. Otherwise, below API 28 it
         * gives MODE_NIGHT_YES, and from 28 it follows the system. For example, API 27 with
         * forceLight false ends up dark.
         */
        private fun updateDayNight(){
            if (forceLight){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
            } else{
                if (Build.VERSION.SDK_INT<28){
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                }else{
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                }
            }
        }
        /**
         * Returns null below API 34. On 34 and 35 it allows background activity starts from a
         * pending intent. On 36 and above it uses the local constant.
         */
        private fun getSaveRequestOptionsBundle(): Bundle? {
            if (Build.VERSION.SDK_INT >= 34) {
                val options = ActivityOptions.makeBasic()
                if (Build.VERSION.SDK_INT >= 36) {
                    options.setPendingIntentBackgroundActivityStartMode(MODE_BACKGROUND_ACTIVITY_START_ALLOW_ALWAYS)
                } else {
                    options.pendingIntentBackgroundActivityStartMode =
                        ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED
                }
                return options.toBundle()
            } else {
                return null
            }
        }

    }
    override fun onCreate() {
        super.onCreate()
        loadConfig(this)
        // The saved light-mode choice, or below API 28 the dark default, is applied at startup.
        if (forceLight || Build.VERSION.SDK_INT<28){
            // On API 28+ with forceLight false this is skipped, so the default night mode stays
            // untouched.
            updateDayNight()
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super.attachBaseContext so the secondary dex files load before ACRA classes
        // are touched.
        MultiDex.install(this)
        // Initializing here, before onCreate, lets ACRA capture crashes that happen in onCreate.
        if (Systems.isSideLoad(base)) initAcra {
            //core configuration:
            buildConfigClass = BuildConfig::class.java
            reportFormat = StringFormat.JSON
            toast {
                // getString works here only because super.attachBaseContext has already given the
                // Application its resources.
                text = getString(R.string.msg_acra_comment_prompt)
            }
            httpSender {
                uri = "https://acra.sample.example/"
                httpMethod = HttpSender.Method.POST
            }
        }
    }
}
