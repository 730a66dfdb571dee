/*
 * Response carrying a list of BookDTO, null when the data is absent.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.library.bean.BookDTO

class BookRecommendResponse : BaseResponse() {

    var data: List<BookDTO>? = null

}
