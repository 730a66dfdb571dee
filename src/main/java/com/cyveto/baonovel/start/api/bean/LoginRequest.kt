/*
 * Body sent by StartApi.login. Every field is a nullable String that starts unset, including flags
 * and times.
 */
package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseRequest

class LoginRequest : BaseRequest() {

    var login_type: String? = null
    var vip_expire_time: String? = null
    var guest_id: String? = null
    /**sms_code 验证码*/
    var sms_code: String? = null
    var user_id: String? = null
    var wechat_openid: String? = null
    /**sms	短信内容*/
    var sms: String? = null
    var wechat_unionid: String? = null
    /**
     * is_vip is sent as a String here, while LoginResponse reads it as an Int.
     */
    var is_vip: String? = null
    /**user_number		#小说用户id*/
    var user_number: String? = null
    var create_time: String? = null
    var vip_effective_time: String? = null
    var gmt_create: String? = null
    /**phone	手机号*/
    var phone: String? = null

}
