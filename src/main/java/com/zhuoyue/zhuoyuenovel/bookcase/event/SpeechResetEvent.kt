package com.zhuoyue.zhuoyuenovel.bookcase.event

/** The speech service was destroyed. */
class SpeechResetEvent
