package com.quadetec.talk.components

import java.text.DecimalFormat

/** Formats a file size given in KB: 512 gives "512 KB", 1536 gives "1.5 MB". */
class FileSizeFormatter {

    fun format(size: Float): String {
        val units = arrayOf("KB", "MB", "GB")
        var value = size
        var unit = 0
        while (value >= 1024f && unit < units.size - 1) {
            value /= 1024f
            unit++
        }
        return DecimalFormat("#,##0.#").format(value.toDouble()) + " " + units[unit]
    }
}
