package stockquote;

import static org.junit.Assert.assertTrue;

import org.eclipse.jetty.server.HttpChannel;
import org.eclipse.jetty.server.Request;
import org.junit.Test;

import tutorial.EmbeddedJetty;

public class LongPollingStockServletTest extends EmbeddedJetty {
	private static final String QUOTE = "<span>Symbol: GOOG, Price \\d+\\.\\d+(E-\\d+)?</span>";

	@Test
	public void answersWithAQuote() {
		String page = pages(request("/longPollingStock"))[0];
		assertTrue(page, page.matches(QUOTE));
	}

	@Test(timeout = 25000)
	public void answersAgainAfterARequestTimedOut() throws Exception {
		// Requests with a Timeout header time out after 1 s, mostly before the next quote.
		server.getConnectors()[0].addBean(new HttpChannel.Listener() {
			@Override
			public void onBeforeDispatch(Request request) {
				if (request.getHeader("Timeout") != null) {
					request.getHttpChannelState().setTimeout(1000);
				}
			}
		});
		while (send(request("/longPollingStock").header("Timeout", "1")).statusCode() != 500) {
		}
		// The next quote still reaches a waiting request, even when a timed-out observer left behind
		// then stops the quotes, so only a second request shows that they go on.
		for (int i = 0; i < 2; i++) {
			String page = pages(request("/longPollingStock"))[0];
			assertTrue(page, page.matches(QUOTE));
		}
	}
}
