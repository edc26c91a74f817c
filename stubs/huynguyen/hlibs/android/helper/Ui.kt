// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// main-thread and toast helpers.
package huynguyen.hlibs.android.helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast as AndroidToast

object Ui {
    /**
     * Runs the runnable on the main thread, posted to the main Looper.
     */
    fun r(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    /**
     * Shows a short toast; call it on the main thread.
     */
    fun Toast(context: Context, text: String) {
        AndroidToast.makeText(context, text, AndroidToast.LENGTH_SHORT).show()
    }

    /**
     * Shows a short toast from any thread.
     */
    fun showUiToast(context: Context, text: String) {
        r { Toast(context, text) }
    }
}
