/*
 * Serializable time zone option with an id, value, detail text and an integer order.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class TimeZone implements Serializable {
    public int entity_id;
    public String timezone_value;
    public String timezone_value_detail;
    public int order;
}
