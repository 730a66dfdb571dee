/*
 * Response whose data is a list of integers, null when absent.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseResponse

class BookcaseResponse : BaseResponse() {

    var data: List<Int>? = null

}
