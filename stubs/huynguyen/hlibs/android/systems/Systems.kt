// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// install source, installed apps, store page and current time helpers.
package huynguyen.hlibs.android.systems

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build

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
        val packageManager = context.packageManager
        val installer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                packageManager.getInstallSourceInfo(context.packageName).installingPackageName
            } catch (e: PackageManager.NameNotFoundException) {
                // No install source recorded: the older API's installer name is used.
                @Suppress("DEPRECATION")
                packageManager.getInstallerPackageName(context.packageName)
            }
        } else {
            @Suppress("DEPRECATION")
            packageManager.getInstallerPackageName(context.packageName)
        }
        return installer.isNullOrEmpty()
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
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
