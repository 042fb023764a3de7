/*
 * Image view that tints its image and background from XML attributes. The constructors taking an
 * AttributeSet call init, which reads two colors once. It applies the first as the image's color
 * filter and, when a background drawable exists, paints the second over the background.
 * setBackgroundColorFilter does the same background replacement at run time. The context-only
 * constructor skips init, so such views get no tint.
 */
package cicero.brasil.clean_zap.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import cicero.brasil.clean_zap.R;

public class ImageViewIon extends ImageView {

    public ImageViewIon(Context context) {
        super(context);
    }

    public ImageViewIon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ImageViewIon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ImageViewIon(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // The image tint defaults to white and the background tint to transparent.
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ImageViewIon, 0,
                    0);
            if (a != null) {
                try {
                    setColorFilter(a.getColor(R.styleable.ImageViewIon_imageColor, Color.WHITE));
                    if (getBackground() != null) {
                        // SRC mode draws the filter color in place of the drawable's pixels
                        // instead of blending with them.
                        getBackground().setColorFilter(a.getColor(R.styleable.ImageViewIon_imageBackgroundColor,
                                getResources().getColor(android.R.color.transparent)),
                                PorterDuff.Mode.SRC);
                    }
                } finally {
                    // The TypedArray goes back to its pool even if reading a color throws.
                    a.recycle();
                }
            }
        }
    }

    /**
     * Uses the same SRC replacement as init; the view needs a background drawable when this is
     * called.
     */
    public void setBackgroundColorFilter(int color) {
        getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
    }
}
