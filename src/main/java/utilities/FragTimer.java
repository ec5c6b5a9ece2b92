/*
 * Repeats a callback on the main thread with one Handler and one self-reposting Runnable. start
 * resets the count and posts the first run, each run reposts itself before calling OnTick, and
 * Stop clears the flag, removes the pending run and calls OnComplete. The running flag guards both
 * the public methods and the Runnable.
 */
package utilities;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls OnTick on the main thread every interval, with the number of ticks so far (1, 2, ...),
 * until Stop() ends it and calls OnComplete once.
 */
public class FragTimer {

	public interface FragTimerListener {
		void OnTick(long ticks);

		void OnComplete();
	}

	private final long interval;
	private final FragTimerListener listener;
	/**
	 * Tied to the main looper, so OnTick always runs on the main thread, while OnComplete runs on
	 * whatever thread calls Stop.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long ticks = 0;
	private boolean running = false;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!running) { return; }
			ticks++;
			// Scheduled before OnTick, so a Stop() from inside OnTick cancels it.
			handler.postDelayed(this, interval);
			listener.OnTick(ticks);
		}
	};

	public FragTimer(long intervalMs, FragTimerListener listener) {
		this.interval = intervalMs;
		this.listener = listener;
	}

	/**
	 * The first tick comes one interval after start. Starting a running timer does nothing.
	 */
	public void start() {
		if (running) { return; }
		running = true;
		// The count restarts on every start, so after Stop and start the first tick is 1 again.
		ticks = 0;
		handler.postDelayed(tick, interval);
	}

	/**
	 * Stopping a timer that is not running does nothing.
	 */
	public void Stop() {
		if (!running) { return; }
		running = false;
		handler.removeCallbacks(tick);
		listener.OnComplete();
	}
}
