package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseResponse

class AppVersionResponse : BaseResponse() {
    /**
     * id
     * url : 下载地址
     * app_id : APPID
     * channel : 渠道名称
     * is_force : 是否强制更新 1是 0否
     * create_time : 创建时间
     * version : 当前版本
     * msg : 更新说明
     * force_version : 最低可升级版本
     */
    var data: AppVersionDTO? = null

    /**
     * Every field is a String defaulting to "", so is_force is compared as text and a missing
     * field reads as empty.
     */
    class AppVersionDTO {
        var id = ""
        var url = ""
        var app_id = ""
        var channel = ""
        var is_force = ""
        var create_time = ""
        var version = ""
        var msg = ""
        var force_version = ""
    }
}
