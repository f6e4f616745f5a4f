package com.study.vascular.helper;

import android.speech.tts.TextToSpeech;

import com.study.vascular.App;

import java.util.Locale;

/**
 * Speaks the measurement tips with Android's TextToSpeech. The engine starts on the first speak;
 * text asked for before it is ready is spoken once it is.
 */
public final class SpeechHelper {
    private static final SpeechHelper INSTANCE = new SpeechHelper();

    private TextToSpeech tts;
    private boolean ready;
    private String waiting;

    private SpeechHelper() {
    }

    public static SpeechHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void speak(String text) {
        if (tts == null) {
            waiting = text;
            tts = new TextToSpeech(App.getAppContext(), this::onInit);
        } else if (ready) {
            tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tip");
        } else {
            waiting = text;
        }
    }

    public synchronized void stop() {
        waiting = null;
        if (tts != null && ready) {
            tts.stop();
        }
    }

    private synchronized void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS;
        if (ready) {
            tts.setLanguage(Locale.getDefault());
            if (waiting != null) {
                tts.speak(waiting, TextToSpeech.QUEUE_FLUSH, null, "tip");
            }
        }
        waiting = null;
    }
}
