package cicero.brasil.clean_zap.model;

/**
 * One entry of the navigation drawer: a title, an icon and an optional counter.
 */
public class NavDrawerItem {

    private String title;
    private int icon;
    private boolean isCounterVisible = false;
    private String count = "0";

    public NavDrawerItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean getCounterVisibility() {
        return isCounterVisible;
    }

    public String getCount() {
        return count;
    }
}
