package com.cyveto.baonovel.bookcase.event

import com.cyveto.baonovel.room.BookcaseBean

/**
 * 描述：编辑后回调
 */
class EditBookEvent(var dataList: List<BookcaseBean>)
