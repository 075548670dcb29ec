/*
 * Serializable holder for one media entry: a name, image, video and thumbnail string plus an
 * integer frame, all public and set once by the constructor.
 */
package com.briderio.videostatusmaker.black_white.model;

import java.io.Serializable;

@SuppressWarnings("unused")
public final class MediaItem implements Serializable {

    public String name, image, video, thumb;
    public int frame;

    public MediaItem(String name, String image, String video, String thumb, int frame) {
        this.name = name;
        this.image = image;
        this.video = video;
        this.thumb = thumb;
        this.frame = frame;
    }
}
