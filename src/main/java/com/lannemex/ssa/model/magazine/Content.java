/*
 * One serializable content entry, with title, video, audio and content strings.
 */
package com.lannemex.ssa.model.magazine;

import java.io.Serializable;

public class Content implements Serializable {
    public String title;
    public String video;
    public String audio;
    public String content;
}
