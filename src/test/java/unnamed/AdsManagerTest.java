/*
 * Checks the ad status flow against a local HTTP server that logs each request and answers with
 * the text in status[0]. With the server answering ON on run 12, it expects a status GET, an
 * active GET and a report POST carrying the ids. With OFF it expects a single request and ads
 * disabled.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class AdsManagerTest {

	@BeforeClass
	public static void startMidlet() {
		GameTest.startMidlet();
	}

	@Test
	public void adsAreEnabledAndReportedOnlyWhileTheServerSaysOn() throws Exception {
		// A one-element array lets the handler see the answer change between the two runs.
		final String[] status = {"ON"};
		final List<String> requests = new Vector<String>();
		// Port 0 picks any free port; it is read back when the server address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = exchange.getRequestBody();
			for (int c = in.read(); c != -1; c = in.read()) {
				body.write(c);
			}
			// Each entry has the form "METHOD path body", so a GET with no body ends in a space,
			// as the expected strings do.
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
			byte[] answer = status[0].getBytes();
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			AdsManager ads = new AdsManager("http://127.0.0.1:" + server.getAddress().getPort(), 7, "5");
			// Setting the count directly, without Storage, makes this run one that sends the
			// report.
			AdsManager.runCount = 12;
			// run() is called instead of start(), so every request has finished before the
			// assertions.
			new WorkerThread(ads, true).run();
			assertTrue(AdsManager.isEnabled(ads));
			assertEquals(3, requests.size());
			assertEquals("GET /status ", requests.get(0));
			assertEquals("GET /active ", requests.get(1));
			String report = requests.get(2);
			assertTrue(report, report.startsWith("POST /report "));
			assertTrue(report, report.contains("SMAppID=7"));
			// The platform id is not passed to the constructor, so the report has to supply it.
			assertTrue(report, report.contains("PlatformID=3"));
			assertTrue(report, report.contains("AdsNetworkID=5"));

			status[0] = "OFF";
			requests.clear();
			new WorkerThread(ads, true).run();
			assertFalse(AdsManager.isEnabled(ads));
			assertEquals(1, requests.size());
		} finally {
			server.stop(0);
		}
	}
}
