/*
 * Holds parsed Article objects together with a raw articles JSON string, plus inherited error
 * fields.
 */
package org.elmelix.connect.api.response;

import java.util.ArrayList;

import org.elmelix.connect.api.model.Article;

public class ArticlesResponse extends BaseResponse {

	/** Parsed articles */
	public ArrayList<Article> articles;

	/** Raw articles JSON */
	public String articlesJson;
}
