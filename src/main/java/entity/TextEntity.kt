package entity

/** A saved text: a row of table_texts_room. */
data class TextEntity(
    var title: String,
    var detail: String,
    var createdOn: Long
) {
    var id: Int = 0
}
