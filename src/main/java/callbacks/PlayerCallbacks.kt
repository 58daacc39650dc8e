package callbacks

import com.google.android.exoplayer2.ExoPlayer

/** What AudioPlayerService tells its bound screen. */
interface PlayerCallbacks {
    fun onStateChanged(state: String)

    fun onSpeechDataReady(player: ExoPlayer?)
}
