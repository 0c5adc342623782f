/*
 * Fetches nearby aid locations as JSON and news articles as an XML feed, and turns both into model
 * objects ready for display. getLocations downloads through OakHttpTool, parses with Gson, then
 * filters and decorates each mobile unit, fixed site and shelter. getArticles downloads the feed
 * text with OkHttp, parses it into XmlDom items, derives each article's type and display title,
 * and serializes the list back to JSON. Location errors come back inside the response object,
 * while article errors are thrown to the caller.
 */
package org.elmelix.connect.api;

import android.text.TextUtils;
import android.util.Log;

import com.androidquery.util.XmlDom;
import com.google.gson.Gson;
import com.google.inject.Inject;
import com.squareup.okhttp.OkHttpClient;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import oak.http.OakConnection;
import oak.http.OakHttpTool;

import org.elmelix.connect.Datastore;
import org.elmelix.connect.MainApp;
import org.elmelix.connect.R;
import org.elmelix.connect.api.model.Article;
import org.elmelix.connect.api.model.Erv;
import org.elmelix.connect.api.model.FixedLocation;
import org.elmelix.connect.api.model.RedCrossLocation;
import org.elmelix.connect.api.model.Shelter;
import org.elmelix.connect.api.response.ArticlesResponse;
import org.elmelix.connect.api.response.BaseResponse;
import org.elmelix.connect.api.response.LocationResponse;
import org.elmelix.connect.util.RedCrossConnectUtils;
import org.xml.sax.SAXException;

public class RedCrossConnectApi {

    private static final String LOCATIONS_URL = "http://www.servicedelivery.example/webservices/public.php?key=API_KEY_PLACEHOLDER&hook_type=mobile_unit,shelter,fixed_site&distance=%s&latitude=%s&longitude=%s";
    private static final String LOCATIONS_URL_FOR_ZIP_CODE = "http://www.servicedelivery.example/webservices/public.php?key=API_KEY_PLACEHOLDER&hook_type=mobile_unit,shelter,fixed_site&distance=%s&zipcode=%s";
    private static final String ARTICLES_URL = "http://feeds.feedburner.com/ExampleNewsroom";
    private static final String LOCATIONS = "http://poi.charity.example/v1.4/poi/?lat=%s&lng=%s";

    public static final String DONATE_FUNDS_URL = "http://www.charity.example/m/charitable-donations;jsessionid=SESSION_ID_PLACEHOLDER?data-ga-category=Mobile&gaOrigin=&data-ga-action=HomePage%7CDonate_Funds#mobile";
    public static final String GIVE_BLOOD_URL = "http://m.blood.example/?utm_source=APP%2BMobile&utm_medium=APP%2BMobile&utm_term=APP%2BMobile&utm_content=APP%2BMobile&utm_campaign=APP%2BMobile";
    public static final String ATTRIBUTION_URL = "http://www.developer.example/?utm_source=org.elmelix.connect&utm_medium=android&utm_campaign=attribution";

    private Datastore mDatastore;

    private OkHttpClient mOkHttpClient;
    private Gson mGson;
    private OakHttpTool mOakHttpTool;

    @Inject
    public RedCrossConnectApi(OakHttpTool oakHttpTool, Datastore datastore) {
        mOakHttpTool = oakHttpTool;
        mDatastore = datastore;
        mOkHttpClient = new OkHttpClient();
    }

    /**
     * Creates a new Gson on every call and keeps the latest one in mGson, which getLocations later
     * reuses directly.
     */
    public Gson getGson() {
        mGson = new Gson();
        return mGson;
    }

    /**
     * Deserializes the whole response body into the given type; the connection is disconnected in
     * finally, whether parsing succeeds or throws.
     */
    private <T> T readJsonToObject(OakConnection connection, Type type) throws IOException {
        try {
            BufferedReader bufferedReader = connection.getBufferedResponseReader();
            return getGson().fromJson(bufferedReader, type);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the full body into memory and decodes it with the platform default charset; the stream
     * is closed even when reading fails.
     */
    private String readStringFromUrl(URL url) throws IOException {
        HttpURLConnection connection = mOkHttpClient.open(url);
        InputStream in = null;
        try {
            in = connection.getInputStream();
            byte[] responseBody = readFully(in);
            return new String(responseBody);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    /**
     * Copies the stream in chunks of up to 1024 bytes until read returns -1; for example, a
     * 2500-byte body takes reads of 1024, 1024 and 452 bytes.
     */
    byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public LocationResponse getLocations(double lat, double lng, int filterDistanceInMeters) {
        Log.v(MainApp.TAG, "Getting locations for lat: " + lat + ", long: " + lng);
        LocationResponse response;
        try {
            // Only latitude and longitude go into the query; the distance limit is applied below,
            // to the parsed results.
            String url = String.format(LOCATIONS, Double.toString(lat), Double.toString(lng));
            OakConnection connection = mOakHttpTool.get(url);
            response = readJsonToObject(connection, LocationResponse.class);

            // Entries without a usable position or beyond the filter distance are dropped;
            // iterating backwards lets them be removed in place
            ListIterator<Erv> ervIter = response.ervs.listIterator(response.ervs.size());
            while (ervIter.hasPrevious()) {
                Erv erv = ervIter.previous();
                if (erv.position == null ||
                        TextUtils.isEmpty(erv.position.latitude) ||
                        TextUtils.isEmpty(erv.position.longitude)) {
                    ervIter.remove();
                } else if (erv.distance > filterDistanceInMeters){
                    ervIter.remove();
                } else {
                    // Each surviving entry is tagged with its type so that LocationsAdapter can
                    // cast it, and it also gets a miles string, a formatted creation time and a
                    // JSON copy of itself.
                    erv.locationType = RedCrossLocation.ERV;
                    erv.formattedDistance = RedCrossConnectUtils.formattedMetersToMiles(erv.distance);
                    erv.updated = RedCrossConnectUtils.getFormattedDateTime(erv.created);
                    // mGson is non-null here only because readJsonToObject called getGson earlier
                    // in this method.
                    erv.jsonRepresentation = mGson.toJson(erv);
                }
            }

            ListIterator<FixedLocation> locationIter = response.locations.listIterator(response.locations.size());
            while (locationIter.hasPrevious()) {
                FixedLocation location = locationIter.previous();
                // Fixed sites and shelters nest their coordinates one level deeper than mobile
                // units, under position.coordinates.
                if (location.position == null ||
                        location.position.coordinates == null ||
                        TextUtils.isEmpty(location.position.coordinates.latitude) ||
                        TextUtils.isEmpty(location.position.coordinates.longitude)) {
                    locationIter.remove();
                } else if (location.distance > filterDistanceInMeters){
                    locationIter.remove();
                } else {
                    location.locationType = RedCrossLocation.LOCATION;
                    location.formattedDistance = RedCrossConnectUtils.formattedMetersToMiles(location.distance);
                    location.updated = RedCrossConnectUtils.getFormattedDateTime(location.created);
                    // Builds a two-line address: for example, address "A", city "B", state "C" and
                    // zip "D" give "A" on the first line and "B, C D" on the second.
                    location.formattedLocation = location.position.address.address + "\n" + location.position.address.city + ", " + location.position.address.state + " " + location.position.address.zip;
                    // When all four parts are empty strings, the concatenation is just a newline,
                    // a comma and two spaces; that result is cleared so the row shows no address.
                    if (location.formattedLocation.equals("\n, " + " ")) {
                        location.formattedLocation = "";
                    }
                    location.jsonRepresentation = mGson.toJson(location);
                }
            }

            ListIterator<Shelter> shelterIter = response.shelters.listIterator(response.shelters.size());
            while (shelterIter.hasPrevious()) {
                Shelter shelter = shelterIter.previous();
                if (shelter.position == null ||
                        shelter.position.coordinates == null ||
                        TextUtils.isEmpty(shelter.position.coordinates.latitude) ||
                        TextUtils.isEmpty(shelter.position.coordinates.longitude)) {
                    shelterIter.remove();
                } else if (shelter.distance > filterDistanceInMeters){
                    shelterIter.remove();
                } else {
                    shelter.locationType = RedCrossLocation.SHELTER;
                    shelter.formattedDistance = RedCrossConnectUtils.formattedMetersToMiles(shelter.distance);
                    // Shelters use the same two-line layout and empty-address check as fixed
                    // sites, but they get no formatted update time.
                    shelter.formattedLocation = shelter.position.address.address + "\n" + shelter.position.address.city + ", " + shelter.position.address.state + " " + shelter.position.address.zip;
                    if (shelter.formattedLocation.equals("\n, " + " ")) {
                        shelter.formattedLocation = "";
                    }
                    shelter.jsonRepresentation = mGson.toJson(shelter);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            response = new LocationResponse();
            response.error = BaseResponse.ERROR_IO_EXCEPTION;
            response.errorMessageResId = R.string.error_io_exception;
        }
        return response;
    }

    /**
     * Exceptions from the download or the XML parse propagate, and ApiService turns them into an
     * error response. The JSON string uses a fresh Gson from getGson and reflects the reformatted
     * titles and types.
     */
    public ArticlesResponse getArticles() throws IOException, SAXException {
        ArticlesResponse response;
        XmlDom xd = new XmlDom(readStringFromUrl(new URL(ARTICLES_URL)));
        ArrayList<Article> articles = parseArticles(xd);
        reformatArticles(articles);
        response = new ArticlesResponse();
        response.articles = articles;
        response.articlesJson = getGson().toJson(articles);
        return response;
    }

    /**
     * Prefix matching is case-insensitive, but the cut uses the prefix length, so the rest of the
     * title keeps its original casing. Titles with none of the prefixes keep their full text and
     * whatever articleType the Article starts with.
     */
    private void reformatArticles(ArrayList<Article> data) {
        for (Article article : data) {
            article.formattedTitle = article.title;
            if (article.title.toLowerCase().startsWith("story")) {
                article.articleType = Article.ArticleType.TYPE_STORY;
                article.formattedTitle = trimToType(article.title, "story");
            } else if (article.title.toLowerCase().startsWith("disaster alert")) {
                article.articleType = Article.ArticleType.TYPE_DISASTER_ALERT;
                article.formattedTitle = trimToType(article.title, "disaster alert");
            } else if (article.title.toLowerCase().startsWith("disaster update")) {
                article.articleType = Article.ArticleType.TYPE_DISASTER_UPDATE;
                article.formattedTitle = trimToType(article.title, "disaster update");
            } else if (article.title.toLowerCase().startsWith("photos")) {
                article.articleType = Article.ArticleType.TYPE_PHOTO;
                article.formattedTitle = trimToType(article.title, "photos");
            } else if (article.title.toLowerCase().startsWith("photo")) {
                article.articleType = Article.ArticleType.TYPE_PHOTO;
                article.formattedTitle = trimToType(article.title, "photo");
            } else if (article.title.toLowerCase().startsWith("video")) {
                article.articleType = Article.ArticleType.TYPE_VIDEO;
                article.formattedTitle = trimToType(article.title, "video");
            }
            // A title that was only a prefix, such as "Video:", trims to empty, so the first
            // category, or else the description, is shown instead.
            if (TextUtils.isEmpty(article.formattedTitle)) {
                if (article.categories.size() > 0) {
                    article.formattedTitle = article.categories.get(0);
                } else {
                    article.formattedTitle = article.description;
                }
            }
        }
    }

    // Strips the leading type prefix and an optional colon from the title
    private String trimToType(String title, String type) {
        // For example, "Disaster Alert: Flood" with the 14-character prefix "disaster alert"
        // becomes ": Flood", then " Flood" after the colon is dropped, then "Flood" after
        // trimming; Math.min keeps substring in range if the title is shorter than the prefix.
        String reformattedTitle = title.substring(Math.min(type.length(), title.length()));
        if (reformattedTitle.startsWith(":")) {
            reformattedTitle = reformattedTitle.substring(1);
        }
        return reformattedTitle.trim();
    }

    /**
     * Returns "" for null or empty input; otherwise it cuts everything from the first "filed
     * under:" in any casing, so "Body Filed Under: News" becomes "Body ". The index is found in
     * the lowercased copy and applied to the original.
     */
    private String trimArticleContent(String articleContent) {
        String trimmedContent = "";
        if (!TextUtils.isEmpty(articleContent)) {
            trimmedContent = articleContent;
            if (articleContent.toLowerCase().contains("filed under:")) {
                trimmedContent = articleContent.substring(0, articleContent.toLowerCase().indexOf("filed under:"));
            }
        }
        return trimmedContent;
    }

    private ArrayList<Article> parseArticles(XmlDom xd) {
        ArrayList<Article> articles = new ArrayList<Article>();
        // Each item element becomes one Article, in feed order; title, link, pubDate and
        // description are read through tag(...) and are expected in every item.
        List<XmlDom> items = xd.tags("item");
        for (XmlDom item : items) {
            Article article = new Article();
            article.title = item.tag("title").text();
            article.link = item.tag("link").text();
            // comments, creator, guid, content and the feed extensions are optional: text() of a
            // missing one is null
            article.comments = item.text("comments");
            article.pubDate = item.tag("pubDate").text();
            article.dcCreator = item.text("dc:creator");

            // Each category element's text is kept in order; reformatArticles falls back to the
            // first one when a title trims to empty.
            article.categories = new ArrayList<String>();
            List<XmlDom> categories = item.tags("category");
            for (XmlDom category : categories) {
                article.categories.add(category.text());
            }

            article.guid = item.text("guid");
            // isPermaLink is looked up only when a guid exists, so the guid tag is not
            // dereferenced when it is missing.
            article.guidIsPermaLink = article.guid == null ? null : item.tag("guid").attr("isPermaLink");
            article.description = item.tag("description").text();
            article.contentEncoded = trimArticleContent(item.text("content:encoded"));
            article.wfwCommentRss = item.text("wfw:commentRss");
            article.slashComments = item.text("slash:comments");

            article.mediaContent = new ArrayList<Article.MediaContent>();
            List<XmlDom> mediaContent = item.tags("media:content");
            for (XmlDom content : mediaContent) {
                // A media entry that throws NullPointerException, such as one without a
                // media:title child, is logged and skipped, and the rest of the article still
                // parses.
                try {
                    Article.MediaContent mc = new Article.MediaContent();
                    mc.contentUrl = content.attr("url");
                    mc.contentMedium = content.attr("medium");
                    mc.title = content.tag("media:title").text();
                    mc.titleType = content.tag("media:title").attr("type");
                    article.mediaContent.add(mc);
                } catch (NullPointerException e){
                    e.printStackTrace();
                }
            }

            article.feedburnerOrigLink = item.text("feedburner:origLink");
            articles.add(article);
        }
        return articles;
    }

}
