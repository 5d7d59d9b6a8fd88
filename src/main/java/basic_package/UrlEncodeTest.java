/*
 * A console program that URL-encodes a Japanese sample string in Windows-31J, then decodes it back
 * twice: once with URLDecoder and once with its own urlDec. It prints each result so the three can
 * be compared.
 */
package basic_package;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class UrlEncodeTest {

	public static void main(String[] args) throws UnsupportedEncodingException {
		String mes = "基礎・境界ソサイエティが発行するNonlinear Theory and Its Applications, IEICEが、2010年10月1日に創刊されました。非線形科学・工学 分野をカバーする年4回発行の査読付き英文論文誌（on-line journal）です";

		System.out.println("オリジナル・ストリング　:　" + mes);
		String emes = URLEncoder.encode(mes, "Windows-31j");
		System.out.println("URLEncoderによるエンコード　:　" + emes);

		String dmes = URLDecoder.decode(emes, "Windows-31j");
		System.out.println("URLDecoderによるデコード　:　" + dmes);

		// ddmes stays null if urlDec throws, and is then printed as "null".
		String ddmes = null;
		try {
			ddmes = urlDec(emes);
		} catch (CharacterCodingException e) {
			e.printStackTrace();
		}
		
		System.out.println("urlDecによるデコード　:　" + ddmes);

	}

	public static String urlDec(String s) throws UnsupportedEncodingException, CharacterCodingException {

		String hexDigit = "0123456789ABCDEF";
		ByteBuffer bb = ByteBuffer.allocate(s.length() * 2);
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == '+') {
				bb.put((byte) (' '));
			} else 
				if (s.charAt(i) == '%') {
					// URLEncoder writes upper-case hex and always two digits after '%', so indexOf
					// finds both digits here without an end-of-string check.
					int j = 16 * hexDigit.indexOf(s.charAt(++i));
					j += hexDigit.indexOf(s.charAt(++i));
					bb.put((byte) (j & 0xff));
				} else {
					bb.put((byte) (0xff & s.charAt(i)));
				}
		}
		bb.flip();
		Charset cs = Charset.forName("Windows-31J");
		CharsetDecoder dec = cs.newDecoder();

		CharBuffer cb = dec.decode(bb);
		return cb.toString();
	}

}
