/*
 * Serializable record of a download's date, location and name, all strings.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class Download implements Serializable {
    public String date;
    public String location;
    public String name;
}
