// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// opens web pages.
package huynguyen.hlibs.android.inet

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object Browser {
    /**
     * Opens the URL in the browser with an ACTION_VIEW intent.
     */
    fun startTab(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
