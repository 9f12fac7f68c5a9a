/*
 * Base for pages that hold one MagazineListItem in the public item field and offer audio actions
 * for it. It can stream the item's audio in AudioPlayerActivity, queue a download to the public
 * Downloads folder through DownloadManager, or open a local file in another app through a
 * FileProvider URI. item is saved with the instance state and restored in onCreate only when the
 * field is not already set.
 */
package com.lannemex.ssa.magazine;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lannemex.ssa.AppHelper;
import com.lannemex.ssa.AudioPlayerActivity;
import com.lannemex.ssa.BaseFragment;
import com.lannemex.ssa.model.magazine.MagazineListItem;

import java.io.File;

public class MagFragment extends BaseFragment {
    private DownloadManager manager;
    public MagazineListItem item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A page recreated without its retained instance takes its item from the saved state.
        if (item == null && savedInstanceState != null) {
            // The item must be Serializable for this round trip; the cast matches the
            // putSerializable in onSaveInstanceState.
            item = (MagazineListItem) savedInstanceState.getSerializable("item");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("item", item);
    }

    public void downloadAudio(String url, String title) {
        if (url == null) return;

        // From Android 10 (Q) on, the public Downloads folder can be written without this
        // permission, so the check runs only on older versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // When the permission is missing, this call only asks for it and returns without
                // starting a download.
                ActivityCompat.requestPermissions(requireActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        109);
            } else {
                download(url, title);
            }
        } else {
            download(url, title);
        }
    }

    private void download(String url, String title) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription("SSA");
        // The title also names the file: "Week 3" shows "Week 3..." in the notification and saves
        // as "Week 3.mp3" in Downloads.
        request.setTitle(title + "...");
        request.allowScanningByMediaScanner();// if you want to be available from media player
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        //Destination file
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, title + ".mp3");
        // The system service is fetched on first use and reused for later downloads.
        if (manager == null) {
            manager = (DownloadManager) requireActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        }
        manager.enqueue(request);
    }

    public void playRemoteAudioByTitleAndName(String title, int audioActivity) {
        // item is read without a null check, so it must be set before this is called.
        if (item.audio_file == null) {
            AppHelper.showToast("Audio is not available", getActivity());
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("page_title", title);
        // The same title fills both the page title and the audio title.
        bundle.putString("audio_title", title);
        bundle.putString("audio_source", item.audio_file);
        bundle.putInt("audio_activity", audioActivity);

        Intent intent = new Intent(requireActivity(), AudioPlayerActivity.class);
        // Together these flags make the player the root of an otherwise empty task, so the screens
        // that were below it are discarded.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void playLocalAudio(String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        File f = new File(path);
        Uri uri = FileProvider.getUriForFile(
                requireActivity(), requireActivity().getApplicationContext().getPackageName() + ".provider", f);
        intent.setDataAndType(uri, "audio/*");
        // The viewer app gets read access through this grant on the content URI rather than
        // through a file path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }

}
