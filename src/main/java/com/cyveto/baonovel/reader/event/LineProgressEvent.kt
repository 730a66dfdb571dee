package com.cyveto.baonovel.reader.event

/**
 * 行数变化
 */
class LineProgressEvent(var rawY: Int, var motionEvent: Int)
