/*
 * Response holding a chapter list in result and a message. Most ChapterDTO fields are non-null
 * strings that default to empty, but chapter_level and is_show may stay null.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

class ChapterResponse : BaseResponse() {

    class ChapterDTO {
        var chapter_level: String? = null //章节等级或层次
        var is_show: Int? = null
        var _id: String = ""
        var chapter_name: String = ""
        var words_count: String = ""
        var is_free: String = ""
        var uptime: String = ""
    }

    var result: List<ChapterDTO>? = null

    var message: String = ""

}
