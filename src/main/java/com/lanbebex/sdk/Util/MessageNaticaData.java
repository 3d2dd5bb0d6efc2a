package com.lanbebex.sdk.Util;

/**
 * One popup notice: title, HTML content and the hot flag ("1" means hot).
 */
public class MessageNaticaData {
    private String title;
    private String content;
    private String is_hot;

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

    public String getIs_hot() {
        return is_hot;
    }

    public void setIs_hot(String is_hot) {
        this.is_hot = is_hot;
    }
}
