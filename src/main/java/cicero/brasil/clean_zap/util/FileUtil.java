package cicero.brasil.clean_zap.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File access checks and deletions for the phone's storage and its removable SD card.
 */
public class FileUtil {

    /**
     * True when the file lies on a removable SD card, that is on a storage volume other than the
     * primary external storage.
     */
    public static boolean isOnExtSdCard(File file, Context context) {
        File primary = context.getExternalFilesDir("external");
        for (File dir : context.getExternalFilesDirs("external")) {
            if (dir != null && !dir.equals(primary)) {
                String volume = dir.getAbsolutePath().split("/Android/data/")[0];
                if (file.getAbsolutePath().startsWith(volume))
                    return true;
            }
        }
        return false;
    }

    /**
     * The app asks for no access through the Storage Access Framework, so a folder is writable
     * only when it is writable the normal way.
     */
    public static boolean isWritableNormalOrSaf(File folder, Context context) {
        return isWritable(new File(folder, "DummyFile"));
    }

    /**
     * True when the file can be written; a probe file that did not exist before is removed again.
     */
    public static boolean isWritable(File file) {
        boolean existed = file.exists();
        try {
            new FileOutputStream(file, true).close();
        } catch (IOException e) {
            return false;
        }
        boolean writable = file.canWrite();
        if (!existed)
            file.delete();
        return writable;
    }

    /**
     * True when the file is gone afterwards.
     */
    public static boolean deleteFile(File file, Context context) {
        file.delete();
        return !file.exists();
    }

    /**
     * Deletes everything the folder holds, subfolders included, and keeps the folder itself.
     */
    public static void deleteFilesInFolder(File folder, Context context) {
        File[] files = folder.listFiles();
        if (files == null)
            return;
        for (File file : files) {
            if (file.isDirectory())
                deleteFilesInFolder(file, context);
            deleteFile(file, context);
        }
    }
}
