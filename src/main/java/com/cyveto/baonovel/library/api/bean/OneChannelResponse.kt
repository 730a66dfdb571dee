/*
 * Holds a nullable list of channels, each with id, name and gender, plus a channel version string.
 */
package com.cyveto.baonovel.library.api.bean

import com.cyveto.baonovel.base.BaseResponse

/**
 * 频道结果
 */
class OneChannelResponse : BaseResponse() {

    var chan: List<ChanDTO>? = null
    var chan_version: String = ""

    class ChanDTO {
        var chan_id: String = ""
        var chan_name: String = ""
        var gender: String = ""
    }
}
