/*
 * Callback contract that ColumnModel reports to; it adds nothing to IBaseView.
 */
package com.cyveto.baonovel.library.model

import com.cyveto.baonovel.base.IBaseView

interface IColumnView: IBaseView {
}
