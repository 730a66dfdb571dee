/*
 * Flat response with one book's details. isJoin is its only Boolean field and defaults to false,
 * while every other field is a string that defaults to empty, so a missing value reads as ""
 * rather than null.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

class RecommendBookResponse : BaseResponse() {
    var isJoin = false
    var book_id: String = ""
    var book_read_num: String = ""
    var book_word_num: String = ""
    var book_logo: String = ""
    var book_tags: String = ""
    var book_name: String = ""
    var book_brief: String = ""
    var author_name: String = ""
    var book_cover: String = ""
    var update_time: String = ""
    var chapter_count: String = ""
    var chapter_new_name: String = ""
    var chapter_new_id: String = ""
    var book_is_action: String = ""
    var category_id: String = ""
    var category_name: String = ""
}
