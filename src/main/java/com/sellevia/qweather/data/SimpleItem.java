package com.sellevia.qweather.data;

/**
 * One row of the city chooser's lists: a name and whether it is selected.
 */
public class SimpleItem {
    private String item;
    private boolean selected;

    public SimpleItem(String item) {
        this.item = item;
    }

    public String getItem() {
        return item;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
