/*
 * Hosts the app's launcher activity in Robolectric over a chosen storage folder and lets its first
 * load run. It then prints the screen's texts and saves a 720 by 1280 picture of the screen. The
 * storage, the media provider and the log folder are set up first, so they are in place when the
 * activity starts.
 */
package cicero.brasil.clean_zap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import media.MediaStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): Robolectric hosts the app as a phone would. External storage is
 * the folder named by -Dstorage, mounted; the manifest's MAIN/LAUNCHER activity is started, the
 * first load runs, the screen's texts are printed and a PNG of the screen goes to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Relative paths, including the default "storage", resolve against the working directory.
        File storage = new File(System.getProperty("storage", "storage")).getAbsoluteFile();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        // Registers the provider under the authority "media".
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // The log file's parent folder must exist before anything writes to it.
        new File(cicero.brasil.clean_zap.util.Log.PATH_FILE_LOG).getParentFile().mkdirs();

        Context context = RuntimeEnvironment.getApplication();
        // Uses the launch intent the manifest declares, so whichever activity it names is the one
        // started.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        // Forty rounds of idling the main looper, with 50 ms of real sleep between them (about two
        // seconds), let work on other threads post its results back.
        for (int i = 0; i < 40; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        for (String text : AppTestBase.texts(activity.getWindow().getDecorView()))
            System.out.println(text);

        View screen = activity.getWindow().getDecorView();
        // Exact specs force a 720 by 1280 layout whatever the size of the host window.
        screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Written relative to the working directory, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png");
    }
}
