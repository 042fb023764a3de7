/*
 * Radio button that shows its label in the light Roboto font read from the app's assets. All three
 * constructors apply the font after calling the parent constructor. They skip it in the layout
 * editor, where isInEditMode returns true.
 */
package cicero.brasil.clean_zap.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cicero.brasil.clean_zap.App;

public class RobotoRadioButton extends RadioButton {

    public RobotoRadioButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            // The asset is read through the application context, creating a separate Typeface for
            // each radio button.
            setTypeface(Typeface.createFromAsset(App.getAppContext()
                    .getAssets(), "Fonts/Roboto-Light.ttf"));

        }
    }

    public RobotoRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(App.getAppContext()
                    .getAssets(), "Fonts/Roboto-Light.ttf"));
        }
    }

    public RobotoRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            setTypeface(Typeface.createFromAsset(App.getAppContext()
                    .getAssets(), "Fonts/Roboto-Light.ttf"));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
