/*
 * Plain classes that Gson fills from the ad JSON, where field names are the JSON keys, so renaming
 * one drops its value. AdverDTO holds the app ids per ad network. PositionDTO maps each ad slot to
 * an AdDTO, and each AdListDTO is one configured ad that conversionData turns into a stored row.
 * The classes have no-arg constructors, so non-null fields keep their Kotlin defaults when a key
 * is missing.
 */
package com.cyveto.baonovel.start.api.bean

/**
 * Decoded payload of the ad file zyxs/v2/ad/bigelansejdxs-<version>-<channel>.json.
 */
class AdResponse {
    /** SDK app ids by ad network. */
    var adver: AdverDTO? = null
    /** Ads by position; a missing position has no ads. */
    var position: PositionDTO? = null

    class AdverDTO {
        var youlianghui: AppDTO? = null
        var chuanshanjia: AppDTO? = null
        var gromore: GromoreDTO? = null

        class AppDTO {
            var app_id: String? = null
        }

        /**
         * Unlike the other networks, this one also carries a rit besides its app id.
         */
        class GromoreDTO {
            var app_id: String? = null
            var rit: String? = null
        }
    }

    class PositionDTO {
        var splash: AdDTO? = null
        var banner: AdDTO? = null
        var reward: AdDTO? = null
        var slot: AdDTO? = null
        var interstitial: AdDTO? = null
        var reward_reading_aloud: AdDTO? = null
        var reward_auto_scroll: AdDTO? = null
        var reward_cache: AdDTO? = null
        var reward_slot: AdDTO? = null

        class AdDTO {
            /** Changes whenever the ads of the position change. */
            var ad_version: String = ""
            var ad_list: List<AdListDTO> = listOf()
        }
    }

    class AdListDTO {
        var ad_app_id: String? = null
        var ad_key: String = ""
        /** "youlianghui", "chuanshanjia" or "gromore". */
        var adver_code: String? = null
        /**
         * isAdBeyondNum matches a watch record on this value together with ad_key.
         */
        var position: String = ""
        var rit: String? = null
        /** Shows allowed per day. */
        var display_num: Int = 0
        /** Seconds after registration without this ad. */
        var new_user_ignore: Int = 0
        /** Seconds of reading without this ad. */
        var read_time_ignore: Int = 0
        /** "yyyy-MM-dd HH:mm:ss"; empty = unbounded. */
        var start_time: String = ""
        var end_time: String = ""
        /** Daily window "HH:mm:ss"; empty = all day. */
        var start_effect_time: String = ""
        var end_effect_time: String = ""
        var update_time: String = ""
    }
}
