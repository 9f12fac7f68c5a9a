/*
 * Reports a toggle's save result: success, or whether the session expired.
 */
package com.lannemex.ssa.action;

public interface ActionChange {
    public void onItemChange(boolean status, boolean sessionExpired);
}
