/*
 * Holds one recommended book as plain fields, each with a getter and setter. Setters store values
 * as given, without checks.
 */
package com.torbedor.iReader.read.ui.bean;

/** A book recommended when the reader is left: id, name, author, cover and the link it opens. */
public class RecommendBookInfo {

    /**
     * The id is kept as a String, and every field stays null until its setter is called.
     */
    private String id;
    private String name;
    private String author;
    private String cover;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
