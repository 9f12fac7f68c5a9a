/*
 * Show and hide contract, implemented by BaseAppCompatActivity and BaseFragment.
 */
package com.lannemex.ssa;

public interface HRProgressBar {
    void showProgressBar();
    void hideProgressBar();
}
