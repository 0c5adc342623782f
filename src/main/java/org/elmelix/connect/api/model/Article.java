package org.elmelix.connect.api.model;

import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Map;

import org.elmelix.connect.R;

/**
 * RedCross Connect Article that would be used with
 * the Newsroom fragment.
 *
 */
public class Article {
	
	public static final String ARTICLE_TYPE_STORY             = "story";
	public static final String ARTICLE_TYPE_DISASTER_ALERT    = "disaster alert";
	public static final String ARTICLE_TYPE_DISASTER_UPDATE   = "disaster update";
	public static final String ARTICLE_TYPE_PHOTO             = "photo";
	public static final String ARTICLE_TYPE_PHOTOS            = "photos";
	public static final String ARTICLE_TYPE_VIDEO             = "video";
	
	public static enum ArticleType {
		TYPE_STORY,
		TYPE_DISASTER_ALERT,
		TYPE_DISASTER_UPDATE,
		TYPE_PHOTO,
		TYPE_VIDEO
	}
	
	/**
	 * Maps the article types with their corresponding drawable resources.
	 */
	public static final Map<ArticleType, Integer> TYPE_DRAWABLE_RES_MAP =
		ImmutableMap.of(
			ArticleType.TYPE_STORY, R.drawable.type_story,
			ArticleType.TYPE_DISASTER_ALERT, R.drawable.type_alert,
			ArticleType.TYPE_DISASTER_UPDATE, R.drawable.type_story,
			ArticleType.TYPE_PHOTO, R.drawable.type_photos,
			ArticleType.TYPE_VIDEO, R.drawable.type_video);
	
	/**
	 * Maps the article types with their inline header (in Newsroom Detail)
	 * when viewing news.
	 */
	public static final Map<ArticleType, Integer> TYPE_HEADER_RES_MAP =
		ImmutableMap.of(
			ArticleType.TYPE_STORY, R.string.story_colon,
			ArticleType.TYPE_DISASTER_ALERT, R.string.disaster_alert_colon,
			ArticleType.TYPE_DISASTER_UPDATE, R.string.disaster_update_colon,
			ArticleType.TYPE_PHOTO, R.string.photos_colon,
			ArticleType.TYPE_VIDEO, R.string.videos_colon);
	
	/** Article title **/
	public String title;
	
	/** Formatted article title */
	public String formattedTitle;
	
	/** Hyperlink to specific URL to this article **/
	public String link;
	
	/** Article description **/
	public String description;
	
	/** Publication date **/
	public String pubDate;	

	/** Categories of the article **/
	public ArrayList<String> categories;
	
	/** Who created the article **/
	public String dcCreator;
	
	/** Unique identifier for the article **/
	public String guid;
	
	public String guidIsPermaLink;
	
	/** Encoded html content of the article **/
	public String contentEncoded;
	
	public String slashComments;
	
	/** Comments and what not **/
	public String comments;
	
	public String wfwCommentRss;
	
	/** Media content associate with the article **/
	public ArrayList<MediaContent> mediaContent;
	
	/** Article Type (story, disaster alert, disaster update...) */
	public ArticleType articleType = ArticleType.TYPE_STORY;
	
	/** Feedburner original link of article */
	public String feedburnerOrigLink;
	
	/**
	 * Defines the media content
	 */
	public static class MediaContent {
		/** Media medium type **/
		public String contentMedium;
		
		/** Media URL **/
		public String contentUrl;
		
		/** Media Title **/
		public String title;
		
		/** Media Title Type **/
		public String titleType;
	}
}
