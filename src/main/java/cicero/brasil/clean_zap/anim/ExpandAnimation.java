package cicero.brasil.clean_zap.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Opens a hidden view by growing its height from zero, or closes a visible one by shrinking it and
 * leaving it GONE. The direction is taken from the view's visibility when the animation is built.
 */
public class ExpandAnimation extends Animation {

    private final View view;
    private final boolean closing;
    private final int heightParam;
    private final int height;

    public ExpandAnimation(View view, int durationMs) {
        this.view = view;
        setDuration(durationMs);
        closing = view.getVisibility() == View.VISIBLE;
        heightParam = view.getLayoutParams().height;
        int width = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        height = view.getMeasuredHeight();
        view.setVisibility(View.VISIBLE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < 1) {
            view.getLayoutParams().height = (int) (height * (closing ? 1 - interpolatedTime : interpolatedTime));
        } else {
            view.getLayoutParams().height = heightParam;
            if (closing)
                view.setVisibility(View.GONE);
        }
        view.requestLayout();
    }
}
