package com.obrora.extra.listener;

/** Called with the text entered in an input dialog when it is confirmed. */
public interface OnInputDoneListener {
    void onInputDone(String text);
}
