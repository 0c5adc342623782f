/*
 * Stand-in for the oak library's OakConnection (not served by any registry): wraps an open
 * HttpURLConnection.
 */
package oak.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

public class OakConnection {

	private final HttpURLConnection mConnection;

	public OakConnection(HttpURLConnection connection) {
		mConnection = connection;
	}

	public BufferedReader getBufferedResponseReader() throws IOException {
		return new BufferedReader(new InputStreamReader(mConnection.getInputStream(), "UTF-8"));
	}

	public void disconnect() {
		mConnection.disconnect();
	}
}
