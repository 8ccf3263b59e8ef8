package com.elvania.and.resto.and.ui;

/**
 * A restaurant list that the search field of the restaurant selection screen filters.
 */
public interface SearchableList {

	/** Shows only the entries that match the text; an empty text shows them all. */
	void setSearchText(String searchText);
}
