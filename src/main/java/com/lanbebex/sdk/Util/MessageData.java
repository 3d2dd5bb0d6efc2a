package com.lanbebex.sdk.Util;

import java.io.Serializable;

/**
 * One news item (title and body). Serializable because NewsCoreFragment hands it to
 * NewsCoreDetailFragment in the arguments bundle.
 */
public class MessageData implements Serializable {
    private static final long serialVersionUID = 1L;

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
