/*
 * Lets a menu ask its host to open or close the navigation drawer.
 */
package br.com.cyroto.difusoraam;

public interface DrawerActionInterface {
	void toggleDrawer();
}
