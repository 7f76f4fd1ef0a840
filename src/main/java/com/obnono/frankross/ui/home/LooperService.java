/*
 * Runs one self-reposting Runnable on the main-thread Handler. Setting a listener or reporting a
 * page change cancels the pending run and posts it again a full delay ahead, and unbinding or
 * destruction removes it.
 */
package com.obnono.frankross.ui.home;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Times the auto-scroll of the banner pagers. A screen binds to it and sets a LoopListener on the
 * binder; the listener is called on the main thread every SCROLL_DELAY ms until the screen
 * unbinds. A page change reported through the binder starts the wait again.
 */
public class LooperService extends Service {

    /**
     * A listener set at 0 s is called at 5 s and 10 s; a page change at 7 s moves the next call to
     * 12 s.
     */
    private static final long SCROLL_DELAY = 5000L;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LooperBinder binder = new LooperBinder();

    private LoopListener loopListener;

    private final Runnable loop = new Runnable() {
        @Override
        public void run() {
            // With no listener the call is skipped, but the runnable still reposts itself, so the
            // timer keeps running.
            if (loopListener != null) {
                loopListener.onLoop();
            }
            handler.postDelayed(this, SCROLL_DELAY);
        }
    };

    public interface LoopListener {
        void onLoop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        loopListener = null;
        handler.removeCallbacks(loop);
        // After this, the loop stays stopped until a client calls setLoopListener again.
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(loop);
        super.onDestroy();
    }

    private void restartLoop() {
        // Removing first keeps at most one pending run; without it, each call would start another
        // chain of posts and scrolls would come faster.
        handler.removeCallbacks(loop);
        handler.postDelayed(loop, SCROLL_DELAY);
    }

    public class LooperBinder extends Binder {

        public void setLoopListener(LoopListener listener) {
            loopListener = listener;
            restartLoop();
        }

        /**
         * A banner pager changed its page: the next scroll comes a full delay later.
         */
        public void onPageChanged() {
            restartLoop();
        }
    }
}
