/*
 * Extends SSAResponse with one magazine issue: a MainInfo header, the archive list, one
 * MagazineListItem per section, and a Bonus whose content list carries further entries.
 */
package com.lannemex.ssa.model.magazine;

import com.lannemex.ssa.model.SSAResponse;

import java.util.List;

public class MagazineResponse extends SSAResponse {

    public MainInfo main_info;
    public List<Archive> archive_list;

    public MagazineListItem subliminal_audio;
    public MagazineListItem inspiration_show;
    public MagazineListItem coaching_call;
    public MagazineListItem accelerator_article;
    public MagazineListItem loa;
    public MagazineListItem ask_natalie;

    public MagazineListItem bonus;
    public Bonus bonuses;
}
