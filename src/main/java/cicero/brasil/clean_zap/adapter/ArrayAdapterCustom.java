package cicero.brasil.clean_zap.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter over the list it is given. items is that same list, so subclasses read the rows
 * shown through it.
 */
public class ArrayAdapterCustom<T> extends ArrayAdapter<T> {

    protected List<T> items;

    public ArrayAdapterCustom(Context context, int resource, List<T> items) {
        super(context, resource, items);
        this.items = items;
    }

    /**
     * Puts the given rows in place of the old ones and redraws the list. The rows are copied
     * first, so the adapter's own list may be passed in.
     */
    public void cleanAndAddAll(List<T> newItems) {
        List<T> rows = new ArrayList<>(newItems);
        setNotifyOnChange(false);
        clear();
        for (T row : rows)
            add(row);
        notifyDataSetChanged();
    }

    public static void alternateVisibleView(View view) {
        view.setVisibility(view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
