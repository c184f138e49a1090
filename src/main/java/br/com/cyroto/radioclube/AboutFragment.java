/*
 * Points the inherited url at the aboutURL string resource followed by the radio's getCorApp
 * value, before the superclass's onCreate runs.
 */
package br.com.cyroto.radioclube;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class AboutFragment extends WebFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = getString(R.string.aboutURL) + RCAppApplication.getInstance().getRadioDetails().getCorApp();
		super.onCreate(savedInstanceState);
	}
}
