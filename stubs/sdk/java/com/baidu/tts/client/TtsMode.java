// Stand-in for Baidu TTS TtsMode (com.baidu.tts.client): online, offline or mixed synthesis.
package com.baidu.tts.client;

public enum TtsMode {
    ONLINE, OFFLINE, MIX
}
