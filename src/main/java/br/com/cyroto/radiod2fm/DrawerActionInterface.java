/*
 * Lets menu code open or close the drawer without knowing the activity class.
 */
package br.com.cyroto.radiod2fm;

public interface DrawerActionInterface {
	void toggleDrawer();
}
