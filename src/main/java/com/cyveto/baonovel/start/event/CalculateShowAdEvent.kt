package com.cyveto.baonovel.start.event

/**
 *@special 统计开屏广告展示次数
 */
class CalculateShowAdEvent
