/*
 * LoadSir page shown while content loads, inflated from the callback_placeholder layout.
 */
package com.cyveto.baonovel.utils.loadCallback

import com.cyveto.baonovel.R
import com.kingja.loadsir.callback.Callback

/** Grey blocks standing in for a page until its content arrives. */
class PlaceholderCallback : Callback() {
    override fun onCreateView(): Int = R.layout.callback_placeholder
}
