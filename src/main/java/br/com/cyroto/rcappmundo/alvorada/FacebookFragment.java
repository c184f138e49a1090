/*
 * Loads the radio's Facebook address as the inherited url, set before the parent onCreate runs.
 */
package br.com.cyroto.rcappmundo.alvorada;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class FacebookFragment extends WebFragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		super.onCreate(savedInstanceState);
	}
}
