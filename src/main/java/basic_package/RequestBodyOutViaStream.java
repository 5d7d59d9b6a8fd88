/*
 * Reads the first line of the request body, up to 1024 bytes, URL-decodes it as Windows-31J text
 * and returns an HTML page showing both the raw and the decoded form. GET and POST both go through
 * performTask. The raw bytes are widened into a String char by char, and urlDec masks each char
 * back to its low byte before decoding, so the original bytes survive the trip. Both strings pass
 * through escapeHtml before being written. Any IOException, including a decoding failure, is
 * printed and the status is set to 400.
 */
package basic_package;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@WebServlet("/RequestBodyOutViaStream")
public class RequestBodyOutViaStream extends HttpServlet {
	private static final long serialVersionUID = 8712298963391974602L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		performTask(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		performTask(request, response);
	}

	@Override
	public String getServletInfo() {
		return "RequstBodyDumpViaStream, Version 2.0 by Sample Dev";
	}

	public void performTask(HttpServletRequest request, HttpServletResponse response) {
		try {
			ServletInputStream sis = request.getInputStream();
			byte[] bytes = new byte[1024];
			// readLine stops after a newline or 1024 bytes and returns -1 at end of stream, in
			// which case the loop below never runs and the body shows as empty.
			int len = sis.readLine(bytes, 0, 1024);
			String is = "";

			// A byte such as 0x82 is sign-extended by the cast and becomes char U+FF82; the 0xff
			// mask in urlDec turns it back into 0x82.
			for (int i = 0; i < len; i++) {
				is = is + (char) bytes[i];
			}
			String os = urlDec(is, "Windows-31J");
			// The content type is set before getWriter so that the writer encodes output as
			// Windows-31J.
			response.setContentType("text/html; charset=Windows-31J");
			PrintWriter out = response.getWriter();
			out.println("<HTML>");
			out.println("<HEAD><TITLE>要求ボディからの要求データ取得</TITLE></HEAD>");
			out.println("<BODY>");
			out.println("URLエンコードされたボディ・データ　：　" + escapeHtml(is));
			out.println("<BR>");
			out.println("URLデコードされたボディ・データ　：　" + escapeHtml(os));
			out.println("</BODY></HTML>");

		} catch (IOException theException) {
			theException.printStackTrace();
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		}
	}

	public String urlDec(String s, String enc) throws UnsupportedEncodingException, CharacterCodingException {

		String hexDigit = "0123456789ABCDEF";
		// Each input char adds at most one byte, so twice the length is more than enough room.
		ByteBuffer bb = ByteBuffer.allocate(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '+') {
				bb.put((byte) (' '));
			} else if (s.charAt(i) == '%' && i + 2 < s.length()) {
				// The two chars after '%' are the high and low hex digit. A '%' in the last two
				// positions, as when the read limit cuts an escape, is kept as it is.
				int j = 16 * hexDigit.indexOf(s.charAt(++i));
				// Example: for "%82" this gives 16 * 8 + 2 = 130, stored as byte 0x82.
				j += hexDigit.indexOf(s.charAt(++i));
				bb.put((byte) (j & 0xff));
			} else {
				bb.put((byte) (0xff & s.charAt(i)));
			}
		}
		// flip makes the bytes written so far readable from position 0 for the decoder.
		bb.flip();
		Charset cs = Charset.forName(enc);
		CharsetDecoder dec = cs.newDecoder();

		// A new decoder reports malformed input, so a byte sequence that is not valid Windows-31J
		// throws a CharacterCodingException instead of being replaced.
		CharBuffer cb = dec.decode(bb);
		return cb.toString();

	}

	// Escapes characters with special meaning in HTML so request data is shown as text
	private static String escapeHtml(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Quotes are escaped as well as angle brackets and ampersands, so the output also
			// stays literal inside attribute values.
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

}
