/*
 * Carries one ArticlesResponse in a public field, set by the constructor.
 */
package org.elmelix.connect.otto;

import org.elmelix.connect.api.response.ArticlesResponse;

public class ArticlesEvent {
	
	public ArticlesResponse response;
	
	public ArticlesEvent(ArticlesResponse response) {
		this.response = response;
	}
}
