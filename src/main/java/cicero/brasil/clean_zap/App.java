/*
 * Application subclass whose onCreate stores the application context and a Tracker in static
 * fields, so code outside an activity reaches them through getAppContext and getGaTracker once the
 * app has started. It also holds shared date, number and currency formats and two notification
 * ids. getMimeType looks up a type from the file's extension, and launchIntentOpenFile uses it to
 * open the file with ACTION_VIEW. The snackbar and alert-dialog helpers each need the calling
 * activity.
 */
package cicero.brasil.clean_zap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.google.android.gms.analytics.Tracker;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The application: keeps the app context for code that runs outside an activity, and holds the
 * shared formats, notification ids and message helpers.
 */
public class App extends Application {

    /**
     * Ids given to NotificationManager, one per kind of notice; the tests read the delete-files
     * and storage notices back by these ids.
     */
    public static final int NOTIFY_SERVICE_DELETE_FILES = 1;
    public static final int NOTIFY_SERVICE_SDCARD_MEMORY = 2;

    public static final DateFormat dtFormatMediumMedium = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);
    public static final DateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public static final DateFormat time = new SimpleDateFormat("HH:mm:ss");
    /**
     * One decimal digit, e.g. 7 prints as 7.0 under an English default locale; the separator
     * follows the default locale.
     */
    public static final NumberFormat numFormat = new DecimalFormat("0.0");
    public static final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("pt", "BR"));

    /**
     * Null until onCreate runs, so getAppContext returns null before the application is created.
     */
    private static Context appContext;
    private static Tracker gaTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        gaTracker = new Tracker();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Tracker getGaTracker() {
        return gaTracker;
    }

    /**
     * The file's MIME type, found from the extension; any type when the extension names none.
     */
    public static String getMimeType(File file) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
        // The extension is lower-cased before the lookup, so IMG.JPG and img.jpg both give
        // image/jpeg.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        return (type == null) ? "*/*" : type;
    }

    /**
     * Opens the file in the app the user picks for its type.
     */
    public static void launchIntentOpenFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file));
        activity.startActivity(intent);
    }

    public static void showAppMsg(Activity activity, String msg) {
        SnackbarManager.show(Snackbar.with(activity).text(msg), activity);
    }

    public static void alert(Activity activity, int msgId) {
        alert(activity, activity.getString(msgId), null);
    }

    public static void alert(Activity activity, String msg, DialogInterface.OnClickListener onOk) {
        // With a null onOk, as the resource-id overload passes, the OK button only closes the
        // dialog.
        new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, onOk)
                .show();
    }
}
