package com.cyveto.baonovel.start.event

/**
 *@special 登录
 */
class LoginEvent
