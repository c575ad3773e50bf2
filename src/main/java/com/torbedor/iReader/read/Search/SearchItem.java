package com.torbedor.iReader.read.Search;

/**
 * One hit of a search in the book: its start and end positions and the text around it.
 */
public class SearchItem {

    public String mSearchPositionS;
    public String mSearchPositionE;
    public String mSearchSummary;

    public SearchItem(String positionS, String positionE, String summary) {
        mSearchPositionS = positionS;
        mSearchPositionE = positionE;
        mSearchSummary = summary;
    }
}
