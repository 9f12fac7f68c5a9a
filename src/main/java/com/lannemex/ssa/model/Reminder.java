/*
 * Serializable reminder record; the date and the time parts (hour, minute, ampm) are strings, and
 * integer edit and default_value fields sit beside the boolean isDefault.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class Reminder implements Serializable {
    public int id;
    public String value;
    public String date;
    public String soonDate;
    public String hour;
    public String minute;
    public String ampm;
    public int default_value;
    public String delivery_type;
    public int edit;
    public boolean isDefault;
}
