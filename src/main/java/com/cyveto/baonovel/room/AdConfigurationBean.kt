/*
 * Room row for one configured ad. position plus ad_key is the primary key, so with the dao's
 * REPLACE, storing the same pair again overwrites the row.
 */
package com.cyveto.baonovel.room

import androidx.room.Entity

/** One ad of a position, as configured by the server (see conversionData). */
@Entity(tableName = "ad_configuration", primaryKeys = ["position", "ad_key"])
class AdConfigurationBean {
    var position: String = ""
    var ad_key: String = ""
    var adver_code: String? = null
    var rit: String? = null
    /** Date range "yyyy-MM-dd HH:mm:ss"; empty = unbounded. */
    var start_time: String = ""
    var end_time: String = ""
    /** Daily window "HH:mm:ss"; empty = all day. */
    var start_effect_time: String = ""
    var end_effect_time: String = ""
    /** ad_version of the position when the row was stored. */
    var position_ad_version: String = ""
}
