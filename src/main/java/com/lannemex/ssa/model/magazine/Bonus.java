/*
 * A serializable wrapper that holds a list of Content entries in content.
 */
package com.lannemex.ssa.model.magazine;

import java.io.Serializable;
import java.util.List;

public class Bonus implements Serializable {
    public List<Content> content;
}
