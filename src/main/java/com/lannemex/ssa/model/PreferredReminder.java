/*
 * Serializable option that pairs a reminder title with its integer value.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class PreferredReminder implements Serializable {
    public String reminder_title;
    public int reminder_value;
}
