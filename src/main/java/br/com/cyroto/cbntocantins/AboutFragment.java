/*
 * A web page fragment whose address is the aboutURL string resource followed by the radio's
 * getCorApp value.
 */
package br.com.cyroto.cbntocantins;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class AboutFragment extends WebFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = getString(R.string.aboutURL) + RCAppApplication.getInstance().getRadioDetails().getCorApp();
		super.onCreate(savedInstanceState);
	}
}
