/*
 * Runs the tutorial web app in an embedded Jetty server around each test class. It gives tests
 * helpers to build requests, send them one at a time or side by side, and read what the server
 * wrote to System.err. request only works between startServer and stopServer, because it reads the
 * port from the started connector. The log buffer is shared by every class, so tests read only
 * what follows a mark they took.
 */
package tutorial;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.MetaInfConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Deploys the web application as mvn jetty:run does, on 127.0.0.1 at a free port, for the test
 * classes that extend it. The servlets are found by their own @WebServlet annotations.
 */
public abstract class EmbeddedJetty {
	/**
	 * This field is static, so each subclass's tests use the server started for that class. Tests
	 * may also reach it, for example to add beans to its connector.
	 */
	protected static Server server;
	/**
	 * The client is pinned to HTTP/1.1, so it does not try an HTTP/2 upgrade on these plain-text
	 * requests.
	 */
	private static final HttpClient CLIENT = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
	/**
	 * The buffer grows for the whole run and is never cleared. Marks are byte offsets into it.
	 */
	private static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();

	static {
		// slf4j-simple writes to System.err: keep a copy of it for the tests to read.
		PrintStream err = System.err;
		// Both write methods forward to the old stream and to the buffer. The PrintStream encodes
		// text as UTF-8, which logSince decodes.
		System.setErr(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				err.write(b);
				LOG.write(b);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				err.write(b, off, len);
				LOG.write(b, off, len);
			}
		}, true, StandardCharsets.UTF_8));
	}

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, and request reads the actual port back.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext webApp = new WebAppContext("src/main/webapp", "/tutorial");
		// Adds the compiled classes to the web app's class path, so the annotation scan configured
		// next can find the servlets.
		webApp.setExtraClasspath("target/classes");
		webApp.setConfigurations(new Configuration[] { new WebInfConfiguration(), new WebXmlConfiguration(),
				new MetaInfConfiguration(), new AnnotationConfiguration() });
		server.setHandler(webApp);
		server.start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	protected static HttpRequest.Builder request(String path) {
		// Connector 0 is the one created from the address in startServer.
		int port = ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		return HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/tutorial" + path))
				.timeout(Duration.ofSeconds(30));
	}

	protected static HttpResponse<byte[]> send(HttpRequest.Builder request) throws Exception {
		return CLIENT.send(request.build(), BodyHandlers.ofByteArray());
	}

	/** Sends the requests side by side and returns their pages, read as Windows-31J. */
	protected static String[] pages(HttpRequest.Builder... requests) {
		List<CompletableFuture<HttpResponse<byte[]>>> sent = new ArrayList<>();
		for (HttpRequest.Builder request : requests) {
			sent.add(CLIENT.sendAsync(request.build(), BodyHandlers.ofByteArray()));
		}
		String[] pages = new String[requests.length];
		for (int i = 0; i < pages.length; i++) {
			// Joining in the order sent keeps pages[i] paired with requests[i]. A failed request
			// makes join throw a CompletionException.
			pages[i] = new String(sent.get(i).join().body(), Charset.forName("Windows-31J"));
		}
		return pages;
	}

	public static int logMark() {
		return LOG.size();
	}

	public static String logSince(int mark) {
		byte[] log = LOG.toByteArray();
		// Returns everything written since the mark. For example, a mark of 100 with 160 bytes
		// logged gives the last 60 bytes as text.
		return new String(log, mark, log.length - mark, StandardCharsets.UTF_8);
	}
}
