/*
 * Spinner that forwards user selections to an OnSelectionListener and can change its selection
 * silently. init installs the platform item-selected listener, which calls the custom listener
 * only while canSelect is true. setPostion clears canSelect before a programmatic change, so the
 * resulting callback is swallowed, and the callback itself resets the flag.
 */
package cicero.brasil.clean_zap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

public class SpinnerCustom extends Spinner {

    OnSelectionListener onSelectionListener;
    /**
     * One-shot suppression flag: false means the next item-selected callback is not forwarded.
     */
    boolean canSelect = true;

    public SpinnerCustom(Context context) {
        super(context);
        init(context);
    }

    public SpinnerCustom(Context context, int mode) {
        super(context, mode);
        init(context);
    }

    public SpinnerCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (canSelect && onSelectionListener != null) {
                        onSelectionListener.onSlectionListener(position);
                    }
                    // Reset after every callback, so one suppression covers at most one event.
                    canSelect = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    public OnSelectionListener getOnSelectionListener() {
        return onSelectionListener;
    }

    public void setOnSelectionListener(OnSelectionListener onSelectionListener) {
        this.onSelectionListener = onSelectionListener;
    }

    /**
     * Selects without notifying the listener. If the position is already selected, no callback
     * arrives, so none is suppressed.
     */
    public void setPostion(int position) {
        // With item 2 selected, setPostion(5) sets canSelect to false and the callback for 5 is
        // dropped; setPostion(2) leaves it true.
        canSelect = position == getSelectedItemPosition();
        super.setSelection(position);
    }

    public interface OnSelectionListener {
        void onSlectionListener(int pos);
    }
}
