/*
 * Lets a menu ask its host activity to open or close the drawer.
 */
package br.com.cyroto.tradicao;

public interface DrawerActionInterface
{
    public void toggleDrawer();
}
