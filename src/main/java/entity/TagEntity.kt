package entity

/** A tag: a row of table_tags_room. */
data class TagEntity(
    var text: String,
    var createdOn: Long
) {
    var id: Int = 0
}
