/*
 * A serializable archive entry holding a numeric ID and a main title.
 */
package com.lannemex.ssa.model.magazine;

import java.io.Serializable;

public class Archive implements Serializable {
    public int ID;
    public String main_title;
}
