/*
 * Holds the book detail response: one nullable result with the book's metadata and an optional
 * chapter list.
 */
package com.cyveto.baonovel.library.api.bean

import com.cyveto.baonovel.base.BaseResponse

class BookDetailsResponse : BaseResponse() {
    /**
     * Starts as null and stays null unless the response fills it, so callers check it before
     * reading fields.
     */
    var result: BookDetailsDTO? = null

    /**
     * Every field defaults to an empty string, so an absent value reads as an empty string rather
     * than null. Counts and ids are text too and must be parsed before any arithmetic.
     */
    class BookDetailsDTO {
        var book_id: String = ""
        var author_name: String = ""
        var book_brief: String = ""
        var book_cover: String = ""
        var book_is_action: String = ""
        var book_level: String = ""
        var book_logo: String = ""
        var book_name: String = ""
        var book_actors: String = ""
        var book_path: String = ""
        var content: String = ""
        var subhead: String = ""
        var book_read_num: String = ""
        var book_word_num: String = ""
        var category_id: String = ""
        var chapter_count: String = ""// 章节总数
        var word_coin: String = ""
        var chapter_new_name: String = ""
        var gender: String = ""
        var is_delete: String = ""
        var pay_start_cid: String = ""
        var pay_type: String = ""
        var source_id: String = ""
        var update_time: String = ""
        var category_name: String = ""
        var chapter_new_id: String = ""
        var chapters: List<ChaptersDTO>? = null

        /**
         * One entry per chapter; is_free and words_count are strings like the book fields above.
         */
        class ChaptersDTO {
            var _id: String = ""
            var chapter_name: String = ""
            var chapter_level: String = ""
            var words_count: String = ""
            var is_free: String = ""
        }
    }
}
