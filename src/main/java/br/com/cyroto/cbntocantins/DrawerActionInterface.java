/*
 * A callback that a host activity implements so that menu code can toggle its drawer.
 */
package br.com.cyroto.cbntocantins;

public interface DrawerActionInterface {
	public void toggleDrawer();
}
