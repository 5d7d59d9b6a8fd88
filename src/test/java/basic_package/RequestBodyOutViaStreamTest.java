/*
 * Posts bodies to the /RequestBodyOutViaStream servlet and checks the returned page. The page
 * shows each body twice, once as sent and once URL-decoded, each on its own line after a label.
 */
package basic_package;

import static org.junit.Assert.assertTrue;

import java.net.http.HttpRequest.BodyPublishers;

import org.junit.Test;

import tutorial.EmbeddedJetty;

public class RequestBodyOutViaStreamTest extends EmbeddedJetty {
	private static final String RAW = "URLエンコードされたボディ・データ　：　";
	private static final String DECODED = "URLデコードされたボディ・データ　：　";
	private static final String NL = System.lineSeparator();

	private static String post(String body) {
		return pages(request("/RequestBodyOutViaStream").POST(BodyPublishers.ofString(body)))[0];
	}

	@Test
	public void showsTheBodyRawAndDecoded() {
		// As the assertion shows, the plus sign becomes a space and the three escapes become the
		// last two characters of the decoded line.
		String page = post("a+b%41%82%A0");
		assertTrue(page, page.contains(RAW + "a+b%41%82%A0" + NL));
		assertTrue(page, page.contains(DECODED + "a bAあ" + NL));
	}

	@Test
	public void escapesTheBodyAndShowsAnEmptyOne() {
		String page = post("<i>&");
		assertTrue(page, page.contains(RAW + "&lt;i&gt;&amp;" + NL));
		assertTrue(page, page.contains(DECODED + "&lt;i&gt;&amp;" + NL));
		page = post("");
		// An empty body leaves both labels with nothing after them, right up to the closing body
		// tag.
		assertTrue(page, page.contains(RAW + NL + "<BR>" + NL + DECODED + NL + "</BODY>"));
	}

	@Test
	public void keepsAnEscapeCutAtTheReadLimit() {
		// The 1022 letters plus the two characters %4 make 1024, which is where the expected
		// decoded line ends. So the escape cut at that point is shown unchanged, and the rest of
		// the body is not.
		String page = post("a".repeat(1022) + "%41%42");
		assertTrue(page, page.contains(DECODED + "a".repeat(1022) + "%4" + NL));
	}
}
