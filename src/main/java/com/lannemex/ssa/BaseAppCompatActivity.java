/*
 * Base activity that offers a logout confirmation, navigation to the login screen, a cancelable
 * warning dialog and a full-screen progress overlay. The overlay implements HRProgressBar, and
 * showProgressBar must run before hideProgressBar because only a show sets the overlay.
 */
package com.lannemex.ssa;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class BaseAppCompatActivity extends AppCompatActivity implements HRProgressBar {
    private LinearLayout parent;
    public boolean isConInProgress;

    public BaseAppCompatActivity() {
        this.isConInProgress = false;
    }

    public void showLogOutAlert() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Warning");
        dialog.setMessage("Are you sure you want to logout?");
        dialog.setNegativeButton("No", null);
        // Only Yes acts; No closes the dialog with no listener.
        dialog.setPositiveButton("Yes", (dialog1, which) -> logOut());
        dialog.show();
    }

    public void logOut() {
        // finish() only marks this screen to close, so loginActivity still runs after it.
        finish();

        loginActivity();
    }

    public void loginActivity() {
        Intent i = new Intent(this, LoginActivity.class);
        // NO_HISTORY drops the login screen from the back stack once the user leaves it.
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(i);
    }

    public void showAlertCancelable(String message) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Warning")
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss()).create();
        dialog.show();
    }

    @Override
    public void showProgressBar() {
        // An overlay still up from an earlier show is taken down first, so at most one is shown.
        if (parent != null) hideProgressBar();
        ProgressBar circularProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
        circularProgressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.app_progress_bar), PorterDuff.Mode.SRC_IN);

        circularProgressBar.setIndeterminate(true);
        circularProgressBar.setAlpha(1);

        parent = new LinearLayout(this);
        parent.setOrientation(LinearLayout.HORIZONTAL);
        parent.setAlpha(1);
        // A clickable overlay consumes taps, so the views beneath do not react while it is shown.
        parent.setClickable(true);
        parent.setGravity(Gravity.CENTER);
        parent.addView(circularProgressBar);
        // addContentView places the overlay on top of the existing content and fills the window.
        this.addContentView(parent, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void hideProgressBar() {
        // parent is set only in showProgressBar, so this must follow a show. Each show takes down
        // the overlay before it, so the one removed here is the only one shown.
        ViewGroup layout = (ViewGroup) parent.getParent();
        if (null != layout)
            layout.removeView(parent);
    }
}
