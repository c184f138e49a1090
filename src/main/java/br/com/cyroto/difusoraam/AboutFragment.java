/*
 * Sets the inherited url to the about address from resources followed by the radio's getCorApp
 * value, before the superclass onCreate runs.
 */
package br.com.cyroto.difusoraam;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class AboutFragment extends WebFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = getString(R.string.aboutURL) + RCAppApplication.getInstance().getRadioDetails().getCorApp();
		super.onCreate(savedInstanceState);
	}

}
