/*
 * Holds one book entry of a channel list, every field a string that starts empty, including the
 * read and word counts.
 */
package com.cyveto.baonovel.library.api.bean

import com.cyveto.baonovel.base.BaseResponse

/**
 * 频道列表子项
 */
class ChannelMoreListResponse : BaseResponse() {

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
