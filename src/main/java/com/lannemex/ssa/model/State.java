/*
 * Serializable region entry with a country id, default name and region id, all strings.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class State implements Serializable {
    public String country_id;
    public String default_name;
    public String region_id;
}
