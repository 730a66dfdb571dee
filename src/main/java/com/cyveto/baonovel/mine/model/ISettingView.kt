/*
 * Extends IBaseView with a callback that hands a configuration string to the view.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.base.IBaseView

interface ISettingView : IBaseView {

    fun setConfiguration(configuration: String)
}
