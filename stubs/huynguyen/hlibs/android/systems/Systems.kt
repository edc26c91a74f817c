// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// install source, installed apps, store page and current time helpers.
package huynguyen.hlibs.android.systems

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

object Systems {
    /**
     * The current time in seconds since the epoch.
     */
    val intTimeSpan: Int
        get() = (System.currentTimeMillis() / 1000).toInt()

    /**
     * True when no store installed the app, i.e. the installer package name is null or empty.
     */
    fun isSideLoad(context: Context): Boolean {
        @Suppress("DEPRECATION")
        return context.packageManager.getInstallerPackageName(context.packageName).isNullOrEmpty()
    }

    /**
     * True when the package is installed on the device.
     */
    fun isAppInstalled(packageName: String, context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Opens the package's store page: market://details?id=... when an app handles it, otherwise
     * the https page on Google Play.
     */
    fun openPlayMarket(context: Context, packageName: String) {
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        if (intent.resolveActivity(context.packageManager) == null) {
            intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
        }
        context.startActivity(intent)
    }
}
