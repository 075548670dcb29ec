package com.briderio.videostatusmaker.model;

/**
 * A theme clip: its name and the URL (or local path) of its video. Filled through the setters,
 * by the database for a "theme" entry and by AppUtils.getDownloadVideo for a local file.
 */
public class ThemeItem {

    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
