/*
 * Adds nothing to IBaseView; MineModel reports its network results through the inherited online
 * callbacks.
 */
package com.cyveto.baonovel.mine.model

import com.cyveto.baonovel.base.IBaseView

interface IMineView : IBaseView {

}
