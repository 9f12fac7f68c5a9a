/*
 * Process-wide singleton holding the logged-in user, a temporary reminder, the delivery types and
 * a tab index. It also finds downloaded mp3 files in the public Downloads folder.
 */
package com.lannemex.ssa.model;

import android.os.Environment;

import java.io.File;
import java.util.List;

public class AppModelLocator {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static AppModelLocator ourInstance = new AppModelLocator();

    public static AppModelLocator getInstance() { return ourInstance; }

    public User loggedUser;
    public Reminder tempReminder;
    public List<Delivery> messageTypeList;
    public int arjTabIndex;

    private AppModelLocator() {
        // loggedUser starts as an empty User rather than null.
        loggedUser = new User();
        arjTabIndex = 0;
    }

    public File[] getDownloadedAudioFiles(){
        // The public Downloads folder, where MagFragment saves the audio.
        String folderName = Environment.DIRECTORY_DOWNLOADS;
        File externalDir = Environment.getExternalStoragePublicDirectory(folderName);

        // listFiles returns null when the folder is missing or cannot be read, so callers must
        // handle null.
        return externalDir.listFiles();
    }

    public File getFileByLocation(String location){
        if(location != null){
            File[] files = getDownloadedAudioFiles();
            // A null listing is treated as an empty folder.
            int length = files == null ? 0 : files.length;
            // search file if it's already been downloaded
            for(int i=0; i<length; i++) {
                File file = files[i];
                // Matches the exact name only: location "ep12" finds "ep12.mp3". The first match
                // is returned, otherwise null.
                if(file.getName().equals(location + ".mp3")){
                    return file;
                }
            }
        }
        return null;
    }
}
