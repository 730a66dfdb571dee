/*
 * Runs text-to-speech playback as a background service controlled through EventBus. It registers
 * on creation and receives sticky SpeechControlEvent on the main thread: status 0 initializes
 * SpeechUtil, attaches a synthesizer listener and starts speaking; status 1 either loads the next
 * text list or releases the engine and posts ExitListenEvent. The listener reports playback start
 * and final completion to the UI as SpeechViewEvent codes 0 and 1. On destroy it unregisters
 * before posting SpeechResetEvent.
 */
package com.cyveto.baonovel.reader.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

import com.baidu.tts.client.SpeechError
import com.baidu.tts.client.SpeechSynthesizerListener
import com.cyveto.baonovel.bookcase.event.ExitListenEvent
import com.cyveto.baonovel.reader.event.SpeechControlEvent
import com.cyveto.baonovel.reader.voice.SpeechUtil
import com.cyveto.baonovel.utils.LogTool
import com.cyveto.baonovel.utils.eventBusRegister
import com.cyveto.baonovel.utils.eventBusUnRegister
import com.zhuoyue.zhuoyuenovel.bookcase.event.SpeechResetEvent
import com.zhuoyue.zhuoyuenovel.bookcase.event.SpeechViewEvent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Des: 后台播放服务
 */
class SpeechService : Service() {

    /**
     * Returning null means the service cannot be bound, so commands arrive only through start
     * intents and EventBus.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        // Because the subscriber is sticky, a SpeechControlEvent posted before the service was
        // created is delivered as soon as it registers here.
        eventBusRegister(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Any NOTIFICATION extra other than -1 toggles between pause and resume; a start without
        // that extra, or a sticky restart with no intent, only keeps the service running.
        if ((intent?.getIntExtra("NOTIFICATION", -1) ?: -1) != -1) {
            if (SpeechUtil.isReading) {
                SpeechUtil.pause()
            } else {
                SpeechUtil.resume()
            }
        }
        //START_STICKY,被系统杀死后会重新创建服务
        return Service.START_STICKY
    }

    override fun onDestroy() {
        eventBusUnRegister(this)
        // Tells other subscribers that playback ended along with the service.
        EventBus.getDefault().post(SpeechResetEvent())
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onSpeechControlEvent(event: SpeechControlEvent) {
        // Removing the sticky copy stops the same command from being delivered again on a later
        // registration, such as when START_STICKY recreates the service.
        EventBus.getDefault().removeStickyEvent(event)
        when (event.status) {
            0 -> {//初始化并开始播放
                SpeechUtil.initSpeech()
                // If sSpeechSynthesizer is still null after initSpeech, the ?. skips the listener
                // and batchSpeak runs without these callbacks.
                SpeechUtil.sSpeechSynthesizer?.setSpeechSynthesizerListener(object : SpeechSynthesizerListener {
                    override fun onSynthesizeStart(s: String) {
                        LogTool.logD("SpeechSynthesizerListener", "准备开始合成,序列号:" + s)
                    }

                    override fun onSynthesizeDataArrived(s: String, bytes: ByteArray, i: Int) {

                    }

                    override fun onSynthesizeFinish(s: String) {
                        LogTool.logD("SpeechSynthesizerListener", "准备开始合成,序列号:" + s)
                    }

                    override fun onSpeechStart(s: String) {
                        LogTool.logD("SpeechSynthesizerListener", "播放开始回调, 序列号:" + s)
                        EventBus.getDefault().post(SpeechViewEvent(0, s))
                    }

                    override fun onSpeechProgressChanged(s: String, i: Int) {

                    }

                    override fun onSpeechFinish(s: String) {
                        LogTool.logD("SpeechSynthesizerListener", "播放结束回调, 序列号:" + s)
                        // Only the utterance id "end" marks the whole batch as finished; other ids
                        // finishing post nothing.
                        if (s == "end") {
                            EventBus.getDefault().post(SpeechViewEvent(1, s))
                        }
                    }

                    override fun onError(s: String, speechError: SpeechError) {
                        LogTool.logD("SpeechSynthesizerListener", "错误发生：" + speechError.description + "，错误编码："
                                + speechError.code + "，序列号:" + s)
                    }
                })
                SpeechUtil.batchSpeak()
            }
            1 -> {//下一段 还是退出播放
                if (event.isNext) {
                    // After a 500 ms pause, the position resets to 0 and the new list replaces
                    // sTexts before speaking restarts; speechList must be non-null when isNext is
                    // true or the !! throws inside the coroutine.
                    CoroutineScope(Dispatchers.Main).launch {
                        delay(500)
                        SpeechUtil.sPosition = 0
                        SpeechUtil.sTexts = event.speechList!!//must
                        SpeechUtil.batchSpeak()
                    }
                } else {
                    SpeechUtil.release()
                    EventBus.getDefault().post(ExitListenEvent())
                }
            }
        }
    }

}
