package model

/** A saved speech file of the Music folder, as FileUtils.listRecordings builds it. */
data class RecordingItem(
    var id: Int,
    var name: String,
    var size: String,
    var date: Long,
    var state: String
)
