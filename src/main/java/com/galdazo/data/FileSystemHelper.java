/*
 * Picks a CLIPS folder for clip images and hands out new PNG file paths in it without creating the
 * files.
 */
package com.galdazo.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileSystemHelper {

    private File mDirectory;
    
    private Context mContext;

    FileSystemHelper(Context context) {
        mContext = context;
        
        // With external storage mounted, the folder sits in the app's external Pictures directory,
        // otherwise in internal app storage; the choice is made once per instance.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {      
            final File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            mDirectory = new File(dir, "CLIPS");            
        } else {
            final File dir = mContext.getFilesDir();
            mDirectory = new File(dir, "CLIPS");
        }

    }
    public File createNewImageFile() {

        // The folder and its .nomedia marker are made only when the folder is missing; the file
        // name carries the current time in milliseconds.
        if (!mDirectory.exists()) {
            mDirectory.mkdirs();

            createNoMedia();
        }
        return new File(mDirectory,
                String.format("clip-galdazo-" + System.currentTimeMillis() + ".png"));
    }



    private void createNoMedia() {
        // A .nomedia file makes the Android media scanner skip this folder, which keeps clips out
        // of gallery apps; a failure to create it is ignored.
        File f = new File(mDirectory, ".nomedia");
        try {
            f.createNewFile();
        } catch (IOException e) {
        }
    }
}
