/*
 * Sets WebFragment's url to the about URL resource followed by the radio's getCorApp value, before
 * the parent onCreate runs.
 */
package br.com.cyroto.radiod2fm;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class AboutFragment extends WebFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = getString(R.string.aboutURL) + RCAppApplication.getInstance().getRadioDetails().getCorApp();

		super.onCreate(savedInstanceState);
	}
}
