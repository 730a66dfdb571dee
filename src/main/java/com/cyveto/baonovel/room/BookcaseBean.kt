/*
 * Room row for a shelf book keyed by book_id, also used as the model of a shelf grid cell; the
 * @Ignore fields are cell state and are never stored.
 */
package com.cyveto.baonovel.room

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A book on the shelf; also parsed by Gson from the shelf history. */
@Entity(tableName = "bookcase")
class BookcaseBean {
    @PrimaryKey
    var book_id: String = ""
    var book_name: String? = null
    var author_name: String? = null
    var book_brief: String? = null
    var book_cover: String? = null
    var update_time: String? = null
    /**
     * Non-null text; empty until a value is set.
     */
    var chapter_count: String = ""
    var chapter_new_name: String? = null
    var pay_type: String? = null
    var book_is_action: String? = null
    var read_chapter_name: String? = null
    /** 0-based position of the chapter last read. */
    var chapter_id: String? = null

    /** The "add a book" cell of the shelf. */
    @Ignore
    var isAdd: Boolean = false
    @Ignore
    var isSelect: Boolean = false
    /** Column of the cell in the shelf grid. */
    @Ignore
    var position: Int = 0
}
