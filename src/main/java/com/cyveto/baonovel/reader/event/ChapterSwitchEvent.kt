package com.cyveto.baonovel.reader.event

/**
 * 操作Event
 */
class ChapterSwitchEvent(var free: Boolean, var chapterId: String, var title: String)
