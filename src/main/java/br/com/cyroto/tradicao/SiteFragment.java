/*
 * Loads the radio's website in a WebFragment, setting the inherited url before calling the base
 * onCreate.
 */
package br.com.cyroto.tradicao;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class SiteFragment extends WebFragment{

	@Override
	public void onCreate (Bundle savedInstanceState){
		url = RCAppApplication.getInstance().getRadioDetails().getWebsite();
		super.onCreate(savedInstanceState);
	}
}
