/*
 * Text view that renders in the light Roboto font from the assets. Each constructor sets it,
 * unless the view is being drawn in the layout editor.
 */
package cicero.brasil.clean_zap.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cicero.brasil.clean_zap.App;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            // Only this constructor reads the asset through the application context; the other two
            // use the context passed in.
            setTypeface(Typeface.createFromAsset(App.getAppContext()
                    .getAssets(), "Fonts/Roboto-Light.ttf"));

        }
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "Fonts/Roboto-Light.ttf"));
        }
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(context.getAssets(),
                    "Fonts/Roboto-Light.ttf"));
        }
    }

}
