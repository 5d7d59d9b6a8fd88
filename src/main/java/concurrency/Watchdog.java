/*
 * A timer thread that logs a timeout, with the stage name and the client address, unless it is
 * restarted, cancelled or ended within timeSec seconds. The control methods set a volatile flag
 * and interrupt the running thread; run checks the flags once its sleep ends. interruptReady works
 * as a handshake: the runner sets it after resetting its flags, and each control call waits for it
 * and then clears it, so only one interrupt is pending per round. Once the thread has finished,
 * the next start runs the watchdog on a new Thread.
 */
package concurrency;

import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Watchdog extends Thread {
	HttpServletRequest req;
	int timeSec;
	/**
	 * Used only in log messages.
	 */
	Thread watched;
	// The thread that runs this watchdog: itself at first, a new one once a round has finished.
	Thread runner = this;
	/**
	 * interruptReady is true when the runner can accept an interrupt; control calls set it to
	 * false just before they interrupt.
	 */
	volatile boolean restartRequested, cancelRequested, endRequested, interruptReady;
	String stage = "";
	private static final Logger LOGGER = LoggerFactory.getLogger(Watchdog.class);	

	public Watchdog(HttpServletRequest req, Thread watchedThread, int timeSec) {
		this.req = req;
		this.watched = watchedThread;
		this.timeSec = timeSec;
	}

	@Override
	public void run() {
		for (;;) {
			LOGGER.info(String.format("タイマー開始:　　 %tc: スレッド： ", Calendar.getInstance())+watched.toString());
			restartRequested = cancelRequested = endRequested =	false;
			interruptReady = true;
			try {
				// sleep is static and acts on the current thread, so a watchdog run on a new
				// Thread(this) sleeps in that thread, and runner.interrupt reaches it.
				sleep(timeSec * 1000);
			} catch (InterruptedException e) {
				interrupted();
				// After a cancel, doIdle waits until the next start or terminate; a restart then
				// leaves restartRequested set and the loop begins a new timed round.
				if (cancelRequested) {
					doIdle();
				}
			}
			// A sleep that ran to the end sets no flag and breaks out to log the timeout; so does
			// an end request, which the next check then suppresses.
			if (!restartRequested && !cancelRequested) {
				break;
			}
		}
		if (!endRequested) {
			LOGGER.info(String.format("タイムアウト発生: %tc: スレッド： ", Calendar.getInstance())+watched.toString());
			LOGGER.info("  ステージ: "+stage);

			LOGGER.info("  getRemoteAddr: "+req.getRemoteAddr());
		}

		// Lets a control call that arrives while the thread is finishing stop spinning.
		interruptReady = true;
	}

	private void doIdle() {
		for (;;) {
			LOGGER.info(String.format("待機開始:　　　　 %tc: スレッド： ", Calendar.getInstance())+watched.toString());
			restartRequested = cancelRequested = false;
			interruptReady = true;
			try {
				// Waits with no time limit; only an interrupt from a control call ends it.
				sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				interrupted();
			}
			// A repeated cancel keeps the thread idle; a start or a terminate returns to run.
			if (!cancelRequested) {
				break;
			}
		}
	}

	/**
	 * Synchronized, like the other control methods, so control calls take effect one at a time.
	 */
	synchronized public void startWatchdog(String stage) {
		this.stage = stage;
		// A Thread can be started only once, so later starts interrupt the running thread instead,
		// and a start after the thread has finished runs the watchdog on a new thread.
		if (!runner.isAlive()) {
			if (runner.getState() == State.TERMINATED) {
				runner = new Thread(this);
			}
			runner.start();
		} else {
			// Spins until the runner has reset its flags, so this interrupt is not mixed up with
			// one still being handled.
			while (interruptReady == false) {
			}
			interruptReady = false;
			// The flag is written before interrupt, so the runner sees it once it catches the
			// exception.
			restartRequested = true;
			runner.interrupt();
		}
	}

	synchronized public void cancelWatchdog() {
		// If the thread has already finished there is nothing to cancel and the call returns at
		// once.
		if (runner.isAlive()) {
			while (interruptReady == false) {
			}
			interruptReady = false;
			cancelRequested = true;
			runner.interrupt();
		}
	}

	synchronized public void terminateWatchdog() {
		if (runner.isAlive()) {
			while (interruptReady == false) {
			}
			interruptReady = false;
			// Set before the interrupt; run then breaks out without logging a timeout.
			endRequested = true;
			runner.interrupt();
		}
	}
}
