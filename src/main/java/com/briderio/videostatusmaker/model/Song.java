package com.briderio.videostatusmaker.model;

/**
 * A song read from an "audio/<category>" entry: its name and the URL of its audio file. The
 * database fills both through the setters.
 */
public class Song {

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
