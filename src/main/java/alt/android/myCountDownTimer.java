package alt.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * A countdown like {@link android.os.CountDownTimer}, with {@link #pause()}, {@link #resume()} and
 * {@link #isCancelled()} added.
 *
 * <p>The callbacks run on the main thread, driven by a Handler on the main looper. There is one
 * {@link #onTick(long)} right after {@link #start()}, then one per interval, and
 * {@link #onFinish()} once the time is up.
 *
 * <p>Rules the callers rely on:
 * <ul>
 * <li>{@link #cancel()} stops everything for good. No callback follows it, even when it is called
 * from inside onTick or onFinish. Calling it again does nothing.</li>
 * <li>{@link #pause()} keeps the time that is left, and {@link #resume()} goes on with it. A pause
 * made inside onTick holds: no further tick is queued. Both calls are idempotent. resume() on a
 * timer that is not paused does nothing, so it never starts a second tick chain.</li>
 * <li>Once onFinish has been called, the timer is finished: pause and resume do nothing, so a
 * finished timer never runs again.</li>
 * <li>A duration of 0 (or less) calls onFinish without any onTick. Like every other callback, it
 * is delivered by the handler, not from inside start(). So a caller that assigns the result of
 * start() has its field set before onFinish runs.</li>
 * </ul>
 * Each instance has its own Handler, so timers never affect each other.
 */
public abstract class myCountDownTimer {

    private static final int MSG = 1;

    private final long mMillisInFuture;
    private final long mCountdownInterval;

    /** Elapsed-realtime at which the time is up (valid while running). */
    private long mStopTimeInFuture;
    /** Time left at the moment of pause (valid while paused). */
    private long mMillisLeftAtPause;

    private boolean mStarted = false;
    private boolean mPaused = false;
    private boolean mCancelled = false;
    private boolean mFinished = false;
    /** Raised by every (re)scheduling start, so a tick chain that was replaced stops itself. */
    private int mGeneration = 0;

    private final Handler mHandler;

    /**
     * @param millisInFuture the total time until onFinish, in ms
     * @param countDownInterval the interval between onTick calls, in ms
     */
    public myCountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleTick(msg.arg1);
            }
        };
    }

    /** Called at each interval with the time that is left, in ms. */
    public abstract void onTick(long millisUntilFinished);

    /** Called once when the time is up. */
    public abstract void onFinish();

    /** Starts the countdown. Returns this timer. */
    public final synchronized myCountDownTimer start() {
        mStarted = true;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        schedule(0);
        return this;
    }

    /** Cancels the countdown for good. No onTick or onFinish follows. Idempotent. */
    public final synchronized void cancel() {
        mCancelled = true;
        mPaused = false;
        mGeneration++;
        mHandler.removeMessages(MSG);
    }

    /**
     * Pauses a running countdown and keeps the time that is left. Does nothing when the timer is
     * not running (not started, already paused, cancelled or finished).
     */
    public final synchronized void pause() {
        if (!mStarted || mPaused || mCancelled || mFinished) {
            return;
        }
        mMillisLeftAtPause = Math.max(0, mStopTimeInFuture - SystemClock.elapsedRealtime());
        mPaused = true;
        mGeneration++;
        mHandler.removeMessages(MSG);
    }

    /**
     * Continues a paused countdown with the time that was left: the next onTick comes right away.
     * Does nothing when the timer is not paused, or is cancelled or finished.
     */
    public final synchronized void resume() {
        if (!mPaused || mCancelled || mFinished) {
            return;
        }
        mPaused = false;
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisLeftAtPause;
        schedule(0);
    }

    /** True once {@link #cancel()} has been called. */
    public final synchronized boolean isCancelled() {
        return mCancelled;
    }

    private void schedule(long delay) {
        mGeneration++;
        mHandler.removeMessages(MSG);
        Message msg = mHandler.obtainMessage(MSG, mGeneration, 0);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private void handleTick(int generation) {
        synchronized (this) {
            if (generation != mGeneration || mCancelled || mPaused || mFinished) {
                return;
            }
            final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
            if (millisLeft <= 0) {
                mFinished = true;
                onFinish();
                return;
            }
            final long lastTickStart = SystemClock.elapsedRealtime();
            onTick(millisLeft);
            // onTick may have cancelled, paused, resumed or otherwise rescheduled this timer.
            if (generation != mGeneration || mCancelled || mPaused || mFinished) {
                return;
            }
            final long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
            long delay;
            if (millisLeft < mCountdownInterval) {
                // Wait just until the end.
                delay = millisLeft - lastTickDuration;
                if (delay < 0) delay = 0;
            } else {
                delay = mCountdownInterval - lastTickDuration;
                // A tick that took longer than the interval skips to the next interval.
                while (delay < 0) delay += mCountdownInterval;
            }
            schedule(delay);
        }
    }
}
