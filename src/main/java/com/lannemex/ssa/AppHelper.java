/*
 * Static helpers the screens share: a short toast, null-checked email and URL tests against
 * Android's Patterns matchers, and ACTION_VIEW intents that hand a web link or an MP4 stream to
 * another app that can open it.
 */
package com.lannemex.ssa;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Patterns;
import android.widget.Toast;

/**
 * Static helpers shared by the screens: toasts, input checks and handing links to other apps.
 */
public class AppHelper {

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an Activity, such as the application context, start
        // the outside app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showToast(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isValidURL(String url) {
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static void playMP4Video(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The explicit video/mp4 type asks for a video player rather than whatever opens the bare
        // link.
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
