/*
 * Shows one newsroom Article in a TitleBarWebView. newInstance stores the article as JSON in the
 * fragment arguments, and onCreate parses it back into mArticle. onViewCreated uses mArticle to
 * build an inline header, configure the web view and load the article HTML wrapped in a stylesheet
 * from readRawTextFile. The %WIDTH% placeholder in that stylesheet is filled with the screen width
 * in density-independent pixels minus 20. Web view state is saved in onSaveInstanceState and
 * restored in onViewCreated and onActivityCreated.
 */
package org.elmelix.connect.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.rtyley.android.sherlock.roboguice.fragment.RoboSherlockFragment;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.elmelix.connect.R;
import org.elmelix.connect.api.model.Article;
import org.elmelix.connect.util.RedCrossConnectUtils;
import org.elmelix.connect.widget.HeaderFlowTextView;
import org.elmelix.connect.widget.TitleBarWebView;

import roboguice.inject.InjectView;

/**
 * This fragment displays a detailed view of a newsroom article.
 * 
 *
 */
public class DisasterNewsroomDetailFragment extends RoboSherlockFragment {
	
	/**
	 * Argument key written by newInstance and read by onCreate.
	 */
	private static final String EXTRA_ARTICLE_JSON        = "DisasterNewsroomDetailFragment_ArticleJson";
	
	@InjectView(R.id.web_content)
	TitleBarWebView webContent;
	
	/**
	 * Factory constructor for this fragment
	 * @param article article to display
	 * @param gson serializer used to store the article in the arguments
	 * @return the new fragment
	 */
	public static DisasterNewsroomDetailFragment newInstance(Article article, Gson gson) {
		DisasterNewsroomDetailFragment f = new DisasterNewsroomDetailFragment();

        Bundle args = new Bundle();
        // The article crosses the Bundle as a JSON string, so Article needs neither Parcelable nor
        // Serializable; onCreate reads it back with a default Gson.
        args.putString(EXTRA_ARTICLE_JSON, gson.toJson(article));
        f.setArguments(args);
		return f;
	}
	private Article mArticle;
	/**
	 * 0 until the first picture callback has scrolled to the top, then 1 for the rest of the
	 * fragment's life.
	 */
	private int oneShot = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// Without arguments or the key, mArticle stays null and onViewCreated skips all setup.
		if (args != null && args.containsKey(EXTRA_ARTICLE_JSON)) {
			Gson gson = new Gson();
			mArticle = gson.fromJson(args.getString(EXTRA_ARTICLE_JSON), Article.class);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.disaster_newsroom_detail_fragment, container, false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// WebView.onPause exists from Honeycomb on; older releases instead load an empty page, and
		// onResume does nothing for them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webContent.onPause();
		} else {
			webContent.loadData("", "text/html", "utf-8");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webContent.onResume();
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		if (savedInstanceState != null) {
			// Restores the web view's saved state before the header and content are set up.
			webContent.restoreState(savedInstanceState);
		}
		// A restored view is a new WebView too: it needs its header, client and settings again
		if (mArticle != null) {
			// Generate the header too
			View inlineHeader = getActivity().getLayoutInflater().inflate(R.layout.disaster_newsroom_detail_web_view_header, null);
			
			// Wire up all the title bar objects
			ImageView icon = (ImageView) inlineHeader.findViewById(R.id.icon);
			TextView type = (TextView) inlineHeader.findViewById(R.id.type);
			TextView title = (TextView) inlineHeader.findViewById(R.id.title);
			HeaderFlowTextView posted = (HeaderFlowTextView) inlineHeader.findViewById(R.id.posted);
			
			// Populate the data
			icon.setImageResource(Article.TYPE_DRAWABLE_RES_MAP.get(mArticle.articleType));
			// Every ArticleType has an entry in both maps, so the lookups yield a resource id; the
			// header string also serves as the icon's content description.
			icon.setContentDescription(getString(Article.TYPE_HEADER_RES_MAP.get(mArticle.articleType)));
			
			type.setText(Article.TYPE_HEADER_RES_MAP.get(mArticle.articleType));
			title.setText(mArticle.formattedTitle);
			posted.setFlow(RedCrossConnectUtils.getFormattedDateTime(mArticle.pubDate));
			
			webContent.setEmbeddedTitleBarCompat(inlineHeader);
			
			webContent.setWebChromeClient(new WebChromeClient());
			// Every navigation inside the page goes to an ACTION_VIEW intent, and returning true
			// keeps the article in this web view.
			webContent.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Intent intentLaunchBrowser = new Intent(Intent.ACTION_VIEW);
					intentLaunchBrowser.setData(Uri.parse(url));
					startActivity(intentLaunchBrowser);

					return true;
				}
			});
			
			WebSettings settings = webContent.getSettings();
			// setPluginsEnabled is the pre-Froyo call; setPluginState is used from Froyo onward.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				settings.setPluginsEnabled(true);
			} else {
				settings.setPluginState(WebSettings.PluginState.ON);
			}
			// JavaScript and overview mode are on and zoom is off, so fitting the screen rests on
			// the stylesheet width.
			settings.setJavaScriptEnabled(true);
			settings.setLoadWithOverviewMode(true);
			settings.setBuiltInZoomControls(false);
			settings.setSupportZoom(false);
			
			// Refreshes the options menu and shows the action bar only when the activity has one.
			getSherlockActivity().invalidateOptionsMenu();
			if (getSherlockActivity().getSupportActionBar() != null) {
				getSherlockActivity().getSupportActionBar().show();
			}
			
			// Convert the screen width to density-independent pixels for the stylesheet
			DisplayMetrics metrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int newWidth = metrics.widthPixels;
			// Divides pixels by the density scale: 240 px at low density becomes 320, 720 px at
			// high becomes 480, and 1080 px at xxhigh becomes 360.
			switch (metrics.densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				newWidth = (int)(newWidth / 0.75);
				break;
			// Densities not listed fall through to the medium case and keep the raw pixel width.
			default:
			case DisplayMetrics.DENSITY_MEDIUM:
				// Default. Do not scale up.
				break;
			case DisplayMetrics.DENSITY_HIGH:
				newWidth = (int)(newWidth / 1.5);
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				newWidth /= 2;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				newWidth /= 3;
				break;
			}
			
			// The placeholder gets the dp width minus 20, so 480 becomes 460; the pattern has no
			// regex metacharacters, so replaceAll matches it literally.
			String newsroomCss = readRawTextFile(getActivity(), R.raw.newsroomcss)
					.replaceAll("%WIDTH%", Integer.toString(newWidth - 20));
			// Wraps contentEncoded in a minimal HTML document that carries the stylesheet in its
			// head.
			String myHtmlString = new StringBuilder()
				.append("<html><head><style type=\"text/css\">")
				.append(newsroomCss)
				.append("</style></head><body>")
				.append(mArticle.contentEncoded)
				.append("</body></html>")
				.toString();
			
			// With a null base URL the page has no origin, so relative links resolve against
			// about:blank.
			webContent.loadDataWithBaseURL(null, myHtmlString, "text/html", "UTF-8", null);
			// Only the first new picture scrolls to the top, countering a jump to an anchor; later
			// redraws keep the user's scroll position.
			webContent.setPictureListener(new WebView.PictureListener() {
		        @Override
		        public void onNewPicture(WebView view, Picture picture) {
		            //This stops auto-scrolling to an anchor link.
		            if (oneShot < 1) {
		            	view.scrollTo(0, 0);
		            	oneShot = 1;
		            }
		        }
		    });
		}
	}
	
	
	/**
	 * Reads a raw resource line by line in the platform default charset and adds a newline after
	 * each line, so a file without a trailing newline gains one. An IOException while reading
	 * returns null, and the reader is closed in every case.
	 */
	public static String readRawTextFile(Context ctx, int resId)
	{
		InputStream inputStream = ctx.getResources().openRawResource(resId);

		InputStreamReader inputreader = new InputStreamReader(inputStream);
		BufferedReader buffreader = new BufferedReader(inputreader);

		String line;
		StringBuilder text = new StringBuilder();

		String result = null;

		try {
			while (( line = buffreader.readLine()) != null) {
				text.append(line);
				text.append('\n');
			}
			result = text.toString();
		} catch (IOException e) {
		} finally {
			try {
				buffreader.close();
			} catch (IOException e) {
			}
		}
		return result;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the web view state for the restore calls in onViewCreated and onActivityCreated.
		webContent.saveState(outState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onViewCreated, so the saved web view state is applied a second time once the
		// activity exists.
		webContent.restoreState(savedInstanceState);
	}
}
