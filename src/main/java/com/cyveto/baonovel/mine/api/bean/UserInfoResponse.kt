/*
 * Holds the user profile returned by MineApi.getInfo, with data null when absent. Every profile
 * field, including the VIP flag, balances and times, is typed as a string, so any numeric or
 * boolean use needs parsing; promotion nests a book and chapter id pair.
 */
package com.cyveto.baonovel.mine.api.bean

import com.cyveto.baonovel.base.BaseResponse

class UserInfoResponse : BaseResponse() {
    var data: UserInfoDTO? = null

    class UserInfoDTO {
        var promotion: PromotionDTO? = null
        var id: String = ""
        var nick_name: String = ""
        var  wechat_unionid: String =""
        var wechat_openid: String = ""
        var book_currency: String = ""
        var cover: String = ""
        var phone: String = ""
        var gender: String = ""
        var user_id: String = ""
        var user_number: String = ""
        var uuid: String = ""
        var gmt_create: String = ""
        var create_time: String = ""
        var vip_effective_time: String = ""
        var vip_expire_time: String = ""
        var is_vip: String = ""
        var book_balance: String = ""
        var total_book_balance: String = ""

    }

    class PromotionDTO {
        var book_id: String = ""
        var chapter_id: String = ""
    }
}
