package androidutil

import android.content.Intent
import android.speech.RecognizerIntent

object SpeechRecognition {
    /**
     * The recognised phrases come back in the result's RecognizerIntent.EXTRA_RESULTS.
     */
    fun createIntent(): Intent {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        return intent
    }
}
