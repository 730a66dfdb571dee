/*
 * Upload reply; object is backquoted because it is a Kotlin keyword.
 */
package com.cyveto.baonovel.mine.api.bean

import com.cyveto.baonovel.base.BaseResponse

class UploadImgResponse:BaseResponse() {
    var data:UploadImgDTO?=null
    class UploadImgDTO{
        var `object`:String?=null
        var url:String?=null
    }
}
