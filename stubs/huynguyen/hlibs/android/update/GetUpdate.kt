// Stand-in for the huynguyen.hlibs library, written from the app's calls: update check.
// The update server is not here: "no update" unless latestVersion is newer than the app's version.
package huynguyen.hlibs.android.update

import android.app.Activity
import huynguyen.hlibs.android.systems.Systems

/**
 * latestVersion stands for the version the update server would report (null by default); only a
 * version newer than the app's versionName counts as an update.
 */
class GetUpdate {
    companion object {
        /**
         * The latest version the update server would report; null means it reports none.
         */
        var latestVersion: String? = null

        fun Build(): GetUpdate {
            return GetUpdate()
        }

        /**
         * Compares dotted versions part by part as numbers, a missing part counting as 0, e.g.
         * "1.1.92" < "1.1.100" and "1.2" == "1.2.0".
         */
        private fun isNewer(version: String, current: String): Boolean {
            val a = version.split(".").map { it.trim().toIntOrNull() ?: 0 }
            val b = current.split(".").map { it.trim().toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(a.size, b.size)) {
                val x = a.getOrElse(i) { 0 }
                val y = b.getOrElse(i) { 0 }
                if (x != y) return x > y
            }
            return false
        }
    }

    private var updateVersion: String? = null

    /**
     * Calls callback with true and the new version when latestVersion is newer than the app's
     * versionName, otherwise with false and null.
     */
    fun updateCheck(activity: Activity, callback: (Boolean?, String?) -> Unit) {
        val latest = latestVersion
        val current = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName ?: ""
        if (latest != null && isNewer(latest, current)) {
            updateVersion = latest
            callback(true, latest)
        } else {
            updateVersion = null
            callback(false, null)
        }
    }

    /**
     * The newer version found by the last updateCheck, or null.
     */
    fun getUpdateVersion(): String? {
        return updateVersion
    }

    /**
     * Opens the app's store page to get the update.
     */
    fun show(activity: Activity, appName: String, version: String?) {
        Systems.openPlayMarket(activity, activity.packageName)
    }
}
