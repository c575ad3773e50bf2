/*
 * Holds one short play as the detail page and its lists use it. It is built by hand from an intent
 * and parsed by fastjson from server responses through its getters and setters. The detail view
 * model fills it from the intent first and then merges server fields into the same object.
 */
package com.torbedor.app.shortplay.player.bean;

/**
 * One short play as the detail page shows it: the play, the episode being watched (currentOrder,
 * 1-based) of current_count episodes, and whether the user collected it.
 */
public class PlayInfoResponseBean {

    private long id;
    private String name;
    private String cover;
    private String introduce;
    private int episodeId;
    private String episodeName;
    /**
     * Defaults to 1 so that an object built without an order points at the first episode.
     */
    private int currentOrder = 1;
    /**
     * An Integer, so a count missing from the server stays null and differs from 0. Readers in
     * this code fall back to 1 when it is null.
     */
    private Integer current_count;
    /**
     * The snake_case accessor names make the bean properties chain_id and current_count, as the
     * response keys are written.
     */
    private String chain_id;
    private String recommendType;
    /**
     * With the isCollected getter, the bean property is named collected.
     */
    private boolean collected;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public void setEpisodeName(String episodeName) {
        this.episodeName = episodeName;
    }

    public int getCurrentOrder() {
        return currentOrder;
    }

    public void setCurrentOrder(int currentOrder) {
        this.currentOrder = currentOrder;
    }

    public Integer getCurrent_count() {
        return current_count;
    }

    public void setCurrent_count(Integer current_count) {
        this.current_count = current_count;
    }

    public String getChain_id() {
        return chain_id;
    }

    public void setChain_id(String chain_id) {
        this.chain_id = chain_id;
    }

    public String getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(String recommendType) {
        this.recommendType = recommendType;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }
}
