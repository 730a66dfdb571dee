/*
 * A row of the scrolling reader list; chapterId ties each row, title or text, to its chapter.
 */
package com.cyveto.baonovel.reader.bean

/** A row of the scrolling reader: a chapter title row (content null) or one line of text. */
class ScrollReadBean {
    var chapterId: String? = null
    var title: String? = null
    /** Title of the chapter the row belongs to, shown in the header. */
    var showTitle: String? = null
    var content: String? = null
}
