// Stand-in for the app's common library (com.github.tos): a repeating timer.
package com.github.tos.common.base.entity;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public abstract class AbstractTimer {
    private final Handler handler;
    private boolean running;
    private long period;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            onTick();
            if (running) handler.postDelayed(this, period);
        }
    };

    /** @param onMainThread true to tick on the main thread, false on a thread of its own */
    public AbstractTimer(boolean onMainThread) {
        if (onMainThread) {
            handler = new Handler(Looper.getMainLooper());
        } else {
            HandlerThread thread = new HandlerThread("AbstractTimer");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    public abstract void onTick();

    /** Ticks first after delay ms, then every period ms, until stop. */
    public void start(long delay, long period) {
        stop();
        this.period = period;
        running = true;
        handler.postDelayed(tick, delay);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
