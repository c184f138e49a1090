/*
 * Lets the menu ask its host activity to toggle the drawer.
 */
package br.com.cyroto.rcappmundo.alvorada;

public interface DrawerActionInterface {
	public void toggleDrawer();
}
