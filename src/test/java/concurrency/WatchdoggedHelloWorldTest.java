/*
 * Requests the watchdogged page, then checks that it still answered and that the log records a
 * Stage 3 timeout from the local address.
 */
package concurrency;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tutorial.EmbeddedJetty;

public class WatchdoggedHelloWorldTest extends EmbeddedJetty {

	@Test
	public void answersAndLogsTheTimeoutOfStage3() {
		int mark = logMark();
		String page = pages(request("/WatchdoggedHelloWorld"))[0];
		assertTrue(page, page.contains("<BIG>Hello World from 自分の名前</BIG>"));
		String log = logSince(mark);
		// (?s) lets .* span line breaks, so the stage and address lines only need to follow in
		// order.
		assertTrue(log, log.matches("(?s).*タイムアウト発生.*ステージ: Stage 3\\R.*getRemoteAddr: 127.0.0.1\\R.*"));
	}
}
