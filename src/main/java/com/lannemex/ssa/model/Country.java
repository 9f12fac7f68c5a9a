/*
 * Serializable country entry with an ISO code, a name and a numeric calling code.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class Country implements Serializable {
    public String iso;
    public String name;
    public int calling_code;
}
