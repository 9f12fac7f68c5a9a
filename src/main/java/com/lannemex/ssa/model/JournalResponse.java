/*
 * Server response extending SSAResponse that carries a list of Journal items.
 */
package com.lannemex.ssa.model;

import java.util.List;

public class JournalResponse extends SSAResponse {
    public List<Journal> items;
}
