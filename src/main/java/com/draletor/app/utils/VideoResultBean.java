/*
 * Serializable record of a video's title, identifier, file link and picture link.
 */
package com.draletor.app.utils;

import java.io.Serializable;

public class VideoResultBean implements Serializable {
    public String title;
    public String fileURL;
    public String vedioID;
    public String picUrl;
}
