// Stand-in for Baidu TTS SpeechSynthesizer (com.baidu.tts.client): a silent engine that "speaks" each utterance in a time set by its length and the speed.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class SpeechSynthesizer {
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "speech_model_file";
    public static final String MIX_MODE_HIGH_SPEED_SYNTHESIZE_WIFI = "HIGH_SPEED_SYNTHESIZE_WIFI";

    /** Milliseconds per character at speed 5; speed s takes 10/(s+5) of that. */
    static final long CHAR_MS = 100;

    private static SpeechSynthesizer sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private final ArrayDeque<SpeechSynthesizeBag> queue = new ArrayDeque<>();
    private final Runnable next = this::next;
    private final Runnable tick = this::tick;
    private SpeechSynthesizerListener listener;
    private SpeechSynthesizeBag current;
    private int position;
    private boolean paused;
    private int autoId;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (sInstance == null) sInstance = new SpeechSynthesizer();
        return sInstance;
    }

    public void setContext(Context context) {
    }

    /** The silent engine needs no account: any app id is accepted. */
    public int setAppId(String appId) {
        return 0;
    }

    /** The silent engine needs no account: any key pair is accepted. */
    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /** Fails (-1) unless both model files exist. */
    public int loadModel(String textModelFile, String speechModelFile) {
        return new File(textModelFile).isFile() && new File(speechModelFile).isFile() ? 0 : -1;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int speak(String text) {
        SpeechSynthesizeBag bag = new SpeechSynthesizeBag();
        bag.setText(text);
        bag.setUtteranceId(String.valueOf(autoId++));
        return enqueue(java.util.Collections.singletonList(bag));
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        return enqueue(bags);
    }

    /** Holds the current utterance and the queue until resume; a new speak request drops what is held. */
    public int pause() {
        paused = true;
        handler.removeCallbacks(tick);
        handler.removeCallbacks(next);
        return 0;
    }

    public int resume() {
        if (!paused) return 0;
        paused = false;
        if (current != null) handler.postDelayed(tick, charMs());
        else handler.post(next);
        return 0;
    }

    /** Stops speaking and empties the queue; the engine stays ready for the next speak request. */
    public int stop() {
        handler.removeCallbacks(tick);
        handler.removeCallbacks(next);
        queue.clear();
        current = null;
        paused = false;
        return 0;
    }

    public int release() {
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        current = null;
        paused = false;
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            if (sInstance == this) sInstance = null;
        }
        return 0;
    }

    private int enqueue(List<SpeechSynthesizeBag> bags) {
        if (paused) {
            paused = false;
            queue.clear();
            current = null;
        }
        queue.addAll(bags);
        if (current == null) handler.post(next);
        return 0;
    }

    private void next() {
        if (paused || current != null || queue.isEmpty()) return;
        current = queue.poll();
        position = 0;
        final String id = current.getUtteranceId();
        emit(l -> l.onSynthesizeStart(id));
        // Passes an empty audio array, with progress set to the whole text length at once; the
        // real SDK delivers synthesized audio data in chunks as it arrives.
        emit(l -> l.onSynthesizeDataArrived(id, new byte[0], length()));
        emit(l -> l.onSynthesizeFinish(id));
        emit(l -> l.onSpeechStart(id));
        handler.postDelayed(tick, charMs());
    }

    private void tick() {
        if (current == null) return;
        final String id = current.getUtteranceId();
        position = Math.min(position + 1, length());
        final int progress = position;
        emit(l -> l.onSpeechProgressChanged(id, progress));
        if (position < length()) {
            handler.postDelayed(tick, charMs());
        } else {
            current = null;
            emit(l -> l.onSpeechFinish(id));
            next();
        }
    }

    private int length() {
        return current == null || current.getText() == null ? 0 : current.getText().length();
    }

    private long charMs() {
        int speed = 5;
        try {
            speed = Integer.parseInt(params.get(PARAM_SPEED));
        } catch (NumberFormatException ignored) {
        }
        return CHAR_MS * 10 / (Math.max(0, speed) + 5);
    }

    private void emit(Consumer<SpeechSynthesizerListener> event) {
        if (listener != null) event.accept(listener);
    }
}
