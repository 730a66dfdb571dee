/*
 * Gson target for the startup configuration JSON: feature switches, ad timings, third-party app
 * keys, share links, the hosts the HTTP clients switch to, and the newest app version. Timings
 * arrive as text, so code that reads them has to parse them and handle empty or unreadable values.
 */
package com.cyveto.baonovel.start.api.bean

/**
 * Decoded payload of zyxs/v2/conf/init-bigelansejdxs-<version>-<channel>.json. Values kept in
 * String preferences are Strings here.
 */
class NovelConfigurationResponse {
    var version_conf: VersionConfDTO? = null
    var h5_share_url: String? = null
    var baidu_appId: String? = null
    var baidu_appKey: String? = null
    var baidu_appSecret: String? = null
    /** Minutes of ad-free reading the gift video grants, as text. */
    var ads_gift_time_video_show: String = ""
    /** Seconds until the gift popup; "0" or empty clears it. */
    var ads_gift_time_video: String? = null
    var ads_gift_diy_version: String? = null
    /** Minutes without feed ads after a reward video. */
    var slot_ignore_time: String = ""
    /** Seconds in the background before a warm-start splash ad. */
    var ad_switch_interval: String = ""
    /** Pages between two feed ads in the reader. */
    var ads_xxl_pages: String? = null
    var banner_refersh_time: String? = null
    var host_book_cover: String? = null
    var baidu_ai_url: String? = null
    /** Hosts without the trailing "/". */
    var host_main: String? = null
    var host_static: String? = null
    var host_static_a: String? = null
    var host_static_b: String? = null
    var host_book: String? = null
    /**
     * Stays null when the JSON has no newest_version key.
     */
    var newest_version: NewestVersionDTO? = null

    /** Feature switches: "on" / "off"; share urls. */
    class VersionConfDTO {
        var detail_recommend: String = ""
        var offline_cache: String = ""
        var read_aloud: String = ""
        var share: String = ""
        var read_aloud_share_url: String = ""
    }

    class NewestVersionDTO {
        var version: String = ""
        /** "1" = the update cannot be skipped. */
        var is_force: String = ""
        var msg: String? = null
        var url: String? = null
    }
}
