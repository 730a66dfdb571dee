/*
 * View contract for EditBookModel; adds nothing beyond the IBaseView callbacks.
 */
package com.cyveto.baonovel.bookcase.model

import com.cyveto.baonovel.base.IBaseView

interface IEditBookView : IBaseView
