/*
 * Mutable data holder pairing a setting name string with a url string.
 */
package com.cyveto.baonovel.mine.bean

data class SettingBean (
    var name: String,
    var url: String
)
