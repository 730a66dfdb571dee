/*
 * Server answer to the app check: data holds the verdict, plus the text and page that a refusal
 * popup uses.
 */
package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseResponse

class VerifyResponse : BaseResponse() {
    var data: DataDTO? = null

    class DataDTO {
        /** 0 = refused. */
        var verify: Int = 0
        /** Text shown on refusal. */
        var dec: String? = null
        /** Page opened from the refusal popup. */
        var url: String = ""
    }
}
