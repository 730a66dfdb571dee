/*
 * Gson target for the agreement list, where each entry is a display name and the page url it
 * opens.
 */
package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseResponse

/** The agreements (user, privacy, VIP) with their web pages. */
class ProtocolResponse : BaseResponse() {
    var data: List<DataDTO>? = null

    class DataDTO {
        var name: String = ""
        var url: String = ""
    }
}
