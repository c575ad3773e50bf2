package com.torbedor.iReader.ui.fetcher;

/** Title and text of the dialog shown after an idea was submitted. */
public class SuperSubmitBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
