/*
 * Holds the feedback list reply; data may be null, and its messages reuse SendFeedbackResponse's
 * FeedbackDTO shape.
 */
package com.cyveto.baonovel.mine.api.bean

import com.cyveto.baonovel.base.BaseResponse
import com.cyveto.baonovel.mine.api.bean.SendFeedbackResponse.FeedbackDTO

class FeedbackResponse : BaseResponse() {
    var data: FeedbackData? = null

    class FeedbackData {
        var total_pn: Int = 0
        var msg_list: List<FeedbackDTO>? = null
    }
}
