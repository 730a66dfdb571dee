/*
 * Room row counting how often one ad was displayed, keyed by position and ad_key like
 * AdConfigurationBean.
 */
package com.cyveto.baonovel.room

import androidx.room.Entity

/** How often an ad of a position was shown, against its cap display_num. */
@Entity(tableName = "ad_watch", primaryKeys = ["position", "ad_key"])
class AdWatchBean {
    var position: String = ""
    var ad_key: String = ""
    var ad_app_id: String? = null
    var adver_code: String? = null
    var display_num: Int = 0
    var ad_display_num: Int = 0
}
