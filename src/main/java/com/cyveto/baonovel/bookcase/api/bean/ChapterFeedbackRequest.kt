/*
 * Request body for chapter error reports: book, chapter and report type codes.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseRequest

class ChapterFeedbackRequest : BaseRequest() {
    var book_id: Int = 0
    var chapter_id: Int = 0
    var report_type: List<Int> = listOf()

}
