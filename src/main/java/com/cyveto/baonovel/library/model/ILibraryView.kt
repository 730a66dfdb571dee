/*
 * Callback contract that LibraryModel reports to; it adds nothing to IBaseView.
 */
package com.cyveto.baonovel.library.model

import com.cyveto.baonovel.base.IBaseView

interface ILibraryView: IBaseView {
}
