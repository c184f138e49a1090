/*
 * A web page fragment whose address is the radio's Facebook value, assigned to url before the
 * parent onCreate is called.
 */
package br.com.cyroto.cbntocantins;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class FacebookFragment extends WebFragment{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = RCAppApplication.getInstance().getRadioDetails().getFacebook();
		super.onCreate(savedInstanceState);
	}
}
