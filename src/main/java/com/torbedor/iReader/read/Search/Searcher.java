package com.torbedor.iReader.read.Search;

public class Searcher {

    public interface OnSearchListener {
    }
}
