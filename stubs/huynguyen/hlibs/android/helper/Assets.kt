// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// stream reading helper.
package huynguyen.hlibs.android.helper

import java.io.InputStream

object Assets {
    /**
     * Reads the whole stream as UTF-8 text. The stream is left open for the caller to close.
     */
    fun readInputStream(inputStream: InputStream): String {
        return inputStream.bufferedReader(Charsets.UTF_8).readText()
    }
}
