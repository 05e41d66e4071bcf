/*
 * A countdown whose subclasses get onTick with the milliseconds left and onFinish at the end, both
 * on the main looper. It counts to a deadline on the elapsed-real-time clock, so late ticks still
 * report the true time left, and pause saves what is left for the next start.
 */
package de.taltevia.scinstreamsdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Pausable countdown on the main looper: start() runs the full duration,
 * or resumes after pause(); cancel() and onFinish() reset it for reuse.
 */
public abstract class SCInstreamSDKtimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long remaining;
    private long stopAt;
    private boolean running;

    private final Runnable tick = new Runnable() {
        public void run() {
            // Once the deadline has passed, the timer resets to full length before onFinish runs,
            // so onFinish may start it again.
            long left = stopAt - SystemClock.elapsedRealtime();
            if (left <= 0) {
                running = false;
                remaining = millisInFuture;
                onFinish();
                return;
            }
            onTick(left);
            synchronized (SCInstreamSDKtimer.this) {
                // cancel() or pause() in onTick or meanwhile stops the ticks
                if (running) handler.postDelayed(this, Math.min(left, countDownInterval));
            }
        }
    };

    public SCInstreamSDKtimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.remaining = millisInFuture;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public synchronized void start() {
        // A second start while running is ignored, so no second chain of ticks begins.
        if (running) return;
        running = true;
        stopAt = SystemClock.elapsedRealtime() + remaining;
        handler.post(tick);
    }

    public synchronized void pause() {
        if (!running) return;
        handler.removeCallbacks(tick);
        // Held at 0, so a pause after the deadline resumes into an immediate finish.
        remaining = Math.max(0, stopAt - SystemClock.elapsedRealtime());
        running = false;
    }

    public synchronized void cancel() {
        handler.removeCallbacks(tick);
        remaining = millisInFuture;
        running = false;
    }
}
