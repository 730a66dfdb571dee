package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

/** Search result (v1/book/list): the matching books, then recommendations. */
class SearchResultResponse : BaseResponse() {
    var data: SearchResultDTO? = null

    class SearchResultDTO {
        var book: List<BookDTO> = listOf()
        var recommend: List<BookDTO> = listOf()

        class BookDTO {
            var book_id: String = ""
            var book_cover: String = ""
            var book_name: String = ""
            var author_name: String = ""
            var book_brief: String = ""
            /** "1" = finished. */
            var book_is_action: String? = null
            var category_name: String? = null
        }
    }
}
