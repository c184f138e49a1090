/*
 * Web fragment for the cached radio's Twitter address; url is set before WebFragment.onCreate
 * runs.
 */
package br.com.cyroto.radioclube;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class TwitterFragment extends WebFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		url = RCAppApplication.getInstance().getRadioDetails().getTwitter();

		super.onCreate(savedInstanceState);
	}
}
