package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

/** One entry of the decoded hot-search list. */
class SearchRecommendResponse : BaseResponse() {
    var book_id: String = ""
    var book_name: String = ""
    var author_name: String = ""
    var book_cover: String = ""
}
