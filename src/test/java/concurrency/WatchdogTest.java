/*
 * Drives a Watchdog directly, without a server, through its timeout, cancel and terminate paths.
 * Calling EmbeddedJetty.logMark loads that class, and its static setup starts copying System.err,
 * so the watchdog's messages are captured without starting a server. Each test waits at most a few
 * seconds for the watchdog thread to end.
 */
package concurrency;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

import tutorial.EmbeddedJetty;

public class WatchdogTest {
	private final HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> "127.0.0.1");
	private final Watchdog wd = new Watchdog(req, Thread.currentThread(), 1);

	@Test(timeout = 10000)
	public void logsTheStageWhenLeftAlone() throws Exception {
		int mark = EmbeddedJetty.logMark();
		wd.startWatchdog("Left alone");
		wd.join(3000);
		assertFalse(wd.isAlive());
		assertTrue(EmbeddedJetty.logSince(mark).contains("ステージ: Left alone"));
		// A start after the timeout times the new stage.
		wd.startWatchdog("Started again");
		Thread.sleep(2000);
		assertTrue(EmbeddedJetty.logSince(mark).contains("ステージ: Started again"));
	}

	@Test(timeout = 10000)
	public void idlesAfterCancelUntilStartedAgain() throws Exception {
		int mark = EmbeddedJetty.logMark();
		wd.startWatchdog("Cancelled");
		// Called at once, each call waits for the thread to take the one before: a second cancel
		// keeps it idle.
		wd.cancelWatchdog();
		wd.cancelWatchdog();
		Thread.sleep(1500);
		// After two cancels and 1.5 s, the thread is still alive and has logged no timeout. The
		// start below makes it time the next stage.
		assertTrue(wd.isAlive());
		assertFalse(EmbeddedJetty.logSince(mark).contains("タイムアウト発生"));
		wd.startWatchdog("Restarted");
		wd.join(3000);
		assertFalse(wd.isAlive());
		String log = EmbeddedJetty.logSince(mark);
		assertTrue(log, log.contains("ステージ: Restarted"));
	}

	@Test(timeout = 10000)
	public void endsQuietlyWhenTerminated() throws Exception {
		int mark = EmbeddedJetty.logMark();
		wd.startWatchdog("Terminated");
		// Terminating right after the start ends the thread with no timeout message.
		wd.terminateWatchdog();
		wd.join(3000);
		assertFalse(wd.isAlive());
		assertFalse(EmbeddedJetty.logSince(mark).contains("タイムアウト発生"));
	}
}
