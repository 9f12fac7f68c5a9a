/*
 * Server response extending SSAResponse with a list of Action entries plus percentage, month and
 * title.
 */
package com.lannemex.ssa.model;

import java.util.List;

public class ActionResponse extends SSAResponse {
    public List<Action> actions;
    public int percentage;
    public String month;
    public String title;
}
