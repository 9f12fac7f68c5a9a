/*
 * Serializable journal entry with a numeric id, time, title and text.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class Journal implements Serializable {
    public int jeid;
    public String time;
    public String title;
    public String text;
}
