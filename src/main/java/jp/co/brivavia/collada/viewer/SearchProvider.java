/*
 * Recent-suggestions provider that registers its authority and records only past query text.
 */
package jp.co.brivavia.collada.viewer;

import android.content.SearchRecentSuggestionsProvider;

public class SearchProvider extends SearchRecentSuggestionsProvider {
	public SearchProvider() {
		setupSuggestions("jp.co.brivavia.collada.viewer.suggetions.authority",
				SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
	}
}
