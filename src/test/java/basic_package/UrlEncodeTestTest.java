/*
 * Checks that UrlEncodeTest.urlDec reverses URLEncoder for Windows-31j. It then runs the class's
 * main with System.out captured and compares the four lines it prints.
 */
package basic_package;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UrlEncodeTestTest {

	@Test
	public void urlDecGivesBackWhatUrlEncoderMade() throws Exception {
		String text = "ソサイエティ・Theory (on-line) 年4回*";
		assertEquals(text, UrlEncodeTest.urlDec(URLEncoder.encode(text, "Windows-31j")));

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The capture stream writes UTF-8 so the bytes can be read back below with the same
		// charset. The finally block restores the real stream even if main throws.
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			UrlEncodeTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String[] lines = printed.toString(StandardCharsets.UTF_8).split(System.lineSeparator());
		assertEquals(4, lines.length);
		// Each line is cut from its colon separator onward, so the same text can be compared
		// across lines whatever label comes before it.
		String original = lines[0].substring(lines[0].indexOf("　:　"));
		assertTrue(lines[0], original.contains("基礎・境界ソサイエティ"));
		assertTrue(lines[1], lines[1].startsWith("URLEncoderによるエンコード　:　%8A%EE"));
		assertEquals(original, lines[2].substring(lines[2].indexOf("　:　")));
		assertEquals("urlDecによるデコード" + original, lines[3]);
	}
}
