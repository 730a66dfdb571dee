/*
 * View contract for book detail screens, adding an isJoin callback.
 */
package com.cyveto.baonovel.library.model

import com.cyveto.baonovel.base.IBaseView

interface IBookDetailView: IBaseView {
    fun isJoin()
}
