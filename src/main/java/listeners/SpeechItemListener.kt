/*
 * Callbacks a speech list calls: a tap on an info row, on a recording, or on its menu.
 */
package listeners

import android.view.View
import model.InfoModel
import model.RecordingItem

interface SpeechItemListener {
    fun onInfoItemClick(view: View, infoModel: InfoModel)

    fun onSpeechItemClick(view: View, speechModel: RecordingItem)

    fun onSpeechMenuClick(view: View, speechModel: RecordingItem)
}
