/*
 * Gson-serialized body of the app check: app id, channel, version, certificate digest and
 * encrypted package name, on top of BaseRequest's fields.
 */
package com.cyveto.baonovel.start.api.bean

import com.cyveto.baonovel.base.BaseRequest

/** Authenticity check of the installed app. */
class VerifyRequest : BaseRequest() {
    var appid: String? = null
    var channel: String? = null
    var version: String? = null
    /** Signing certificate digest. */
    var sign: String? = null
    /** Package name, Des3-encrypted. */
    var packagename: String? = null
}
