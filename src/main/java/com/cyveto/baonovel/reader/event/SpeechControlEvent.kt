package com.cyveto.baonovel.reader.event

/**
 * Des: 语音控制
 */
class SpeechControlEvent(var status: Int, var isNext: Boolean, var speechList: ArrayList<String>?)
