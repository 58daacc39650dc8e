package model

/** A placeholder row of a list: its message, a subtitle and an icon. */
data class InfoModel(
    val id: Int,
    val message: String,
    val subtitle: String,
    val icon: Int
)
