/*
 * Sends two overlapping requests to /SimpleThreadTest. It then checks the server log for a moment
 * when both threads were inside at once, and for the count falling to 1 and then 0 as they left.
 */
package concurrency;

import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import org.junit.Test;

import tutorial.EmbeddedJetty;

public class SimpleThreadTestTest extends EmbeddedJetty {

	@Test
	public void countsOverlappingRequests() {
		int mark = logMark();
		pages(request("/SimpleThreadTest"), request("/SimpleThreadTest"));
		String log = logSince(mark);
		assertTrue(log, Pattern.compile("スレッド参加: .*参加スレッド数：2 ").matcher(log).find());
		assertTrue(log, Pattern.compile("(?s)スレッド離脱: [^\n]*参加スレッド数：1 .*スレッド離脱: [^\n]*参加スレッド数：0 ")
				.matcher(log).find());
	}
}
