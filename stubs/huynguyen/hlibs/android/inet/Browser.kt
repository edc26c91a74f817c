// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// opens web pages.
package huynguyen.hlibs.android.inet

import android.content.Context
import android.content.Intent
import android.net.Uri

object Browser {
    /**
     * Opens the URL in the browser with an ACTION_VIEW intent.
     */
    fun startTab(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
