/*
 * Callbacks a text list calls: a tap on an info row, and a tap or long press on a saved text.
 */
package listeners

import android.view.View
import entity.TextEntity
import model.InfoModel

interface TextItemListener {
    fun onInfoClick(view: View, infoModel: InfoModel)

    fun onTextClick(view: View, textModel: TextEntity)

    fun onTextLongClick(view: View, textModel: TextEntity)
}
