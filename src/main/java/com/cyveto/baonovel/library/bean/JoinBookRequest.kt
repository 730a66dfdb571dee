/*
 * Carries the book id that joinBook sends; null until set.
 */
package com.cyveto.baonovel.library.bean

import com.cyveto.baonovel.base.BaseRequest

class JoinBookRequest : BaseRequest() {
    var book_id: String? = null
}
