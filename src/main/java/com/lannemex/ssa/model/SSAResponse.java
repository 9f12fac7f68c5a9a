/*
 * Base of the server responses: an integer success code plus message and action strings;
 * ArchiveActivity treats a success of 1 as a good result.
 */
package com.lannemex.ssa.model;

import java.io.Serializable;

public class SSAResponse implements Serializable {
    public int success;
    public String message;
    public String action;
}
