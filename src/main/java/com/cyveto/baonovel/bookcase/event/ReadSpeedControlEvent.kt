package com.cyveto.baonovel.bookcase.event

/**
 * 描述：阅读和听书速度调整事件
 */
class ReadSpeedControlEvent(var speed: Int)
