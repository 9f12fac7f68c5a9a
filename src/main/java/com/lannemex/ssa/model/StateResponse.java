/*
 * Server response extending SSAResponse that carries a list of State entries.
 */
package com.lannemex.ssa.model;

import java.util.List;

public class StateResponse extends SSAResponse {
    public List<State> stateList;
}
