package com.elsanor.mobifitnessdemo.utils;

import android.content.Context;
import android.net.Uri;

import com.elsanor.mobifitnessdemo.application.MobiFitnessApplication;

import java.io.File;

public class FileUtils {
    private static final String TEMP_IMAGE_NAME = "temp_image.jpg";

    /**
     * One shared file for a photo taken by the camera or an image to share. It lies in the
     * external cache so that other apps can read and write it, or in the internal cache when
     * there is no external storage.
     */
    public static File getTempImageFile() {
        Context context = MobiFitnessApplication.getInstance();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, TEMP_IMAGE_NAME);
    }

    public static Uri getTempImageUri() {
        return Uri.fromFile(getTempImageFile());
    }
}
