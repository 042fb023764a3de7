/*
 * One-time hints to the user: each key maps to a string resource and to a boolean flag in the
 * SharedPreferences file TIPS. show displays a hint whose flag is not yet set, either as an app
 * message or as an alert dialog, and then sets the flag. verifyTip reports whether a hint was
 * already shown.
 */
package cicero.brasil.clean_zap.configuracao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import cicero.brasil.clean_zap.App;
import cicero.brasil.clean_zap.R;

public abstract class Tips {

    public static final String PREFERENCE_FILE = "TIPS";
    public static final String TIP_SELECTION_ITEMS = "TIP_SELECTION_ITEMS";
    public static final String TIP_FIM_TESTE = "TIP_FIM_TESTE";
    public static final String TIP_DELETE_FILES = "TIP_DELETE_FILES";

    /**
     * Returns 0 for any key not listed; passing that id to getString throws
     * Resources.NotFoundException.
     */
    public static int getTipResourceID(String key) {

        int id = 0;
        if (key.equals(TIP_SELECTION_ITEMS))
            id = R.string.tip_selection_items;
        else if (key.equals(TIP_FIM_TESTE))
            id = R.string.termino_teste;
        else if (key.equals(TIP_DELETE_FILES))
            id = R.string.info_delete;

        return id;
    }

    public static boolean show(Activity activity, String key, boolean showAlertDialog) {

        // Reads the flag once; a tip counts as pending when its flag is false or missing.
        boolean avisoPendente = !verifyTip(activity, key);

        if (avisoPendente) {
            if (!showAlertDialog)
                App.showAppMsg(activity, activity.getString(getTipResourceID(key)));
            else
                App.alert(activity, getTipResourceID(key));

            // The flag is written only after the message is shown, so later calls skip it.
            SharedPreferences prefs = activity.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
            SharedPreferences.Editor edito = prefs.edit();
            edito.putBoolean(key, true);
            edito.commit();
        }

        // True means the tip had already been shown before this call; false means it was shown
        // just now.
        return !avisoPendente;
    }

    /**
     * A missing flag reads as false, meaning the tip has not been shown yet.
     */
    public static boolean verifyTip(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, false);
    }
}
