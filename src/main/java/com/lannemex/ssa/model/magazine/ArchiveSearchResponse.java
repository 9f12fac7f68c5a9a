/*
 * Extends SSAResponse with blog_list, the list of Archive entries it returns.
 */
package com.lannemex.ssa.model.magazine;

import com.lannemex.ssa.model.SSAResponse;

import java.util.List;

public class ArchiveSearchResponse extends SSAResponse {
    public List<Archive> blog_list;
}
