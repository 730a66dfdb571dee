package com.cyveto.baonovel.start.event

/**
 *@special Host 重置
 */
class HostResetEvent
