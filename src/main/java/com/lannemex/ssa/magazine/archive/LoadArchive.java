/*
 * Callback through which the archive screen passes the chosen issue's ID as a string.
 */
package com.lannemex.ssa.magazine.archive;

public interface LoadArchive {
    void onLoadNewArchive(String ID);
}
