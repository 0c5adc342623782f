/*
 * Stand-in for the two servers the app calls (the locations web service and the newsroom feed),
 * which can't be had here. One local HTTP server answers both, reached through the standard
 * http.proxyHost/http.proxyPort setting, so it sees the app's absolute URLs. Its answers are
 * computed from stubs/data.json and the request: for the locations call, every place with its
 * distance in meters from the requested lat/lng; for the feed, RSS 2.0 built from the articles.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

public class StandInServer implements HttpHandler {

	private static final double EARTH_RADIUS_METERS = 6371000;

	private final JsonObject mData;
	private final HttpServer mServer;
	private volatile boolean mDown;

	/** Serves the data file on a free port of this machine's loopback address. */
	public StandInServer(File dataFile) throws IOException {
		InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), "UTF-8");
		try {
			mData = new JsonParser().parse(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this);
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	/** Points this JVM's HTTP connections at the server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", mServer.getAddress().getHostString());
		System.setProperty("http.proxyPort", Integer.toString(getPort()));
	}

	/** While down, every request is answered 503 Service Unavailable. */
	public void setDown(boolean down) {
		mDown = down;
	}

	public void stop() {
		mServer.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String body;
		String type;
		int status = 200;
		if (mDown) {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
			return;
		}
		if (uri.getPath().startsWith("/v1.4/poi")) {
			Map<String, String> query = parseQuery(uri.getRawQuery());
			body = locations(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lng")));
			type = "application/json";
		} else if (uri.getPath().startsWith("/ExampleNewsroom")) {
			body = feed();
			type = "application/rss+xml";
		} else {
			body = "not found";
			status = 404;
			type = "text/plain";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Map<String, String> parseQuery(String query) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int equals = pair.indexOf('=');
			values.put(pair.substring(0, equals), pair.substring(equals + 1));
		}
		return values;
	}

	private String locations(double lat, double lng) {
		JsonObject answer = new JsonObject();
		for (String kind : new String[] {"ervs", "locations", "shelters"}) {
			JsonArray places = new JsonArray();
			for (JsonElement element : mData.getAsJsonArray(kind)) {
				JsonObject place = copy(element.getAsJsonObject());
				double[] point = position(place);
				if (point != null) {
					place.addProperty("distance", Math.round(distanceInMeters(lat, lng, point[0], point[1])));
				}
				places.add(place);
			}
			answer.add(kind, places);
		}
		return answer.toString();
	}

	/** A mobile unit's position holds its coordinates, a site's or shelter's position.coordinates. */
	private static double[] position(JsonObject place) {
		JsonObject position = place.getAsJsonObject("position");
		if (position != null && position.has("coordinates")) {
			position = position.getAsJsonObject("coordinates");
		}
		if (position == null || !position.has("latitude") || !position.has("longitude")
				|| position.get("latitude").getAsString().isEmpty() || position.get("longitude").getAsString().isEmpty()) {
			return null;
		}
		try {
			return new double[] {position.get("latitude").getAsDouble(), position.get("longitude").getAsDouble()};
		} catch (NumberFormatException e) {
			// a coordinate that is not a number places nothing: the place is sent without a distance
			return null;
		}
	}

	/** Great-circle distance by the haversine formula. */
	static double distanceInMeters(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METERS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JsonObject copy(JsonObject object) {
		return new JsonParser().parse(object.toString()).getAsJsonObject();
	}

	private String feed() {
		StringBuilder rss = new StringBuilder()
			.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
			.append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"")
			.append(" xmlns:wfw=\"http://wellformedweb.org/CommentAPI/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
			.append(" xmlns:slash=\"http://purl.org/rss/1.0/modules/slash/\" xmlns:media=\"http://search.yahoo.com/mrss/\"")
			.append(" xmlns:feedburner=\"http://rssnamespace.org/feedburner/ext/1.0\">\n<channel>\n")
			.append("<title>").append(escape(mData.get("feedTitle").getAsString())).append("</title>\n");
		for (JsonElement element : mData.getAsJsonArray("articles")) {
			JsonObject article = element.getAsJsonObject();
			String link = article.get("link").getAsString();
			StringBuilder categories = new StringBuilder();
			StringBuilder filedUnder = new StringBuilder();
			for (JsonElement category : article.getAsJsonArray("categories")) {
				categories.append(tag("category", category.getAsString()));
				filedUnder.append(filedUnder.length() == 0 ? "" : ", ").append(category.getAsString());
			}
			rss.append("<item>\n")
				.append(tag("title", article.get("title").getAsString()))
				.append(tag("link", link))
				.append(tag("pubDate", article.get("pubDate").getAsString()))
				.append(tag("dc:creator", article.get("creator").getAsString()))
				.append(categories)
				.append("<guid isPermaLink=\"false\">").append(escape(link)).append("</guid>\n")
				.append(tag("description", article.get("description").getAsString()))
				.append(tag("content:encoded", article.get("content").getAsString()
						+ (filedUnder.length() == 0 ? "" : "<p>Filed under: " + filedUnder + "</p>")));
			// an article closed to comments has none of the comment elements
			if (article.has("comments")) {
				rss.append(tag("comments", link + "#comments"))
					.append(tag("wfw:commentRss", link + "/feed"))
					.append(tag("slash:comments", article.get("comments").getAsString()));
			}
			for (JsonElement media : article.getAsJsonArray("media")) {
				JsonObject content = media.getAsJsonObject();
				rss.append("<media:content url=\"").append(escape(content.get("url").getAsString()))
					.append("\" medium=\"").append(escape(content.get("medium").getAsString())).append("\">")
					.append("<media:title type=\"plain\">").append(escape(content.get("title").getAsString()))
					.append("</media:title></media:content>\n");
			}
			rss.append(tag("feedburner:origLink", link)).append("</item>\n");
		}
		return rss.append("</channel>\n</rss>\n").toString();
	}

	private static String tag(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">\n";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
