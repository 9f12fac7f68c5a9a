package com.lannemex.ssa.model.magazine;

import java.io.Serializable;

// common model for magazine type row
public class MagazineListItem implements Serializable {

    //common
    public RowType rowType;
    /**
     * The fields below are shared by every RowType. Each later group is used only by the row type
     * named in its comment.
     */
    public int position;
    public String name;
    public String tip;
    public String description;
    public String image;
    public String audio_file;
    public String title;
    public String video;
    public String subtitle;
    public String text_html;

    //question and answer
    public String answer;
    public String question;

    //coaching call
    public String thumb;

    //inspiration show
    public String guestimage;
    public String guestname;
    public String quote;
    public String quote_author;

    //loa
    public String tele_audio_file;
    public String call_info;

    //bonus
    public String text;
}
