// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// context helpers.
package huynguyen.hlibs.android

import android.content.Context
import android.content.Intent
import android.os.Build

object HContext {
    /**
     * Starts the service; from Android O on it is started as a foreground service, which the SDK
     * requires for a service started from the background.
     */
    fun startBackgroudService(context: Context, intent: Intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }
}
