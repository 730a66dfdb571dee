package com.cyveto.baonovel.reader.event

import com.cyveto.baonovel.room.BookcaseBean

/**
 * 书籍添加到书架
 */
class JoinBookEvent(var bookcaseBean: BookcaseBean)
