/*
 * Loads a web page whose address is the about URL resource followed by the radio's getCorApp
 * value.
 */
package br.com.cyroto.rcappmundo.alvorada;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class AboutFragment extends WebFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The url is set before the parent onCreate runs, so the parent step already finds it in
		// place.
		url = getString(R.string.aboutURL) + RCAppApplication.getInstance().getRadioDetails().getCorApp();
		super.onCreate(savedInstanceState);
	}
}
