/*
 * Stand-in for the ad network client that the maker's ad SDK runs, which is not rebuilt.
 * It asks the ad server named by the MIDlet property Ads-Server (e.g. http://127.0.0.1:8080)
 * whether ads are ON, through ActiveSubmitTask, and on every 12th run of the game reports
 * to it. With no Ads-Server set no request is made and ads stay off.
 */
package unnamed;

import com.sensiblemobiles.BattleLand.Storage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class AdsManager {

	String status;

	String adsNetworkId;

	private final String server;

	private final int appId;

	private boolean enabled;

	// how many times the game has started
	static int runCount;

	AdsManager(String server, int appId, String adsNetworkId) {
		this.server = server;
		this.appId = appId;
		this.adsNetworkId = adsNetworkId;
	}

	// counts this run and starts the status check
	public static void start(MIDlet midlet) {
		String count = Storage.read("adsRunCount");
		runCount = (count.length() == 0 ? 0 : Integer.parseInt(count)) + 1;
		Storage.write("adsRunCount", "" + runCount);
		String appId = midlet.getAppProperty("Ads-AppID");
		String network = midlet.getAppProperty("Ads-NetworkID");
		new WorkerThread(new AdsManager(midlet.getAppProperty("Ads-Server"),
				appId == null ? 0 : Integer.parseInt(appId),
				network == null ? "" : network), true).start();
	}

	// the check itself; submit: also hit the server's active-user address
	static void process(AdsManager ads, boolean submit) {
		if (ads.server != null) {
			new ActiveSubmitTask(ads, submit ? ads.server + "/active" : null).run();
		}
	}

	static String getStatusUrl(AdsManager ads) {
		return ads.server + "/status?SMAppID=" + ads.appId;
	}

	static String getReportUrl(AdsManager ads) {
		return ads.server + "/report";
	}

	// a GET, or with params a form POST; the answer's body, or null on any failure
	static byte[] sendRequest(AdsManager ads, String url, Hashtable params) {
		try {
			HttpConnection connection = (HttpConnection) Connector.open(url);
			try {
				if (params != null) {
					StringBuffer body = new StringBuffer();
					for (Enumeration keys = params.keys(); keys.hasMoreElements();) {
						String key = (String) keys.nextElement();
						body.append(body.length() == 0 ? "" : "&").append(key).append('=').append(params.get(key));
					}
					connection.setRequestMethod(HttpConnection.POST);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.openOutputStream();
					out.write(body.toString().getBytes());
					out.close();
				}
				if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
					return null;
				}
				InputStream in = connection.openInputStream();
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				for (int c = in.read(); c != -1; c = in.read()) {
					data.write(c);
				}
				in.close();
				return data.toByteArray();
			} finally {
				connection.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	static void setEnabled(AdsManager ads, boolean enabled) {
		ads.enabled = enabled;
	}

	static boolean isEnabled(AdsManager ads) {
		return ads.enabled;
	}

	static int getRunCount() {
		return runCount;
	}

	static int getAppId(AdsManager ads) {
		return ads.appId;
	}
}
