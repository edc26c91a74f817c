// Stand-in for the huynguyen.hlibs library, written from the app's calls:
// speech recognition through Android's SpeechRecognizer.
package huynguyen.hlibs.android.voice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/**
 * Hands each final and partial result list to onResults and onPartialResults, and each
 * SpeechRecognizer error code to onError. Create and use it on the main thread.
 */
class Voice(
    context: Context,
    val onResults: (ArrayList<out String>?) -> Unit,
    val onPartialResults: (ArrayList<out String>?) -> Unit,
    val onError: (Int) -> Unit
) {
    private val speechRecognizer: SpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(context)

    init {
        speechRecognizer.setRecognitionListener(object : RecognitionListener {
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}

            override fun onError(error: Int) {
                this@Voice.onError(error)
            }

            override fun onResults(results: Bundle?) {
                this@Voice.onResults(results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))
            }

            override fun onPartialResults(partialResults: Bundle?) {
                this@Voice.onPartialResults(partialResults?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION))
            }

            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
    }

    /**
     * Starts listening for free-form speech in the language given as a BCP 47 tag, e.g. "en-US".
     */
    fun start(languageTag: String) {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageTag)
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
        speechRecognizer.startListening(intent)
    }

    /**
     * Stops listening and releases the recognizer.
     */
    fun stopListen() {
        speechRecognizer.stopListening()
        speechRecognizer.destroy()
    }
}
