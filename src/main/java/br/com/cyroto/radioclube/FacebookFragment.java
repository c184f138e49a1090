/*
 * Sets the inherited url to the radio's getFacebook address, then hands over to the superclass's
 * onCreate.
 */
package br.com.cyroto.radioclube;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class FacebookFragment extends WebFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		super.onCreate(savedInstanceState);
	}
}
