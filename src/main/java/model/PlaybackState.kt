package model

import com.google.android.exoplayer2.ExoPlayer

/** Playback state shared by the player screens: progress, state, recording and its player. */
class PlaybackState {
    var progress: Int = 0
    var state: String? = null
    var recording: RecordingItem? = null
    var player: ExoPlayer? = null
}
