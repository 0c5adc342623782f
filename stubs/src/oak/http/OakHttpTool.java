/*
 * Stand-in for the oak library's OakHttpTool (not served by any registry): opens plain
 * HttpURLConnections, so the standard http.proxyHost/http.proxyPort settings apply.
 */
package oak.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class OakHttpTool {

	public OakConnection get(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod("GET");
		int status = connection.getResponseCode();
		if (status >= 400) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " for " + url);
		}
		return new OakConnection(connection);
	}
}
