package cicero.brasil.clean_zap.util;

import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

public class StyleUtil {

    /**
     * Paints the action bar with the colour and gives it the drawable as its up arrow.
     */
    public static void changeActionBarSchemeColor(AppCompatActivity activity, @DrawableRes int drawableId, @ColorRes int colorId) {
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(colorId)));
        actionBar.setHomeAsUpIndicator(drawableId);
    }
}
