package com.torbedor.iReader.read.Search;

/**
 * Searches the open book's text. Hits go to {@link #getSearchResultData()}; searches run in pieces
 * and {@link #getSearchFlag()} tells the direction of the last one.
 */
public interface ISearcher {

    /** Direction flags of {@link #getSearchFlag()}. */
    int FLAG_FORWARD = 1;
    int FLAG_BACKWARD = 2;

    SearchResultData getSearchResultData();

    boolean isSearching();

    /** Drops the hits of the last search. */
    void reset();

    /** Starts a search for keywords from the reading position, forward or backward. */
    void searchFromCurrentPosition(String keywords, boolean forward);

    /** Goes on searching from position (after the last hit, or before the first). */
    void searchMore(String position, boolean forward);

    /** FLAG_FORWARD or FLAG_BACKWARD; 0 before any search. */
    int getSearchFlag();
}
