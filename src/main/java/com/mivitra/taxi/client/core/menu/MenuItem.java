package com.mivitra.taxi.client.core.menu;

/**
 * One drawer row: an id (0 profile, 1 cards, 2 book, 3 my bookings, 4 receipts, 5 refer,
 * 6 inbox, 7 about, 8 exit), a title (a string resource or a text) and an icon.
 */
public class MenuItem {

    private int id;
    private int titleResId;
    private String title;
    private int iconResId;

    public MenuItem(int id, int titleResId, int iconResId) {
        this.id = id;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
    }

    public MenuItem(int id, String title, int iconResId) {
        this.id = id;
        this.title = title;
        this.iconResId = iconResId;
    }

    public int getId() {
        return id;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public String getTitle() {
        return title;
    }

    public int getIconResId() {
        return iconResId;
    }
}
