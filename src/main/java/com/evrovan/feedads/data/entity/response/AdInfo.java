/*
 * Holds one ad as plain fields of strings, string arrays, int codes and two nested config objects,
 * set and read through getters and setters that do no checking. isGif is the only method with
 * logic: it decides from templateid first and then from the address of the first image. The class
 * is Serializable, and so are its nested StyleConfig and DownloadConfig, so a whole ad can be
 * written out, for example into an Intent.
 */
package com.evrovan.feedads.data.entity.response;

import java.io.Serializable;

/**
 * One ad as the ad server sends it. Field names follow the server's JSON keys.
 */
public class AdInfo implements Serializable {
    /**
     * adid is kept as an opaque String; nothing here parses or validates it.
     */
    private String adid;
    private String title;
    private String desc;
    private String client;
    private String link;
    private String curl;
    private String iurl;
    private String[] imglist;
    private String thumb_img;
    /**
     * templateid stays 0 when never set, and isGif then treats the ad as a non-GIF template.
     */
    private int templateid;
    private String durl;
    private String apkName;
    private String account_source;
    private String deep_link;
    private int is_store;
    private String store_url;
    private String app_head;
    private String app_release;
    private String app_developer;
    private String app_privacy_url;
    private String[] app_authority_list;
    private int app_download_ads_jump_logic;
    /**
     * The nested configs stay null when not set; the getters hand them back as stored, and isGif
     * never reads them.
     */
    private StyleConfig style_config;
    private DownloadConfig download_config;
    // 视频地址；缓存成功后换成本地文件路径
    private String video_url;

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public String getIurl() {
        return iurl;
    }

    public void setIurl(String iurl) {
        this.iurl = iurl;
    }

    /**
     * Arrays are returned and stored by reference, so editing the array returned by getImglist
     * also changes this ad.
     */
    public String[] getImglist() {
        return imglist;
    }

    public void setImglist(String[] imglist) {
        this.imglist = imglist;
    }

    public String getThumb_img() {
        return thumb_img;
    }

    public void setThumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }

    public int getTemplateid() {
        return templateid;
    }

    /**
     * Setting templateid to 103 or 203 is enough on its own to make isGif return true.
     */
    public void setTemplateid(int templateid) {
        this.templateid = templateid;
    }

    public String getDurl() {
        return durl;
    }

    public void setDurl(String durl) {
        this.durl = durl;
    }

    public String getApkName() {
        return apkName;
    }

    public void setApkName(String apkName) {
        this.apkName = apkName;
    }

    public String getAccount_source() {
        return account_source;
    }

    public void setAccount_source(String account_source) {
        this.account_source = account_source;
    }

    public String getDeep_link() {
        return deep_link;
    }

    public void setDeep_link(String deep_link) {
        this.deep_link = deep_link;
    }

    public int getIs_store() {
        return is_store;
    }

    public void setIs_store(int is_store) {
        this.is_store = is_store;
    }

    public String getStore_url() {
        return store_url;
    }

    public void setStore_url(String store_url) {
        this.store_url = store_url;
    }

    public String getApp_head() {
        return app_head;
    }

    public void setApp_head(String app_head) {
        this.app_head = app_head;
    }

    public String getApp_release() {
        return app_release;
    }

    public void setApp_release(String app_release) {
        this.app_release = app_release;
    }

    public String getApp_developer() {
        return app_developer;
    }

    public void setApp_developer(String app_developer) {
        this.app_developer = app_developer;
    }

    public String getApp_privacy_url() {
        return app_privacy_url;
    }

    public void setApp_privacy_url(String app_privacy_url) {
        this.app_privacy_url = app_privacy_url;
    }

    public String[] getApp_authority_list() {
        return app_authority_list;
    }

    public void setApp_authority_list(String[] app_authority_list) {
        this.app_authority_list = app_authority_list;
    }

    public int getApp_download_ads_jump_logic() {
        return app_download_ads_jump_logic;
    }

    public void setApp_download_ads_jump_logic(int app_download_ads_jump_logic) {
        this.app_download_ads_jump_logic = app_download_ads_jump_logic;
    }

    public StyleConfig getStyle_config() {
        return style_config;
    }

    public void setStyle_config(StyleConfig style_config) {
        this.style_config = style_config;
    }

    public DownloadConfig getDownload_config() {
        return download_config;
    }

    public void setDownload_config(DownloadConfig download_config) {
        this.download_config = download_config;
    }

    /**
     * This reads video_url, the field that setVideo_url writes; the getter and setter names don't
     * match, so search for both when changing either.
     */
    public String getVurl() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    /**
     * GIF templates (103, 203), or a first image whose address ends in .gif.
     */
    public boolean isGif() {
        // The template check comes first, so 103 or 203 count as GIF even when imglist is null or
        // empty.
        if (templateid == 103 || templateid == 203) {
            return true;
        }
        // Only the first image is tested. Its address is lower-cased and cut at the first '?', so
        // "img/A.GIF?w=2" becomes "img/a.gif" and matches, while "a.png?f=.gif" becomes "a.png"
        // and does not.
        return imglist != null && imglist.length > 0 && imglist[0] != null
                && imglist[0].toLowerCase().split("\\?")[0].endsWith(".gif");
    }
}
