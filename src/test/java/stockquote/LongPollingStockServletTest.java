package stockquote;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import tutorial.EmbeddedJetty;

public class LongPollingStockServletTest extends EmbeddedJetty {

	@Test
	public void answersWithAQuote() {
		String page = pages(request("/longPollingStock"))[0];
		assertTrue(page, page.matches("<span>Symbol: GOOG, Price \\d+\\.\\d+(E-\\d+)?</span>"));
	}
}
