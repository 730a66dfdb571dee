/*
 * Reply to StartApi.login. data stays null unless it is assigned.
 */
package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseResponse

class LoginResponse : BaseResponse() {
    var data: DataDTO? = null

    class DataDTO {
        /**
         * book_balance, gender, is_vip, token_expire and total_book_balance are Ints starting at
         * 0. Every other field is a String starting empty.
         */
        var book_balance = 0
        var gender = 0
        var token = ""
        var id = ""
        var user_id = ""
        var nick_name = ""
        var is_vip = 0
        var wechat_unionid = ""
        var token_expire = 0
        var wechat_openid = ""
        var cover = ""
        var phone = ""
        var login_ip = ""
        var user_number = ""
        var total_book_balance = 0
        var uuid = ""
        var gmt_create = ""
        var create_time = ""
        var vip_effective_time = ""
        var vip_expire_time = ""
    }
}
