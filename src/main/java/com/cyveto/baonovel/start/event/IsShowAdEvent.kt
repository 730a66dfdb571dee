package com.cyveto.baonovel.start.event

/**
 *@special 展示开屏广告页面
 */
class IsShowAdEvent
