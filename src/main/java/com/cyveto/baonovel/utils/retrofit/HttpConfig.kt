/*
 * Mutable top-level host settings that the HTTP clients read, plus build constants that name the
 * static files. HOST comes from the baonovel.host system property when it is set, and it must end
 * in "/" for the appended paths to form.
 */
package com.cyveto.baonovel.utils.retrofit

/** Default host; a setting so that tests and runs here point at the local backend stand-in. */
private val HOST: String = System.getProperty("baonovel.host", "http://localhost:18765/")

/** API host for the relative v1/... paths. Replaced by host_main from the configuration. */
var BASE_URL: String = HOST + "api/"

/** Book JSON host (api/book/...). Replaced by host_book from the configuration. */
var BASE_NOVEL_URL: String = HOST + "novel/"

/** Static file host (zyxs/v2/...json). Replaced by HOST_BASE or by host failover. */
var BASE_FILE_URL: String = HOST + "file/"

/** Version and channel that name the configuration and ad files on the static host. */
const val APP_VERSION_NAME = "1.0.0"
const val CHANNEL = "official"

/** Cache-buster for static files: the time of the request. */
val CURRENT_TIME: Long
    get() = System.currentTimeMillis()
