package br.com.cyroto.radioclube;

/**
 * This defines "communication" rules between the
 * drawer that's inside other views and the activity displaying it.
 */
public interface DrawerActionInterface {
	/**
	 * Opens the drawer when it is closed and closes it when it is open.
	 */
	void toggleDrawer();
}
