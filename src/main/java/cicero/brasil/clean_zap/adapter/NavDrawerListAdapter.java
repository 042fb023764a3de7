/*
 * Adapter that draws the navigation drawer rows from a list of NavDrawerItem, inflating
 * drawer_list_item and filling in an icon, a title and an optional counter. One position is
 * tracked as selected: its icon and title are tinted blue_600 and every other row grey_700.
 * setPositionSelected moves that highlight and calls notifyDataSetChanged, so the visible rows are
 * redrawn through getView. The item list is the caller's own list object, so the caller must
 * notify the adapter after changing it.
 */
package cicero.brasil.clean_zap.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cicero.brasil.clean_zap.R;
import cicero.brasil.clean_zap.model.NavDrawerItem;

import java.util.ArrayList;

public class NavDrawerListAdapter extends BaseAdapter {

    private ArrayList<NavDrawerItem> navDrawerItems;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Starts at 0, so the first row is highlighted until setPositionSelected is called; no range
     * check is made.
     */
    private int positionSelected = 0;

    public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
        this.mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public Object getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the row order rather than the item.
        return position;
    }

    public int getPositionSelected() {
        return positionSelected;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused; a new row is inflated without a parent, so the layout_
        // attributes of its root are not applied.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawer_list_item, null);
        }

        NavDrawerItem navDrawItem = (NavDrawerItem) getItem(position);

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        TextView txtCounter = (TextView) convertView.findViewById(R.id.counter);

        imgIcon.setImageResource(navDrawItem.getIcon());
        txtTitle.setText(navDrawItem.getTitle());

        // Both branches set the tint because a recycled row keeps its previous colors; without the
        // else, a reused row could stay blue.
        if (positionSelected == position) {
            imgIcon.setColorFilter(getContext().getResources().getColor(R.color.blue_600));
            txtTitle.setTextColor(getContext().getResources().getColor(R.color.blue_600));
        } else {
            imgIcon.setColorFilter(getContext().getResources().getColor(R.color.grey_700));
            txtTitle.setTextColor(getContext().getResources().getColor(R.color.grey_700));
        }

        // The counter is hidden explicitly for the same reason: a recycled row might still show a
        // counter from another item.
        if (navDrawItem.getCounterVisibility()) {
            txtCounter.setText(navDrawItem.getCount());
            txtCounter.setVisibility(View.VISIBLE);
        } else
            txtCounter.setVisibility(View.GONE);

        return convertView;
    }

    /**
     * notifyDataSetChanged makes the list call getView again, so the old row loses its highlight
     * and the new one gains it.
     */
    public void setPositionSelected(int positionSelected) {
        this.positionSelected = positionSelected;
        notifyDataSetChanged();
    }
}
