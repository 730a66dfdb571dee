/*
 * Plain book record with the same empty-string fields as ChannelMoreListResponse, but without the
 * BaseResponse base.
 */
package com.cyveto.baonovel.library.bean

class BookDTO {
    var book_id = ""
    var book_read_num = ""
    var book_word_num = ""
    var book_logo = ""
    var book_tags = ""
    var book_name = ""
    var book_brief = ""
    var author_name = ""
    var book_cover = ""
    var chapter_new_name = ""
    var chapter_new_id = ""
    var book_is_action = ""
    var category_id = ""
    var category_name = ""
}
