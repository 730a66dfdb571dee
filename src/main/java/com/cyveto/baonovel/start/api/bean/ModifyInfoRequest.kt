/*
 * Body for StartApi.modifyInfo, carrying only an optional read duration string.
 */
package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseRequest

class ModifyInfoRequest : BaseRequest() {

    var read_duration: String? = null

}
