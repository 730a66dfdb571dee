/*
 * LoadSir page shown when loading fails, inflated from callback_error.
 */
package com.cyveto.baonovel.utils.loadCallback

import com.cyveto.baonovel.R
import com.kingja.loadsir.callback.Callback

/** The load-failed page; a tap on it reloads. */
class ErrorCallback : Callback() {
    override fun onCreateView(): Int = R.layout.callback_error
}
