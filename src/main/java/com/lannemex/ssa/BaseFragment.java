/*
 * Base fragment that stores the container passed to onCreateView and shows a horizontal
 * indeterminate progress bar inside it. Subclasses must call super.onCreateView to record the
 * container, or showProgressBar throws.
 */
package com.lannemex.ssa;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment implements HRProgressBar {
    private ViewGroup rootView;
    private ProgressBar bar;
    public boolean isConInProgress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        addProgressBarViewGroup(container);
        // Returns no view; a subclass calls this for its side effect and returns its own view.
        return null;
    }

    public void logOut() {
        requireActivity().finish();
        // The login screen is started after finish(), which only marks the activity to close.
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    public void addProgressBarViewGroup(ViewGroup rootView) {
        this.rootView = rootView;
    }

    @Override
    public void showProgressBar() {
        if (rootView == null) {
            throw new RuntimeException("View group can't be null. Have you forgot to call super.onCreateView(inflater, container, savedInstanceState);");
        }
        // A bar still shown from an earlier show is removed first, so at most one is shown.
        hideProgressBar();
        // A horizontal, indeterminate bar as wide as the container and as tall as its content.
        bar = new ProgressBar(requireActivity(), null, android.R.attr.progressBarStyleHorizontal);
        bar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(requireActivity(), R.color.app_progress_bar), PorterDuff.Mode.SRC_IN);
        bar.setIndeterminate(true);
        bar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Added to the fragment's container, not to the fragment's own view.
        rootView.addView(bar);
    }

    @Override
    public void hideProgressBar() {
        // The field keeps the old bar after removal, so hiding twice or before any show does
        // nothing.
        if (rootView != null && bar != null) {
            rootView.removeView(bar);
        }
    }
}
