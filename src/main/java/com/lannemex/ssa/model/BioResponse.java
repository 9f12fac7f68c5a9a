/*
 * Server response extending SSAResponse with image, title and text fields in two groups, prefixed
 * morry_ and nat_.
 */
package com.lannemex.ssa.model;

public class BioResponse extends SSAResponse {
    public String morry_image;
    public String morry_title;
    public String morry_text;
    public String nat_image;
    public String nat_title;
    public String nat_text;
}
