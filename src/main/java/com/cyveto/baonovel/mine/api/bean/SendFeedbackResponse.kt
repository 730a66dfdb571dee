/*
 * Holds the reply to posting feedback as a nullable list of messages; FeedbackDTO is also reused
 * by FeedbackResponse.
 */
package com.cyveto.baonovel.mine.api.bean

import com.cyveto.baonovel.base.BaseResponse

/**
 * 发送反馈
 */

class SendFeedbackResponse : BaseResponse() {

    var data: List<FeedbackDTO>? = null

    class FeedbackDTO {
        var send_id: String = ""
        var msg: String = ""
        var img: String = ""
        var create_time: String = ""
    }

}
