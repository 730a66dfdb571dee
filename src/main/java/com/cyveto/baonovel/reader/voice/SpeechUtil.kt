/*
 * Reads a list of sentences aloud through a single Baidu SpeechSynthesizer that the whole app
 * shares. initSpeech has to run first: it loads the stored credentials and the saved speed and
 * speaker, loads offline models when they are present, sets the parameters and starts the engine
 * in mixed mode. Callers then fill sTexts and set sPosition, and batchSpeak queues every sentence
 * from that index to the end. changeSpeed and changeSpeaker stop playback and queue again from
 * sPosition. pause and resume switch the isReading flag, and release drops the engine and clears
 * the texts, so initSpeech is needed again after it.
 */
package com.cyveto.baonovel.reader.voice

import android.os.Environment
import android.util.Pair
import com.baidu.tts.client.SpeechSynthesizeBag
import com.baidu.tts.client.SpeechSynthesizer
import com.baidu.tts.client.TtsMode
import com.cyveto.baonovel.base.MyApp
import com.cyveto.baonovel.reader.util.NoticeUtil
import com.cyveto.baonovel.reader.util.TTsDownloadUtil
import com.cyveto.baonovel.utils.SharedPreferencesTool
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object SpeechUtil {
    /**
     * batchSpeak sets this to true and only release sets it back to false; pause and resume leave
     * it alone.
     */
    var isRead: Boolean = false
    /**
     * This is true while audio is queued and not paused; pause, resume, batchSpeak and release all
     * set it.
     */
    var isReading: Boolean = false
    var sTexts: MutableList<String> = ArrayList()
    /**
     * batchSpeak starts reading sTexts at this index, so it must be a valid index before
     * batchSpeak runs with a non-empty list.
     */
    var sPosition = -1
    var sSpeechSynthesizer: SpeechSynthesizer? = null

    private const val TEXT_NAME = "/text.dat"
    private const val MODEL_MALE_NAME = "/male.dat"
    private const val  MODEL_FEMALE_NAME = "/female.dat"

    /**
     * The text file and both speaker model paths below are all built inside this folder.
     */
    private val PATH_BD_DAT = "${MyApp.sMyApplication.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath}/cyvetoTTS"
    internal val TEXT_FILE = "$PATH_BD_DAT$TEXT_NAME"
    internal val MALE_FILE = "$PATH_BD_DAT$MODEL_MALE_NAME"
    internal val FEMALE_FILE = "$PATH_BD_DAT$MODEL_FEMALE_NAME"

    private var appKey = "YOUR_BAIDU_APP_KEY"
    private var appId = "YOUR_BAIDU_APP_ID"
    private var secretKey = "YOUR_BAIDU_SECRET_KEY"

    fun initSpeech() {
        // Each value falls back to its default string when the preference is missing.
        appId = SharedPreferencesTool.getSharedPreferencesString("BAIDU_APP_ID") ?: "YOUR_BAIDU_APP_ID"
        appKey = SharedPreferencesTool.getSharedPreferencesString("BAIDU_APP_KEY") ?: "YOUR_BAIDU_APP_KEY"
        secretKey = SharedPreferencesTool.getSharedPreferencesString("BAIDU_APP_SECRET") ?: "YOUR_BAIDU_SECRET_KEY"
        sSpeechSynthesizer = SpeechSynthesizer.getInstance()
        sSpeechSynthesizer?.setContext(MyApp.sMyApplication)
        sSpeechSynthesizer?.setAppId(appId)
        sSpeechSynthesizer?.setApiKey(appKey, secretKey)
        val speed = SharedPreferencesTool.getSharedPreferencesInt("USER_PARAM_SPEED",5)
        // The defaults are speed 5 and speaker 1. Speaker 0 picks the female model and any other
        // value picks the male one, both here and in changeSpeaker.
        val speaker = SharedPreferencesTool.getSharedPreferencesInt("USER_PARAM_SPEAKER",1)
        // offline models are loaded only when the downloaded model directory is not empty
        val file = File(TTsDownloadUtil.TEMP_FILE_NAME)
        if(file.exists() && file.isDirectory && file.list().isNotEmpty()) {
            sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, TEXT_FILE)
            if (speaker == 0) {
                sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, FEMALE_FILE)
                sSpeechSynthesizer?.loadModel(TEXT_FILE, FEMALE_FILE)
            } else {
                sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MALE_FILE)
                sSpeechSynthesizer?.loadModel(TEXT_FILE, MALE_FILE)
            }
        }
        // The speed is passed as a string, so 5 becomes "5". Volume and pitch are fixed values.
        sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_SPEED, "$speed")
        sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_VOLUME, "10")
        sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_PITCH, "5")
        sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI)
        // initTts runs last, after every parameter and model above has been set.
        sSpeechSynthesizer?.initTts(TtsMode.MIX)

    }

    fun changeSpeed(speed:Int) {
        // The new speed is saved before it is applied, so the next initSpeech reads it back.
        SharedPreferencesTool.putSharedPreferences("USER_PARAM_SPEED",speed)
        sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_SPEED, "$speed")
        // Stopping (which empties the queue) and then re-queueing from sPosition makes the new
        // speed apply to the remaining sentences.
        sSpeechSynthesizer?.stop()
        if(sTexts.isNotEmpty()) {
            batchSpeak()
        }
    }

    fun changeSpeaker(speaker:Int) {
        SharedPreferencesTool.putSharedPreferences("USER_PARAM_SPEAKER",speaker)
        sSpeechSynthesizer?.stop()
        CoroutineScope(Dispatchers.Main).launch {
            // The model swap runs 800 ms after the stop, on the main thread. The new speaker is
            // saved at once, but it is not loaded until then.
            delay(800)
            if (speaker == 0) {
                sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,FEMALE_FILE)
                sSpeechSynthesizer?.loadModel(TEXT_FILE, FEMALE_FILE)
            } else {
                sSpeechSynthesizer?.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, MALE_FILE)
                sSpeechSynthesizer?.loadModel(TEXT_FILE, MALE_FILE)
            }
            // If release emptied sTexts during the delay, nothing is queued again.
            if(sTexts.isNotEmpty()) {
                batchSpeak()
            }
        }
    }

    fun speak(str: String) {
        sSpeechSynthesizer?.speak(str)
    }

    fun batchSpeak() {
        if (sTexts.isEmpty() || sSpeechSynthesizer == null)
            return
        isRead = true
        isReading = true
        // utterance ids are the sentence index; the last sentence is tagged "end"
        val texts = ArrayList<Pair<String, String>>()
        // For example, with four sentences and sPosition 2, this gives ids "2" and "end". If
        // sPosition equals the size of the list, no bags are built.
        for (i in sPosition until sTexts.size) {
            val text = sTexts[i]
            if (i == sTexts.size - 1) {
                texts.add(Pair(text, "end"))
            } else {
                texts.add(Pair(text, "$i"))
            }
        }

        val bags = ArrayList<SpeechSynthesizeBag>()
        for (pair in texts) {
            val speechSynthesizeBag = SpeechSynthesizeBag()
            speechSynthesizeBag.text = pair.first
            // Both branches above set an id, so every bag gets an utterance id.
            if (pair.second != null) {
                speechSynthesizeBag.utteranceId = pair.second
            }
            bags.add(speechSynthesizeBag)
        }

        // The whole rest of the chapter is handed to the engine in one call.
        sSpeechSynthesizer?.batchSpeak(bags)
    }

    fun pause() {
        isReading = false
        sSpeechSynthesizer?.pause()
        // The notification is refreshed after isReading has changed.
        NoticeUtil.setMusicNotification()
    }

    fun resume() {
        isReading = true
        sSpeechSynthesizer?.resume()
        NoticeUtil.setMusicNotification()
    }

    fun release() {
        isReading = false
        isRead = false
        sSpeechSynthesizer?.release()
        // With the engine set to null, the safe calls elsewhere do nothing and batchSpeak returns
        // early until initSpeech runs again.
        sSpeechSynthesizer = null
        sTexts.clear()
    }
}
