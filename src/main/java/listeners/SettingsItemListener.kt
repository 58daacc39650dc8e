/*
 * Callbacks a settings list calls on a tap: a setting row with its switch, or an info row.
 */
package listeners

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import model.InfoModel
import model.SettingModel

interface SettingsItemListener {
    fun onSettingClicked(view: View, settingModel: SettingModel, aSwitch: SwitchCompat)

    fun onInfoClicked(view: View, infoModel: InfoModel)
}
