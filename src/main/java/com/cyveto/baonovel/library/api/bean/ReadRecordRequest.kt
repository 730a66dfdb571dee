/*
 * Names a book and chapter; both are null until set.
 */
package com.cyveto.baonovel.library.api.bean

import com.cyveto.baonovel.base.BaseRequest

/**
 * 阅读记录请求
 */
class ReadRecordRequest : BaseRequest() {

    var book_id: String? = null
    var chapter_id: String? = null
}
