/*
 * Deletes a list of file paths on a background thread, but only after checking that the folder
 * holding the first path can be written. Back on the main thread it broadcasts a "loadlist"
 * intent, asks Futils to scan each path, and shows either an error toast or a count of deleted
 * files. The listener, if one was set before execution, is called last. doInBackground stores the
 * list in files, and onPostExecute reads it from there, so each task runs once with one list.
 */
package cicero.brasil.clean_zap.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.util.FileUtil;
import cicero.brasil.clean_zap.util.Futils;

import java.io.File;
import java.util.ArrayList;

/**
 * The input is a list of paths. Progress values are strings shown as toasts. The result is true
 * only when every path was deleted.
 */
public class DeleteTask extends AsyncTask<ArrayList<String>, String, Boolean> {
    /**
     * Null until doInBackground runs.
     */
    ArrayList<String> files;
    Futils utils = new Futils();
    /**
     * On success this is cast to Activity, so it must be one.
     */
    Context context;

    private OnPostExecuteListener mOnPostExecuteListener;


    public DeleteTask(Context context) {
        this.context = context;
    }

    // 1 = pode escrever, 2 = precisa de permissao SAF, 0 = sem acesso
    private int checkFolder(final File folder, Context context) {
        // The SD-card/SAF branch below runs only on API 21 and up.
        boolean preLollipop = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        // On API 21 and up, a folder on the external SD card returns 2 when
        // FileUtil.isWritableNormalOrSaf rejects it and 1 otherwise. It returns 0 when it is not
        // an existing directory.
        if (!preLollipop && FileUtil.isOnExtSdCard(folder, context)) {
            if (folder.exists() && folder.isDirectory()) {

                if (!FileUtil.isWritableNormalOrSaf(folder, context)) {
                    return 2;
                }
                return 1;
            }
            return 0;
        }
        else if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT || !FileUtil.isOnExtSdCard(folder, context) ) {
            //Pastas normais
            if (!FileUtil.isWritable(new File(folder, "DummyFile"))) {
                // Other folders are judged by FileUtil.isWritable on a "DummyFile" child inside
                // them.
                return 0;
            }
            return 1;
        }
        // Reached only on KitKat for a folder on the external SD card, which passes unchecked.
        return 1;
    }

    @Override
    protected Boolean doInBackground(ArrayList<String>... paths) {
        // Only the first list passed to execute is used.
        files = paths[0];
        boolean delete = true;

        // Only the parent of the first path is checked, so the list must be non-empty and all
        // files are treated as sharing that folder. Any result but 1 deletes nothing and returns
        // false.
        if (checkFolder(new File(files.get(0)).getParentFile(), context) == 1 ) {
            // A failure does not stop the loop, so the remaining paths are still tried. For
            // example, with three paths where the second fails, the first and third are deleted
            // and the result is false.
            for (String f:files) {
                try {
                    File file = new File(f);
                    if (FileUtil.deleteFile(file, context)) continue;
                    else delete = false;
                } catch (Exception e) {
                    // An exception counts as a failed delete.
                    delete = false;
                }

            }
        } else delete = false;
        return delete;
    }

    public OnPostExecuteListener getOnPostExecuteListener() {
        return mOnPostExecuteListener;
    }

    @Override
    public void onPostExecute(Boolean result) {
        // The broadcast and the scans run whatever the result was.
        Intent intent = new Intent("loadlist");
        context.sendBroadcast(intent);
        for (String f:files) {
            utils.scanFile(f, context);
        }
        if (!result) {
            Toast.makeText(context, utils.getString(context, R.string.erro_excluir), Toast.LENGTH_SHORT).show();
        }else {
            // On success every path was deleted, so the list size is the count. For example, four
            // paths give "4" in the formatted message.
            App.showAppMsg((Activity)context, String.format(context.getString(R.string.arquvos_excluidos), String.valueOf(files.size())));
        }

        if (mOnPostExecuteListener != null) {
            mOnPostExecuteListener.onPostExecute();
        }
    }

    @Override
    protected void onProgressUpdate(String... message) {
        super.onProgressUpdate(message);
        // Only the first message is shown.
        Toast.makeText(context, message[0], Toast.LENGTH_LONG).show();
    }

    public void setOnPostExecuteListener(
            OnPostExecuteListener onPostExecuteListener) {
        mOnPostExecuteListener = onPostExecuteListener;
    }

    public static interface OnPostExecuteListener {

        public void onPostExecute();
    }
}
