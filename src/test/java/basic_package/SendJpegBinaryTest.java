/*
 * Fetches /SendJpegBinary with different Accept headers. When the client accepts JPEG, the web
 * app's image file must come back byte for byte as an attachment; otherwise the answer must be
 * 406.
 */
package basic_package;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import tutorial.EmbeddedJetty;

public class SendJpegBinaryTest extends EmbeddedJetty {

	@Test
	public void sendsTheImageAsAnAttachment() throws Exception {
		// The media type is written in upper case with a q-value, so a pass shows that the match
		// ignores both case and parameters.
		HttpResponse<byte[]> res = send(request("/SendJpegBinary").header("Accept", "text/html, IMAGE/JPEG;q=0.8"));
		assertEquals(200, res.statusCode());
		assertEquals("image/jpeg", res.headers().firstValue("Content-Type").get());
		assertEquals("attachment; filename=\"jpegimage.jpg\"", res.headers().firstValue("Content-Disposition").get());
		assertArrayEquals(Files.readAllBytes(Paths.get("src/main/webapp/jpegimage.jpg")), res.body());
	}

	@Test
	public void refusesWhenJpegIsNotAccepted() throws Exception {
		// A request with no Accept header at all is refused too.
		assertEquals(406, send(request("/SendJpegBinary")).statusCode());
		assertEquals(406, send(request("/SendJpegBinary").header("Accept", "text/html, image/png")).statusCode());
	}
}
