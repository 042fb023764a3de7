package cicero.brasil.clean_zap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nispok.snackbar.SnackbarManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import cicero.brasil.clean_zap.service.CleanBroadcastReceiver;
import media.MediaStoreProvider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gives each test a mounted external storage in a folder of its own, the media store stand-in and
 * the app's files folder, as a phone has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    protected File sdcard;

    @Before
    public void mountStorage() throws IOException {
        sdcard = temp.newFolder("sdcard");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        new File(cicero.brasil.clean_zap.util.Log.PATH_FILE_LOG).getParentFile().mkdirs();
        new File(cicero.brasil.clean_zap.util.Log.PATH_FILE_LOG).delete();
    }

    /** Writes a file of the given size under the storage, last modified the given days ago. */
    protected File file(String path, int size, int daysOld) throws IOException {
        File file = new File(sdcard, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(System.currentTimeMillis() - daysOld * 86400000L);
        return file;
    }

    /** Writes a small real JPEG image under the storage, last modified the given days ago. */
    protected File jpeg(String path, int daysOld) throws IOException {
        File file = file(path, 0, daysOld);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        file.setLastModified(System.currentTimeMillis() - daysOld * 86400000L);
        return file;
    }

    /** Runs the main looper until the condition holds, giving background tasks time to end. */
    protected static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not met in time");
    }

    /** Sends the cleaner's broadcast and waits until its background task has ended. */
    protected static void broadcast() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(RuntimeEnvironment.getApplication(), CleanBroadcastReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // AsyncTasks run one after another, so this empty one ends after the cleaner's.
        FutureTask<Void> end = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(end);
        end.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar shown now. */
    protected static String snackbar() {
        shadowOf(Looper.getMainLooper()).idle();
        return SnackbarManager.getCurrentSnackbar().getText().toString();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Answers yes in the dialog shown now and lets the main thread run what that posts. */
    protected static void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage("cicero.brasil.clean_zap");
        return intent;
    }

    /** The texts of the shown TextViews, in screen order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE)
            return texts;
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    protected static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
