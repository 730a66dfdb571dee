/*
 * Room row for one cached book, keyed by book_id, holding the book's list details as text,
 * including the chapter count as a nullable string.
 */
package com.cyveto.baonovel.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A book whose chapters were cached, newest last. */
@Entity(tableName = "novel_cache")
class NovelCacheBean {
    @PrimaryKey
    var book_id: String = ""
    var book_name: String? = null
    var author_name: String? = null
    var book_brief: String? = null
    var book_cover: String? = null
    var update_time: String? = null
    var chapter_count: String? = null
    var chapter_new_name: String? = null
}
