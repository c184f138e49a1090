package br.com.cyroto.rcappmundo.base.models;

/**
 * One entry of the navigation drawer: its icon, its title and what a tap on it does.
 */
public abstract class DrawerItem {
    private final int icon;
    private final String title;

    public DrawerItem(int icon, String title) {
        this.icon = icon;
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public abstract void onClick();
}
