package com.cyveto.baonovel.bookcase.event

/**
 * 描述：广告退出事件
 */
class AdTakeOutEvent
