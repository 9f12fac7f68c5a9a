/*
 * Serializable action entry made of ids, integer completed and removed fields, and month and
 * update strings.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class Action implements Serializable {
    public int eid;
    public int default_value;
    public int uid;
    public String action;
    public int completed;
    public String month;
    public String last_update;
    public int removed;
}
