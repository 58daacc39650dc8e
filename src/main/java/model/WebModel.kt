package model

import java.io.Serializable

/** A web page to show: passed to WebPageActivity under "agr_web_model". */
data class WebModel(
    val id: Int,
    val title: String,
    val url: String
) : Serializable
