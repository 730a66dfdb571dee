package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

/** Books whose name matches the typed text (v1/book/tip). */
class SearchResultKeyResponse : BaseResponse() {
    var data: List<DataDTO>? = null

    class DataDTO {
        var book_id: String = ""
        var book_name: String = ""
        var author_name: String? = null
    }
}
