// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// the main screen's base activity (permissions, exemption screens, activity results).
package huynguyen.hlibs.android.activity

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import huynguyen.hlibs.java.A

open class HMainActivity : HActivity() {
    private var permissionsCallback: Runnable? = null
    private var requestedPermissions: Array<String> = arrayOf()
    private var launchResult: A<Intent?>? = null

    // Both launchers are registered as field initializers, before the activity is started.
    private val permissionsLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            if (isAllGranted(requestedPermissions)) {
                permissionsCallback?.run()
            }
        }

    /**
     * Launches an activity and hands its result data to the callback set by setLaunchResult.
     */
    val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            launchResult?.a(result.data)
        }

    /**
     * Runs callback once every permission is granted: at once when they already are, otherwise
     * after the user answers the request.
     */
    fun setPermissions(permissions: Array<String>, callback: Runnable) {
        if (isAllGranted(permissions)) {
            callback.run()
            return
        }
        requestedPermissions = permissions
        permissionsCallback = callback
        permissionsLauncher.launch(permissions)
    }

    private fun isAllGranted(permissions: Array<String>): Boolean {
        return permissions.all {
            ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    fun setLaunchResult(callback: A<Intent?>) {
        launchResult = callback
    }

    /**
     * Opens the system screen that exempts the app from battery optimization, unless it already is.
     */
    fun requestBatteryOptimization() {
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
            startActivity(
                Intent(
                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                    Uri.parse("package:$packageName")
                )
            )
        }
    }

    /**
     * Opens the system screen that allows drawing over other apps, unless it is already allowed.
     */
    fun requestOverlay() {
        if (!Settings.canDrawOverlays(this)) {
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
            )
        }
    }
}
