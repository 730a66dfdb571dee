package com.cyveto.baonovel.reader.event

/**
 * 操作Event
 * 记录阅读时间
 */
class ReadRecordEvent(var bookId: String, var chapterId: String, var title: String)
