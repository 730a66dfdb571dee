/*
 * Response wrapper whose payload arrives as one string, empty by default.
 */
package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseResponse

class Des3Bean : BaseResponse() {

    var data: String = ""

}
