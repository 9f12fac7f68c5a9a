/*
 * Serializable pair of a delivery type name and an integer value.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class Delivery implements Serializable {
    public String type;
    public int value;
}
