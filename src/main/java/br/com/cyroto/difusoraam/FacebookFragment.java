/*
 * Loads the radio's Facebook address through WebFragment by setting the inherited url before the
 * superclass onCreate runs.
 */
package br.com.cyroto.difusoraam;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class FacebookFragment extends WebFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		super.onCreate(savedInstanceState);
	}
}
