/*
 * Controls a PlayerThread that is handed this player, its sink and its buffer size. start launches
 * at most one thread per running period. stop and the volume methods reach that thread only
 * through handler: they send message codes 3 to 6, and stop also quits the looper. Every public
 * method is synchronized on the player.
 */
package com.jalvatra.pjsipwrapper;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.util.Logger;

final class AudioPlayer {
    AudioSink sink;
    int bufferSize;
    Thread playerThread;
    /**
     * While this is null, the volume methods return false and stop only logs a warning.
     */
    Handler handler;
    boolean running;

    public AudioPlayer(int bufferSize, AudioSink sink) {
        this.bufferSize = bufferSize;
        this.sink = sink;
    }

    public synchronized void start() {
        Logger.debug("Player starting");
        if (running) {
            Logger.warn("Player already started");
            return;
        }
        running = true;
        playerThread = new PlayerThread(this);
        playerThread.start();
    }

    public synchronized void stop() {
        Logger.debug("Player stopping");
        // running is cleared even when there is no handler, so start can launch a new thread
        // afterwards.
        running = false;
        if (handler != null) {
            handler.sendEmptyMessage(3);
            handler.getLooper().quit();
            handler = null;
        } else {
            Logger.warn("Player stop failed - no handler");
        }
    }

    public synchronized boolean setVolume(int dB) {
        Logger.debug("Player setting volume " + dB);
        if (handler != null) {
            Message m = handler.obtainMessage(4, dB, 0);
            handler.sendMessage(m);
            return true;
        }
        return false;
    }

    public synchronized boolean increaseVolume() {
        Logger.debug("Player increasing volume");
        if (handler != null) {
            handler.sendEmptyMessage(5);
            return true;
        }
        return false;
    }

    public synchronized boolean decreaseVolume() {
        Logger.debug("Player decreasing volume");
        if (handler != null) {
            handler.sendEmptyMessage(6);
            return true;
        }
        return false;
    }
}
