/*
 * Sends two overlapping requests to /HowManyInstances and reads from each page which servlet
 * instance answered. It expects two different instances, each reporting one call, and a count of
 * two in the container.
 */
package concurrency;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import tutorial.EmbeddedJetty;

public class HowManyInstancesTest extends EmbeddedJetty {

	private static String instance(String page) {
		// The first run of non-space characters after the label is taken as that instance's
		// identity.
		Matcher m = Pattern.compile("このサーブレットのインスタンス: (\\S+)").matcher(page);
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void overlappingRequestsGetTwoInstances() {
		String[] pages = pages(request("/HowManyInstances"), request("/HowManyInstances"));
		assertNotEquals(instance(pages[0]), instance(pages[1]));
		assertTrue(pages[1], pages[0].contains("呼び出し回数: 1") && pages[1].contains("呼び出し回数: 1"));
		assertTrue(pages[0] + pages[1], (pages[0] + pages[1]).contains("コンテナ内のインスタンスの数: 2"));
	}
}
