/*
 * Each call posts to a new main-looper Handler, so callers may be on any thread. The page switches
 * after delay ms, 300 by default, and nothing here can cancel it.
 */
package com.cyveto.baonovel.utils

import android.os.Handler
import android.os.Looper
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService

/** Switches a LoadSir page a moment later, on the main thread. */
object PostUtil {
    const val DELAY_TIME = 300L

    fun postCallbackDelayed(loadService: LoadService<*>, clazz: Class<out Callback>, delay: Long = DELAY_TIME) {
        Handler(Looper.getMainLooper()).postDelayed({ loadService.showCallback(clazz) }, delay)
    }

    fun postSuccessDelayed(loadService: LoadService<*>, delay: Long = DELAY_TIME) {
        Handler(Looper.getMainLooper()).postDelayed({ loadService.showSuccess() }, delay)
    }
}
