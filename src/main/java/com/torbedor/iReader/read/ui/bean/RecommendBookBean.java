package com.torbedor.iReader.read.ui.bean;

import java.util.List;

/** The server's answer to "recommend books on leaving": whether to show them, and the books. */
public class RecommendBookBean {

    public boolean isRecommend;
    public List<RecommendBookInfo> recommendList;
}
