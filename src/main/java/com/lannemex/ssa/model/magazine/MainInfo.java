/*
 * Serializable header data for an issue: main title, intro video and its image, and post date.
 */
package com.lannemex.ssa.model.magazine;

import java.io.Serializable;

public class MainInfo implements Serializable {
    public String main_title;
    public String intro_video;
    public String intro_video_image;
    public String post_date;
}
