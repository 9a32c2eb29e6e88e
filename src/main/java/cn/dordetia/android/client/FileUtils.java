package cn.dordetia.android.client;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /**
     * The app's own files directory on external storage, where the camera can write; the internal
     * files directory when external storage is not available.
     */
    public static File getAppDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }
}
