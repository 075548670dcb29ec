/*
 * Serializable title and URL pair with plain getters and setters; both fields stay null until
 * their setters are called.
 */
package com.briderio.videostatusmaker.model;

import java.io.Serializable;

public class LinkItem implements Serializable {

    private String Title;
    private String Url;

    public String getTitle() {
        return Title;
    }

    public String getUrl() {
        return Url;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }
}
