/*
 * Request body that lists the integer ids of books to delete.
 */
package com.cyveto.baonovel.bookcase.api.bean

import com.cyveto.baonovel.base.BaseRequest

class DeleteBookRequest : BaseRequest() {
    var book_list: List<Int> = listOf()

}
