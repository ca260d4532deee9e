package com.telnovik.ubase.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A JS callback that records every answer, as the page would receive them. */
public class RecordingCallback implements UniJSCallback {

    public final List<Object> answers = new CopyOnWriteArrayList<>();

    @Override
    public void invoke(Object data) {
        answers.add(data);
    }

    @Override
    public void invokeAndKeepAlive(Object data) {
        answers.add(data);
    }

    public Object last() {
        return answers.isEmpty() ? null : answers.get(answers.size() - 1);
    }

    /** Runs the main looper until {@code count} answers have arrived or the time is up. */
    public RecordingCallback await(int count, long timeoutMs) {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (answers.size() < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }
}
