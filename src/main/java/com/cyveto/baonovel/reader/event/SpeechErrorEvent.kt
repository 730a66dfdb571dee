package com.cyveto.baonovel.reader.event

/**
 * Des:     语音错误
 */
class SpeechErrorEvent
