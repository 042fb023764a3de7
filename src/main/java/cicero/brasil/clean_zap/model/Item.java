/*
 * Pairs a display text with an icon id; toString returns the text for list display.
 */
package cicero.brasil.clean_zap.model;

public class Item {
    public final String text;
    public final int icon;
    public Item(String text, Integer icon) {
        this.text = text;
        this.icon = icon;
    }
    @Override
    public String toString() {
        return text;
    }
}
