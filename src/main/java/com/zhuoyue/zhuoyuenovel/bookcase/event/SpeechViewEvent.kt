package com.zhuoyue.zhuoyuenovel.bookcase.event

/** status 0: a sentence starts (utteranceId = its index); 1: the page was read to its end ("end"). */
class SpeechViewEvent(var status: Int, var utteranceId: String)
