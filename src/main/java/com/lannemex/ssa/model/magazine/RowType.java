/*
 * Lists the seven section kinds that a MagazineListItem row can be tagged with in rowType.
 */
package com.lannemex.ssa.model.magazine;

import java.io.Serializable;

public enum RowType implements Serializable {
    CoachingCall,
    SubliminalAudio,
    Bonus,
    AcceleratorArticle,
    InspirationShow,
    AskNatalie,
    LoaTip
}
