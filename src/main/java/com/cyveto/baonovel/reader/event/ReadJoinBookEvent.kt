package com.cyveto.baonovel.reader.event

import com.cyveto.baonovel.room.BookcaseBean

/**
 * 是否将书加入到书架
 */
class ReadJoinBookEvent(var bookcaseBean: BookcaseBean)
