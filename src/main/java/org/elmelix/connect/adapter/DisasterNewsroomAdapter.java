/*
 * Binds a list of news articles to ListView rows, one recycled row per article. setData swaps in a
 * list built elsewhere, and getView fills each row from the article's type, formatted title,
 * publish date and HTML description. A JSON string of the same articles is stored beside the list
 * so callers can read it back; the adapter itself never reads it.
 */
package org.elmelix.connect.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.elmelix.connect.R;
import org.elmelix.connect.api.model.Article;
import org.elmelix.connect.util.RedCrossConnectUtils;
import org.elmelix.connect.widget.HeaderFlowTextView;
import org.xml.sax.XMLReader;

public class DisasterNewsroomAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private ArrayList<Article> mArticles = new ArrayList<Article>();
    private String mArticlesJson = "";
    private Drawable whiteBox;

    /**
     * Holder of the row currently being bound; it is reassigned at the start of every getView
     * call.
     */
    private ViewHolder vh;

    private class ViewHolder {
        public ImageView icon;
        public HeaderFlowTextView title;
        public HeaderFlowTextView posted;
        public TextView description;
    }

    public DisasterNewsroomAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        whiteBox = context.getResources().getDrawable(R.drawable.white_box);
    }

    /**
     * Only the list reference is replaced; the ListView shows the new rows after the caller
     * invokes notifyDataSetChanged.
     */
    public void setData(ArrayList<Article> data) {
        mArticles = data;
    }

    /**
     * The string is stored and returned unchanged; nothing in this adapter parses it.
     */
    public void setArticlesJson(String data) {
        mArticlesJson = data;
    }

    public String getArticlesJson() {
        return mArticlesJson;
    }

    @Override
    public int getCount() {
        return mArticles.size();
    }

    @Override
    public Article getItem(int position) {
        return mArticles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A row is inflated only when the ListView has none to recycle; its child views are looked
        // up once and cached as the tag, so recycled rows skip findViewById.
        if (v == null) {
            vh = new ViewHolder();
            v = mLayoutInflater.inflate(R.layout.disaster_newsroom_list_item, null);
            vh.icon = (ImageView) v.findViewById(R.id.icon);
            vh.title = (HeaderFlowTextView) v.findViewById(R.id.title);
            vh.posted = (HeaderFlowTextView) v.findViewById(R.id.posted);
            vh.description = (TextView) v.findViewById(R.id.description);
            v.setTag(vh);
        } else {
            vh = (ViewHolder) v.getTag();
        }

        Article article = getItem(position);

        // The article type picks the icon from one map and, from the other, a string resource that
        // serves both as the icon's content description and as the title's header.
        vh.icon.setImageResource(Article.TYPE_DRAWABLE_RES_MAP.get(article.articleType));
        vh.icon.setContentDescription(mContext.getString(Article.TYPE_HEADER_RES_MAP.get(article.articleType)));
        vh.title.setHeader(Article.TYPE_HEADER_RES_MAP.get(article.articleType));
        vh.title.setFlow(article.formattedTitle);
        vh.posted.setFlow(RedCrossConnectUtils.getFormattedDateTime(article.pubDate));

        // Embedded images are replaced by a placeholder box; tags are not handled specially
        vh.description.setText(Html.fromHtml(article.description, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                return whiteBox;
            }
        }, new Html.TagHandler() {
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            }
        }));

        return v;
    }

}
