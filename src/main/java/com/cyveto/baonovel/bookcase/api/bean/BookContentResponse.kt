/*
 * Response whose chapter text arrives as one string, defaulting to empty.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

class BookContentResponse : BaseResponse() {

    var content: String = ""
}
