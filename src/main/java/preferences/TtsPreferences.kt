package preferences

import android.speech.tts.TextToSpeech

/**
 * Settings held in memory: those a database upgrade carries over from the old settings tables,
 * and the results of the engine's last setPitch / setSpeechRate.
 */
class TtsPreferences {
    companion object {
        var hasSavedSettings = false
        var previousDatabaseVersion = 0
        var pitch = 0f
        var speed = 0f
        var language = ""
        var lastText = ""
        var awake = ""
        var hardPlay = ""
        var fontSize = 0
        var pitchResult = TextToSpeech.ERROR
        var speedResult = TextToSpeech.ERROR
    }
}
