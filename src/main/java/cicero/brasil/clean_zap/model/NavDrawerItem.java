package cicero.brasil.clean_zap.model;

/**
 * One entry of the navigation drawer: a title, an icon and an optional counter.
 */
public class NavDrawerItem {

    private String title;
    private int icon;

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

    /**
     * No screen of the drawer shows a counter.
     */
    public boolean getCounterVisibility() {
        return false;
    }

    public String getCount() {
        return "0";
    }
}
