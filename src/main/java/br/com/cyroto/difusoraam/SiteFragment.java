/*
 * Points the inherited url field at the radio's website before calling WebFragment's onCreate, so
 * that call already sees it.
 */
package br.com.cyroto.difusoraam;

import android.os.Bundle;

import br.com.cyroto.rcappmundo.base.RCAppApplication;

public class SiteFragment extends WebFragment {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.url = RCAppApplication.getInstance().getRadioDetails().getWebsite();
		super.onCreate(savedInstanceState);
	}

}
