package com.cyveto.baonovel.bookcase.event

/**
 * 描述：阅读滑动模式事件
 */
class ScrollModeEvent(var isShow: Boolean)
