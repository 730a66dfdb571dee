/*
 * Response with the string fields of a single recommended book, each defaulting to an empty
 * string.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

class BookcaseRecommendResponse : BaseResponse() {

    var book_id: String = ""
    var book_name: String = ""
    var title: String = ""
    var book_brief: String = ""
    var book_cover: String = ""
    var author_name: String = ""
}
