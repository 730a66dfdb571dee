/*
 * Response with browsing history as BookcaseBean rows, null when absent.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.room.BookcaseBean

class HistoryResponse : BaseResponse() {

    var data: List<BookcaseBean>? = null
}
