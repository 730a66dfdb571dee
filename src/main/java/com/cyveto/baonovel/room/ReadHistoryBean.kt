/*
 * Room row for one book the user read, keyed by book_id, with its list details, pay type and the
 * name of the chapter last read.
 */
package com.cyveto.baonovel.room

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A book the user opened, newest last. */
@Entity(tableName = "read_history")
class ReadHistoryBean {
    @PrimaryKey
    var book_id: String = ""
    var book_name: String? = null
    var author_name: String? = null
    var book_brief: String? = null
    var book_cover: String? = null
    var update_time: String? = null
    var chapter_count: String = ""
    var chapter_new_name: String? = null
    var pay_type: String = ""
    var read_chapter_name: String? = null

    /** Whether the book is on the shelf; worked out when the list is shown. */
    @Ignore
    var collected: Boolean = false
}
