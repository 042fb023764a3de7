package cicero.brasil.clean_zap.util;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class Futils {

    /**
     * Tells the media scanner that the file changed, so the media store drops or updates it.
     */
    public void scanFile(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    public String getString(Context context, int id) {
        return context.getString(id);
    }

    /**
     * The bytes of all files below the folder.
     */
    public static long folderSize(File folder) {
        long size = 0;
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files)
                size += file.isDirectory() ? folderSize(file) : file.length();
        }
        return size;
    }
}
