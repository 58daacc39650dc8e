package model

/** One row of the settings list. */
data class SettingModel(
    val id: Int,
    val title: String,
    val subtitle: String,
    var checked: Boolean
)
