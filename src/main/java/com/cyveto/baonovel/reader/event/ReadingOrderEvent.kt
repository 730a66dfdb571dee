package com.cyveto.baonovel.reader.event

/**
 * 是否订购全书
 */
class ReadingOrderEvent(var book_id: String)
